/*
 * Adapter that renders a list of notices into one shared row layout. getView picks a layout method
 * by the notice's concrete type. Each method sets the visibility of title, cover, enroll buttons
 * and result text, then calls fillCommonproperty to fill in the sender's icon, name, content and
 * time. Taps on the row, the title or the icon open detail or profile screens. Pending enrolment
 * notices show accept and reject buttons. DealEnroll posts the choice to the server and, on
 * success, updates the sign status and the row in place. The notice list is held by reference, so
 * the adapter reads the caller's list directly.
 */
package com.pelvelio.coolstart.myspace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.announcement.AnnouncementDetail;
import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.notice.AnnounceCommentNotice;
import com.pelvelio.coolstart.common.notice.DynamicCommentNotice;
import com.pelvelio.coolstart.common.notice.EnrollNotice;
import com.pelvelio.coolstart.common.notice.NoticeHandler;
import com.pelvelio.coolstart.common.notice.PraiseNotice;
import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.common.pojo.AnnouncementSign;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.discover.DiscoverDetail;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

class MessageAdepter extends BaseAdapter {

	/**
	 * Must be the App instance or the constructor's cast throws. It supplies the bitmap loader,
	 * the saved user id and the request queue.
	 */
	private App context;
	
	private LinkedList<NoticeHandler<?>> notices;
	
	
	public MessageAdepter(Context context,
			LinkedList<NoticeHandler<?>> notices) {
		super();
		this.context = (App) context;
		this.notices = notices;
	}

	public int getCount() {
		return notices.size();
	}

	public Object getItem(int position) {
		return notices.get(position);
	}

	/**
	 * The id is just the position.
	 */
	public long getItemId(int index) {
		return index;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 通过ViewHolder减少对象创建的数量
		ViewHolder h;
		// Rows are recycled, so a new holder is built only for a fresh view. This is why every
		// layout method sets all four variable parts' visibility, clearing whatever a previous
		// notice left behind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cool_space_dynamic_message, parent, false);
			h = new ViewHolder();
			// The two enrolment buttons are stored in accept and reject. DealEnroll decides by the
			// clicked view's id, not by which field holds the button.
			h.reject = h.accept = (Button) convertView
					.findViewById(R.id.announcement_reject);
			h.reject = (Button) convertView.findViewById(R.id.announcement_accept);
			h.conent = (TextView) convertView.findViewById(R.id.detail_content);
			h.cover = (ImageView) convertView.findViewById(R.id.dynamic_cover);
			h.enroll = (LinearLayout) convertView
					.findViewById(R.id.announcement_enroll);
			h.icon = (RoundImageView) convertView.findViewById(R.id.detail_icon);
			h.nickname = (TextView) convertView.findViewById(R.id.detail_nickname);
			h.time = (TextView) convertView.findViewById(R.id.detail_message_time);
			h.title = (TextView) convertView
					.findViewById(R.id.announcement_title);
			h.signResult = (TextView) convertView.findViewById(R.id.sign_result);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		NoticeHandler<?> notice = (NoticeHandler<?>) getItem(position);
		
		try{
			// A notice of any other type gets no layout call, so a recycled row keeps its previous
			// content and listener.
			if (notice instanceof EnrollNotice) {
			EnrollNotice enroll = (EnrollNotice) notice;
			getAnnouncementEnrollLayOut(enroll, h);
			convertView.setOnClickListener(new AnnounceListener(enroll.getAnnouncement()
					.getId()));
			} else if (notice instanceof PraiseNotice) {
				PraiseNotice praise = (PraiseNotice) notice;
				getPraiseLayOut(praise, h);
				convertView.setOnClickListener(new DynamicListener(praise.getDynamic()
						.getId()));
			} else if (notice instanceof AnnounceCommentNotice) {
				AnnounceCommentNotice comment = (AnnounceCommentNotice) notice;
				getAnnouncementCommentlLayOut(comment, h);
				convertView.setOnClickListener(new AnnounceListener(comment.getAnnouncement()
						.getId()));
			} else if (notice instanceof DynamicCommentNotice) {
				DynamicCommentNotice comment = (DynamicCommentNotice) notice;
				getDynamicCommentLayOut(comment, h);
				convertView.setOnClickListener(new DynamicListener(comment.getDynamic()
						.getId()));
			}
		}catch(Exception e){
			Log.e("MessageAdapter", "显示出错", e);
		}
		
		
		return convertView;
	}

	private void getPraiseLayOut(PraiseNotice notice, ViewHolder h) {
		h.title.setVisibility(View.GONE);
		h.enroll.setVisibility(View.GONE);
		h.cover.setVisibility(View.VISIBLE);
		h.signResult.setVisibility(View.GONE);
		fillCommonproperty(notice, h);
		Dynamic dynamic = notice.getDynamic();
		// The cover URL is the server base joined with the dynamic's medium-size cover path.
		context.getBitmapUtils().display(
				h.cover,
				"http://www.app.example/facade/"
						+ dynamic.getCoverImage(ImagePattern.Dynamic.M
								.getValue()));
	}
	
	private void getDynamicCommentLayOut(DynamicCommentNotice notice, ViewHolder h) {
		h.title.setVisibility(View.GONE);
		h.cover.setVisibility(View.VISIBLE);
		h.enroll.setVisibility(View.GONE);
		h.signResult.setVisibility(View.GONE);
		fillCommonproperty(notice, h);
		Dynamic dynamic = notice.getDynamic();
		context.getBitmapUtils().display(
				h.cover,
				"http://www.app.example/facade/"
						+ dynamic.getCoverImage(ImagePattern.Dynamic.M
								.getValue()));
	}

	private void getAnnouncementEnrollLayOut(EnrollNotice notice,
			ViewHolder h) {
		h.title.setVisibility(View.VISIBLE);
		h.cover.setVisibility(View.GONE);
		h.enroll.setVisibility(View.GONE);
		h.signResult.setVisibility(View.GONE);
		fillCommonproperty(notice, h);
		// 活动信息
		Announcement announcement = notice.getAnnouncement();
		h.title.setOnClickListener(new AnnounceListener(
				notice.getAnnouncement().getId()));
		// Titles longer than 15 characters are cut to their first 15 characters plus "...". A
		// 20-character title shows 15 characters and the dots, while a title of exactly 15 stays
		// unchanged.
		h.title.setText((announcement.getTitle().length() > 15) ? announcement
				.getTitle().substring(0, 15) + "..." : announcement.getTitle());
		AnnouncementSign announcementSign = notice.getAnnouncementSign();
		// Status 0 shows the buttons, and 1 or 2 shows the accepted or rejected text. Any other
		// value leaves both hidden. A new DealEnroll is bound on every bind, so it always refers
		// to the current holder and sign.
		switch (announcementSign.getStatus()) {
		case 0:
			DealEnroll deal = new DealEnroll(announcement.getId(),
					notice.getAnnouncementSign(), h);
			h.accept.setOnClickListener(deal);
			h.reject.setOnClickListener(deal);
			h.enroll.setVisibility(View.VISIBLE);
			break;
		case 1:
			h.signResult.setVisibility(View.VISIBLE);
			h.signResult.setText("你已经接受他的报名");
			break;
		case 2:
			h.signResult.setVisibility(View.VISIBLE);
			h.signResult.setText("你已经拒绝他的报名");
			break;
		}

	}

	private void getAnnouncementCommentlLayOut(AnnounceCommentNotice notice,
			ViewHolder h) {
		h.title.setVisibility(View.VISIBLE);
		h.cover.setVisibility(View.GONE);
		h.enroll.setVisibility(View.GONE);
		h.signResult.setVisibility(View.GONE);
		fillCommonproperty(notice, h);
		// 活动信息
		Announcement announcement = notice.getAnnouncement();
		h.title.setOnClickListener(new AnnounceListener(announcement.getId()));
		h.title.setText(announcement.getTitle());
	}

	private void fillCommonproperty(NoticeHandler<?> notice, ViewHolder h) {
		final User sendUser = notice.getSendUser();
		String mImageUrl = "http://www.app.example/facade/"
				+ sendUser.getIconUrl(ImagePattern.Icon.M.getValue());
		context.getBitmapUtils().display(h.icon, mImageUrl);
		// A null isVip is treated as false, which avoids unboxing a null Boolean.
		h.icon.setVip(sendUser.getIsVip()==null?false:sendUser.getIsVip());
		h.icon.setOnClickListener(new View.OnClickListener(){

			public void onClick(View view) {
				try {
					Intent intent = new Intent();
					intent.putExtra("userId", sendUser.getId());
					intent.setClass(context, OtherSpaceActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required because the start goes through the
					// application context, not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					Log.e("DiscoverAdapter", "启动他人空间出错 ", e);
				}
			}
		});
		h.nickname.setText(sendUser.getNickName());
		// A null content becomes an empty string so that text from a recycled row is cleared.
		h.conent.setText((notice.getNoticeContent() == null) ? "" : notice
				.getNoticeContent());
		h.time.setText(DateFormatUtil.dateFormat(notice.getCreateTime()));
	}

	class ViewHolder {
		private RoundImageView icon;
		private TextView nickname;
		private TextView conent;
		private TextView time;
		private ImageView cover;
		private Button accept;
		private Button reject;

		private TextView title;
		private LinearLayout enroll;

		private TextView signResult;
	}

	/**
	 * 监听活动标题来触发事件
	 */
	private class AnnounceListener implements View.OnClickListener {
		private long annId;

		public AnnounceListener(long annId) {
			this.annId = annId;
		}

		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Only the id is set on the Announcement passed to the detail screen.
			Announcement a = new Announcement();
			a.setId(annId);
			bundle.putSerializable("announcement", a);
			intent.putExtras(bundle);
			intent.setClass(context, AnnouncementDetail.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			v.getContext().startActivity(intent);
		}

	}

	/**
	 * 监听动态标题来触发事件
	 */
	private class DynamicListener implements View.OnClickListener {
		private long dynamicId;

		public DynamicListener(long dynamicId) {
			this.dynamicId = dynamicId;
		}

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("dynamicId", dynamicId);
			intent.setClass(context, DiscoverDetail.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			v.getContext().startActivity(intent);
		}

	}

	/**
	 * 处理报名的接受或拒绝
	 */
	class DealEnroll implements View.OnClickListener {
		private Long announcementId;
		private AnnouncementSign sign;
		private ViewHolder holder;

		DealEnroll(Long announcementId, AnnouncementSign sign, ViewHolder holder) {
			this.announcementId = announcementId;
			this.sign = sign;
			this.holder = holder;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.announcement_accept:
				dealAnnounceEnroll(announcementId, true, sign);
				break;
			case R.id.announcement_reject:
				dealAnnounceEnroll(announcementId, false, sign);
				break;
			}
		}

		private void dealAnnounceEnroll(final Long announcementId,
				final boolean dealType, final AnnouncementSign sign) {
			// The server base followed by the sign-handling endpoint.
			String url = "http://www.app.example/facade/detailSign.do";
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						public void onResponse(String json) {
							// Success is judged by "true" appearing anywhere in the body. Any
							// other reply changes nothing and shows no message.
							if (json.indexOf("true") != -1) {
								// Updating the shared sign object means a later rebind of this
								// notice shows the result text instead of the buttons.
								sign.setStatus(dealType ? 1 : 2);
								holder.enroll.setVisibility(View.GONE);
								if (dealType) {
									holder.signResult.setText("你已经接受他的报名");
								} else {
									holder.signResult.setText("你已经拒绝他的报名");
								}
								holder.signResult.setVisibility(View.VISIBLE);
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							VolleyLog.e("Error: ", error.getMessage());
							// On a network or server error only a toast is shown, and the buttons
							// stay visible for another try.
							Toast.makeText(context,
									R.string.network_exception,
									Toast.LENGTH_SHORT).show();
						}
					}) {
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// All values are sent as strings. userId is the logged-in user, and signUserId
					// is the user who applied.
					Map<String, String> params = new HashMap<String, String>();
					params.put("announcementId", "" + announcementId);
					params.put("isAccept", "" + dealType);
					params.put("userId", context.getSavedUserId());
					params.put("signUserId", sign.getUserId());
					return params;
				}
			};
			// 提交url请求
			context.addQueue(stringRequest);
		}
	}
}
