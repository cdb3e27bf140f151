/*
 * Shows one announcement and lets the user act on it: sign up or cancel, comment or reply, delete
 * their own comment, share, report, add the publisher as a friend, and delete the announcement.
 * The Announcement comes from the "announcement" intent extra or, failing that, from a fresh
 * object holding the "announcementId" extra. loadingAnnouncementDetail then posts that id and
 * replaces the field with the server's copy. Its response handler fills the views in order:
 * bindData, showAnnouncement, sginAnnouncement, the comment list and sendComment. Later sign,
 * comment and delete responses edit the local announcement, its lists and its adapters rather than
 * reloading. The dialog field is shared by the share menu and both delete confirmations.
 */
package com.pelvelio.coolstart.announcement;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.ImagePattern.Icon;
import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.common.pojo.AnnouncementSign;
import com.pelvelio.coolstart.common.pojo.Comment;
import com.pelvelio.coolstart.common.pojo.ComplaintType;
import com.pelvelio.coolstart.common.pojo.Gender;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolListView;
import com.pelvelio.coolstart.compment.CoolProfession;
import com.pelvelio.coolstart.compment.CoolWebActivity;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.compment.StatusBar.OnBackEventListener;
import com.pelvelio.coolstart.compment.StatusBar.OnRightEventListener;
import com.pelvelio.coolstart.discover.CommentAdapter;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.myspace.OtherSpaceActivity;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementDetail extends CoolBaseActivity {
	
	
	@ViewById(R.id.detail_bottom)
	private LinearLayout bottom;

	@ViewById(R.id.annnouncement_detail_statusbar)
	private StatusBar statusBar;

	@ViewById(R.id.announcement_title)
	private TextView title;

	@ViewById(R.id.announcement_publish_time)
	private TextView publishTime;

	@ViewById(R.id.announcement_start_time)
	private TextView startTime;

	@ViewById(R.id.announcement_price)
	private TextView price;
	@ViewById(R.id.announcement_price_unit)
	private TextView priceUnit;

	@ViewById(R.id.announcement_address)
	private TextView address;

	@ViewById(R.id.announcement_flags)
	private LinearLayout flags;

	@ViewById(R.id.announcement_description)
	private TextView description;

	@ViewById(R.id.announcement_publisher_icon)
	private RoundImageView icon;

	@ViewById(R.id.announcement_nickname)
	private TextView nickName;

	@ViewById(R.id.announcement_enroll_count)
	private TextView enrollCount;
	
	@ViewById(R.id.announcement_view_count)
	private TextView viewCount;

	@ViewById(R.id.announcement_enroll)
	private GridView grid;

	@ViewById(R.id.sgin_announcement)
	private Button sgin;

	@ViewById(R.id.comment_list)
	private CoolListView commentList;

	@ViewById(R.id.commentContent)
	private EditText commentContent;

	@ViewById(R.id.sendComment)
	private ImageButton sendComment;

	/**
	 * Grid adapter over sginUsers; created in showAnnouncement's posted runnable, and afterSign
	 * needs it to exist.
	 */
	private PublisherAdepter adapter;

	/**
	 * Stays null while the announcement has no comments, because showCommentList only builds it
	 * for a non-empty list; sendComment checks for that null.
	 */
	private CommentAdapter commentAdapter;

	@ViewById(R.id.delete_announcement)
	private Button deleteAnnouncementBt;

	private App app;

	/**
	 * Replaced by the parsed server response in loadingAnnouncementDetail; every later request
	 * reads its id from here.
	 */
	private Announcement announcement;
	/**
	 * Users shown in the sign-up grid; afterSign adds or removes the current user here so the grid
	 * changes without a reload.
	 */
	private List<User> sginUsers;
	@ViewById(R.id.scrollview)
	private ScrollView scrollview;

	/**
	 * Panel of the share menu dialog; the platform dialog's panel is held in a local of the same
	 * name inside the share handler.
	 */
	private View shareView;
	/**
	 * Reused by the share menu, the comment delete confirmation and the announcement delete
	 * confirmation; each shows its own layout into it.
	 */
	private CoolDialog dialog;
	private CoolDialog sharedialog;
	/**
	 * Id of the user whose comment was tapped for a reply; sendComment sends it as "toUser.id" and
	 * then clears it.
	 */
	private String toUserId;
	@ViewById(R.id.absent_announcement)
	private LinearLayout notFound;
	/**
	 * Taken from the "valuse" key of the friend-status response; stays null until that response
	 * arrives, and addFriends rewrites it.
	 */
	private String friendsStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_announcment_detail);
		// Read before injection and before any request, so the later methods can tell whether a
		// full object was passed in or only an id.
		announcement = (Announcement) getIntent().getSerializableExtra(
				"announcement");
		app = (App) getApplication();
		ViewUtils.inject(this);
		ShareSDK.initSDK(this); // 分享前调用初始化
		// The status bar's right button opens the more-actions menu. The add-friend rows stay in
		// their layout default unless the condition below makes them visible.
		statusBar.setOnRightEvent(new OnRightEventListener() {
			@Override
			public boolean goRight(View v) {
				// 通告分享
				dialog = new CoolDialog(AnnouncementDetail.this, R.style.Custom_Progress);
				dialog.show(R.layout.cool_discover_share_choose);
				shareView = dialog.getPanel();
				// With no friend status yet (null) or no logged-in user, the add-friend rows are
				// never made visible.
				if("0".equals(friendsStatus)&&app.getValidateUserId()!=null){//如果不是好友
					shareView.findViewById(R.id.addfriends).setVisibility(View.VISIBLE);
					shareView.findViewById(R.id.addfriendsline).setVisibility(View.VISIBLE);
				}
				shareView.findViewById(R.id.addfriends).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Sends the request for the announcement's publisher, who may
								// differ from anyone the user has chatted with.
								addFriends(announcement.getUserId());
							}
						});
				shareView.findViewById(R.id.share).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								// The share dialog is a second CoolDialog; the menu dialog is
								// dismissed first so only one is on screen.
								sharedialog = new CoolDialog(AnnouncementDetail.this,
										R.style.Custom_Progress);
								sharedialog.show(R.layout.cool_share_platform);
								sharedialog.getWindow().getAttributes().gravity = Gravity.CENTER;
								WindowManager.LayoutParams lp = sharedialog.getWindow()
										.getAttributes();
								lp.dimAmount = 0.5f;
								// WindowManager.LayoutParams.width is in pixels, so the share
								// panel is a fixed 650 px wide on every screen density; dimAmount
								// 0.5 darkens the activity behind it by half.
								lp.width = 650;
								sharedialog.getWindow().setAttributes(lp);
								final View shareView = sharedialog.getPanel();
								shareView.findViewById(R.id.cancel)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														sharedialog.dismiss();
													}
												});
								shareView.findViewById(R.id.weixin)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														sharedialog.hide();
														sharedialog.dismiss();
														// The WeChat and Moments share params match: title
														// plus a suffix, the publisher's large icon on the
														// app server, the content as text, and a web page
														// link that carries the announcement id.
														ShareParams sps = new ShareParams();
														sps.setTitle(announcement
																.getTitle()
																+ "  通告");
														sps.setImageUrl("http://www.app-server.example/facade/"
																+ announcement
																		.getUser()
																		.getIconUrl(
																				Icon.L
																						.getValue()));
														sps.setText(announcement
																.getContent());
														sps.setUrl("http://www.share-site.example/facade/resources/share_tonggao.html?id="
																+ announcement
																		.getId());
														sps.setShareType(Platform.SHARE_WEBPAGE);
														Platform weixin = ShareSDK
																.getPlatform(Wechat.NAME);
														// Each callback only posts a code to mHandler (0
														// error, 1 complete, 2 cancel), which was created on
														// the activity's thread, so the toast is shown there
														// whatever thread the platform calls back on.
														weixin.setPlatformActionListener(new PlatformActionListener() {

															@Override
															public void onError(
																	Platform arg0,
																	int arg1,
																	Throwable arg2) {
																mHandler.sendEmptyMessage(0);
															}

															@Override
															public void onComplete(
																	Platform arg0,
																	int arg1,
																	HashMap<String, Object> arg2) {
																mHandler.sendEmptyMessage(1);
															}

															@Override
															public void onCancel(
																	Platform arg0,
																	int arg1) {
																mHandler.sendEmptyMessage(2);
															}
														});
														weixin.share(sps);

													}
												});
								shareView.findViewById(R.id.weixinqun)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														sharedialog.hide();
														sharedialog.dismiss();
														ShareParams sps = new ShareParams();
														sps.setTitle(announcement
																.getTitle()
																+ "  通告");
														sps.setImageUrl("http://www.app-server.example/facade/"
																+ announcement
																		.getUser()
																		.getIconUrl(
																				Icon.L
																						.getValue()));
														sps.setText(announcement
																.getContent());
														sps.setUrl("http://www.share-site.example/facade/resources/share_tonggao.html?id="
																+ announcement
																		.getId());
														sps.setShareType(Platform.SHARE_WEBPAGE);
														// Same params as the WeChat branch; only the
														// platform differs.
														Platform weixinqun = ShareSDK
																.getPlatform(WechatMoments.NAME);
														weixinqun
																.setPlatformActionListener(new PlatformActionListener() {

																	@Override
																	public void onError(
																			Platform arg0,
																			int arg1,
																			Throwable arg2) {
																		mHandler.sendEmptyMessage(0);
																	}

																	@Override
																	public void onComplete(
																			Platform arg0,
																			int arg1,
																			HashMap<String, Object> arg2) {
																		mHandler.sendEmptyMessage(1);
																	}

																	@Override
																	public void onCancel(
																			Platform arg0,
																			int arg1) {
																		mHandler.sendEmptyMessage(2);
																	}
																});
														weixinqun.share(sps);

													}
												});
								shareView.findViewById(R.id.sina)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														sharedialog.hide();
														sharedialog.dismiss();
														ShareParams sps = new ShareParams();
														// The Weibo share sets no title or url param; the
														// share link is appended to the text instead, after
														// the title and suffix.
														sps.setText(announcement
																.getTitle()
																+ "  通告 http://www.share-site.example/facade/resources/share_tonggao.html?id="
																+ announcement
																		.getId());
														sps.setImageUrl("http://www.app-server.example/facade/"
																+ announcement
																		.getUser()
																		.getIconUrl(
																				Icon.L
																						.getValue()));
														sps.setShareType(Platform.SHARE_WEBPAGE);
														Platform sina = ShareSDK
																.getPlatform(SinaWeibo.NAME);
														sina
																.setPlatformActionListener(new PlatformActionListener() {

																	@Override
																	public void onError(
																			Platform arg0,
																			int arg1,
																			Throwable arg2) {
																		mHandler.sendEmptyMessage(0);
																	}

																	@Override
																	public void onComplete(
																			Platform arg0,
																			int arg1,
																			HashMap<String, Object> arg2) {
																		mHandler.sendEmptyMessage(1);
																	}

																	@Override
																	public void onCancel(
																			Platform arg0,
																			int arg1) {
																		mHandler.sendEmptyMessage(2);
																	}
																});
														sina.share(sps);
													}
												});
							}
						});
				// Builds the report page URL from the viewer id, the publisher id, the
				// announcement id and the complaint type value, then opens it in CoolWebActivity
				// under a fixed title.
				shareView.findViewById(R.id.report).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Bundle bundle = new Bundle();
								String url = "http://www.app-server.example/facade//resources/jubao.html"
										+ "?userId="
										+ app.getValidateUserId()
										+ "&toUserId="
										+ announcement.getUserId()
										+ "&objectId="
										+ announcement.getId()
										+ "&ctype="
										+ ComplaintType.ANNOUCEMENT.getValue();
								bundle.putString("url", url);
								bundle.putString("title", "举报");
								Intent intent = new Intent(AnnouncementDetail.this,
										CoolWebActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
				shareView.findViewById(R.id.cancel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				// Returning true tells the status bar the right-button event was handled.
				return true;
			}
		});
	}
	/**
	 * Asks the server whether the viewer and the publisher are friends. With no announcement extra
	 * there is no publisher id yet, so the query is skipped and friendsStatus stays null, which
	 * keeps the add-friend rows hidden.
	 */
	@AfterCreate
	public void initUserBotton(){
		if (announcement == null)
			return;
		String url="http://www.app-server.example/userweb/user/"+app.getValidateUserId()+"/"+announcement.getUserId()+"/queryFriendStatus";
		StringRequest request = new StringRequest(Method.GET, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Type type=new TypeToken<Map<String, String>>(){}.getType();
						// The Gson TypeToken keeps the Map<String, String> generic type for
						// parsing; only the "valuse" entry is kept.
						friendsStatus=((Map<String, String>) GsonUtil.fromJson(response,type)).get("valuse");
				}}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("Msg",error.toString());
					}
				});
		addQueue(request);
	}

	/**
	 * Sends a friend request to userId behind a blocking progress dialog; both outcomes close the
	 * dialog.
	 */
	void addFriends(String userId){
		coolDialog = CoolDialog.show(AnnouncementDetail.this, "请稍候...",
				false, null);
		String url="http://www.app-server.example/userweb/user/"+app.getValidateUserId()+"/"+userId+"/applyFriend";
		StringRequest request=new StringRequest(Method.GET, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Any value other than "0" keeps the add-friend rows hidden the next time the menu
				// opens.
				friendsStatus=" "; //状态改变改为空
				coolDialog.hide();
				coolDialog.dismiss();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Reset to "0" so the add-friend rows come back and the user can try again.
				friendsStatus="0";
				Toast.makeText(AnnouncementDetail.this, "请求失败，请重试", Toast.LENGTH_SHORT).show();
				coolDialog.hide();
				coolDialog.dismiss();
			}
		});
		addQueue(request);
	}

	@AfterCreate
	private void bindData() {
		if (announcement != null&&announcement.getUser()!=null) {
			title.setText(announcement.getTitle());
			publishTime.setText(DateFormatUtil.dateFormat(announcement
					.getCreatetime()));
			startTime.setText(announcement.getAnnouncementtime() + " 至 "
					+ announcement.getAnnouncementEndtime());
			// A price of 0 shows the announcement_price_self string and hides the unit. Otherwise
			// the number is shown as text, e.g. 300 becomes "300" with the unit visible.
			price.setText(announcement.getPrice() == 0 ? getResources()
					.getString(R.string.announcement_price_self) : announcement
					.getPrice()
					+ "");
			if (announcement.getPrice() == 0)
				priceUnit.setVisibility(View.GONE);
			address.setText(announcement.getAddress());

			// Clearing first keeps a second bindData call from appending a duplicate set of
			// profession tags.
			flags.removeAllViews();
			// Each profession becomes a CoolProfession tag, wrap-sized, with a right margin of the
			// profession_internal_padding dimension between tags.
			for (Profession profession : announcement.getProfessionList()) {
				CoolProfession professionView = new CoolProfession(
						getApplicationContext(), profession.getName(), 0);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = getResources().getDimensionPixelSize(
						R.dimen.profession_internal_padding);
				flags.addView(professionView, lp);
			}
			description.setText(announcement.getContent());
			nickName.setText(announcement.getUser().getNickName());

			// Any gender other than FEMALE, including null, gets the male icon.
			if(announcement.getUser().getGender() == Gender.FEMALE){
				Drawable drawable = getResources().getDrawable(R.drawable.lady_icon_2);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first; without that the icon would have zero size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				nickName.setCompoundDrawables(drawable, null, null, null);
			}else{
				Drawable drawable = getResources().getDrawable(R.drawable.man_icon_2);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				nickName.setCompoundDrawables(drawable, null, null, null);
			}
			getBitmapUtils()
					.display(
							icon,
							"http://www.app-server.example/facade/"
									+ announcement.getUser().getIconUrl(
											ImagePattern.Icon.M.getValue()));
			// A null isVip counts as false.
			icon.setVip((announcement.getUser().getIsVip() != null && announcement
					.getUser().getIsVip()) ? true : false);

			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						intent.putExtra("userId",
								announcement.getUserId());
						intent.setClass(AnnouncementDetail.this,
								OtherSpaceActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						Log.e("DiscoverAdapter", "启动他人空间出错 ", e);
					}
				}

			});
			// The publisher cannot sign up for their own announcement, so the sign button is
			// hidden. With no saved user id, equals fails and the button stays.
			if (announcement.getUser().getId().equals(getSavedUserId())) {
				sgin.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps the share codes posted by the platform listeners to toasts: 0 failure, 1 success, 2
	 * cancelled; any other code shows nothing.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(AnnouncementDetail.this, "分享失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(AnnouncementDetail.this, "分享成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(AnnouncementDetail.this, "分享取消",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@AfterCreate
	private void setBackListener() {
		statusBar.setOnBackEvent(new OnBackEventListener() {
			@Override
			public boolean onBack(View v) {
				finish();
				return true;
			}
		});
	}

	/**
	 * Loads the full announcement. On success it wires every section in order; a null parse result
	 * switches to the not-found panel and hides the scroll content and the bottom bar.
	 */
	@AfterCreate(step = 2)
	private void loadingAnnouncementDetail() {
		String url = "http://www.app-server.example/facade/queryAnnouncementById.do";
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						Type type = new TypeToken<Announcement>() {
						}.getType();
						announcement = (Announcement) GsonUtil.fromJson(result,
								type);
						if(announcement==null){
							notFound.setVisibility(View.VISIBLE);
							scrollview.setVisibility(View.GONE);
							bottom.setVisibility(View.GONE);
						}else{
							// bindData runs before showAnnouncement and sginAnnouncement so the
							// sign button's visibility is set before its label and listener.
							bindData();
	                        showAnnouncement();
	                        sginAnnouncement();
	                        // The comment list is filled in a later pass of the main looper, after
	                        // this response handler has returned.
	                        new Handler().post(new Runnable() {
	                                @Override
	                                public void run() {
	                                        showCommentList(announcement.getCommentList());
	                                }
	                        });
	                        sendComment();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			// Volley calls getParams when it builds the body. If no announcement was passed in, a
			// new one is made here holding the "announcementId" extra, default 0, so its id can be
			// sent.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				if (announcement == null) {
					announcement = new Announcement();
					announcement.setId(getIntent().getLongExtra(
							"announcementId", 0));
				}
				params.put("id", announcement.getId() + "");
				// userId is sent only for a logged-in viewer.
				if (getSavedUserId() != null)
					params.put("userId", getSavedUserId() + "");
				return params;
			}
		};
		addQueue(request);
	}

	/**
	 * Shows the sign-up and visit counts from the statistics object and sets the sign button label
	 * for a non-owner who has already signed up.
	 */
	private void showAnnouncement() {
		enrollCount.setText(announcement.getAnnouncementStatistics()
				.getSignNum()
				+ "");
		viewCount.setText(announcement.getAnnouncementStatistics()
				.getVisitNum()
				+ "");
		if (!announcement.getUser().getId().equals(getSavedUserId())) {
			if (announcement.isSign())
				sgin.setText("取消报名（已报名）");
		}

		// Builds sginUsers from the sign records and attaches the grid adapter. This runs on a
		// later looper pass, so sginUsers and adapter stay null until then; a null sign list gives
		// an empty grid.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				sginUsers = new ArrayList<User>();
				if (announcement
						.getAnnouncementSign() != null) {
					for (AnnouncementSign sign : announcement
							.getAnnouncementSign()) {
						sginUsers.add(sign.getUser());
					}
				}
				adapter = new PublisherAdepter(getApplicationContext(),
						sginUsers);
				grid.setAdapter(adapter);
			}
		});
	}

	/**
	 * Attaches the comment adapter and tap handling only when the list has entries. Tapping your
	 * own comment asks to delete it. Tapping anyone else's, or any comment while logged out,
	 * starts a reply.
	 */
	private void showCommentList(final List<Comment> comments) {
		if (!comments.isEmpty()) {
			commentAdapter = new CommentAdapter(announcement.getCommentList(),
					getApplicationContext());
			commentList.setAdapter(commentAdapter);
			commentList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(final AdapterView<?> adapterView,
								View item, final int position, long ID) {
							// The item is read through the list view at the tapped position, and
							// that position is what deleteComment later removes from the
							// announcement's comment list.
							final Comment comment = (Comment) commentList
									.getItemAtPosition(position);
							if (getSavedUserId() != null
									&& getSavedUserId().equals(
											comment.getUser().getId())) {
								// The shared dialog is created on first use and otherwise reused
								// with the comment-choice layout.
								if (dialog == null) {
									dialog = new CoolDialog(AnnouncementDetail.this, R.style.Custom_Progress);
									dialog.show(R.layout.cool_discover_comment_choose);
								} else {
								    dialog.show(R.layout.cool_discover_comment_choose);
								}
								View panel = dialog.getPanel();
								Button yesbt = (Button) panel
										.findViewById(R.id.detail_yes);
								yesbt.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										deleteComment(comment.getId(),
												announcement.getId(), position);
										dialog.hide();
									}
								});
								Button nobt = (Button) panel
										.findViewById(R.id.detail_no);
								nobt.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.hide();
									}
								});

							} else {
								// The input is cleared, the reply target stored in toUserId, and
								// the hint set to "@" plus the nickname. Then focus is requested
								// and the soft keyboard opened.
								commentContent.setText(null);
								toUserId = comment.getUser().getId();
								commentContent.setHint("@"
										+ comment.getUser().getNickName());
								commentContent.setFocusable(true);
								commentContent.requestFocus();
								InputMethodManager inputManager = (InputMethodManager) commentContent
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								inputManager.showSoftInput(commentContent,
										0);
							}
						}
					});
		}
	}

	/**
	 * Wires the send button. A send checks login and length, posts the comment, and on success
	 * appends a local copy to the list so it shows without reloading.
	 */
	private void sendComment() {
		sendComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkLogin(ModularType.ANNOUNCEMENT))
					return;
				// Trimmed before the length checks, so "  hi  " counts as 2 characters and an
				// all-space input counts as empty.
				final String commentText = commentContent.getText().toString()
						.trim();
				if (commentText.length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入评论内容后发送",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Only more than 140 characters is rejected; exactly 140 is sent.
				if (commentText.length() > 140) {
					Toast.makeText(getApplicationContext(), "评论内容不多于140字",
							Toast.LENGTH_SHORT).show();
					return;
				}
				String url = "http://www.app-server.example/facade/addComment.do";
				// The input and hint are reset before the request is queued, so what the user
				// typed survives only in commentText.
				commentContent.setText(null);
				// this comment keeps its addressee; the next one is a plain comment again
				final String replyTo = toUserId;
				toUserId = null;
				commentContent.setHint(R.string.detail_limit_size);
				StringRequest request = new StringRequest(Method.POST, url,
						new Listener<String>() {
							@Override
							public void onResponse(String result) {
								try {
									Type type = new TypeToken<Map<String, Object>>() {
									}.getType();
									Map<String, Object> map = (Map<String, Object>) GsonUtil
											.fromJson(result, type);
									// A false "result" ends the handler early, so no local comment
									// is added and the keyboard stays open.
									if (!(Boolean) map.get("result"))
										return;
									Comment comment = new Comment();
									// Gson parses numbers in an untyped map as Double, so the new
									// comment id arrives as e.g. 12.0 and is turned into 12L here.
									comment.setId(((Double) map.get("id"))
											.longValue());
									comment.setContent(commentText);
									// The local copy's author is built from the saved user id and
									// the cached icon, nickname and VIP flag, since the response
									// carries only result and id.
									comment.setUser(new User(getSavedUserId()));
									comment.getUser().setIcon(
											getKeyFromShare("icon"));
									comment.setCreatetime(DateFormatUtil
											.getCurrentDateTimeStr());
									comment.getUser().setNickName(
											getKeyFromShare("nickname"));
									comment.getUser().setIsVip(
											Boolean.valueOf(getKeyFromShare("isVip")));
									if (announcement.getCommentList() == null) {
										announcement
												.setCommentList(new ArrayList<Comment>());
									}
									announcement.getCommentList().add(comment);
									// The adapter is still null when the announcement started with
									// no comments, so the first comment creates it through
									// showCommentList; later ones only notify it.
									if (commentAdapter == null) {
										showCommentList(announcement
												.getCommentList());
									} else {
										commentAdapter.notifyDataSetChanged();
									}
								} catch (Exception e) {
									Log.e("AnnouncementDetail", "发表评论出错", e);
								}
								// 隐藏键盘
								View view = getWindow().peekDecorView();
								// peekDecorView can return null before the window's decor exists;
								// the keyboard is hidden only when there is a window token to use.
								if (view != null) {
									InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									inputmanger
											.hideSoftInputFromWindow(
													view.getWindowToken(), 0);
								}
								// The scroll waits 400 ms so the new row and the closing keyboard
								// have settled before jumping to the bottom.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										scrollview
												.fullScroll(ScrollView.FOCUS_DOWN);
									}
								}, 400);
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(getApplicationContext(),
										R.string.network_exception,
										Toast.LENGTH_SHORT).show();
							}
						}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("toObjectId", announcement.getId() + "");
						params.put("user.id", getValidateUserId());
						params.put("content", commentText);
						params.put("type", "1");
						// Only a reply sends "toUser.id"; a plain comment leaves the key out.
						if (replyTo != null)
							params.put("toUser.id", replyTo);
						return params;
					}
				};
				addQueue(request);
			}
		});
	}

	/**
	 * Wires the sign button. One endpoint handles both signing up and cancelling, and afterSign
	 * flips the local state to match.
	 */
	private void sginAnnouncement() {
		sgin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button is made unclickable while the request is in flight; the success and
				// error handlers turn it back on.
				sgin.setClickable(false);
				if (checkLogin(ModularType.ANNOUNCEMENT)) {
					String url = "http://www.app-server.example/facade/addOrDeleteAnnouncementSign.do";
					StringRequest request = new StringRequest(Method.POST, url,
							new Listener<String>() {
								@Override
								public void onResponse(String result) {
									Type type = new TypeToken<Map<String, Object>>() {
									}.getType();
									Map<String, Object> map = (Map<String, Object>) GsonUtil
											.fromJson(result,
													type);
									Log.e("map", map.toString());
									// "result" must be present in the response, because a missing
									// key makes this Boolean unboxing throw.
									if ((Boolean) map.get("result")) {
										afterSign();
									} else {
										Toast.makeText(getApplicationContext(),
												R.string.announcement_sign_error,
												Toast.LENGTH_SHORT).show();
									}
									sgin.setClickable(true);
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(getApplicationContext(),
											R.string.network_exception,
											Toast.LENGTH_SHORT).show();
									sgin.setClickable(true);
								}
							}) {
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							Map<String, String> params = new HashMap<String, String>();
							params.put("announcementId", announcement.getId() + "");
							params.put("userId", getSavedUserId());
							return params;
						}
					};
					addQueue(request);
				}
				sgin.setClickable(true);
			}
		});
	}

	/**
	 * Updates the grid, the count and the label from the state before the toggle, then flips
	 * isSign. Example: a signed user with a count of 5 is removed from sginUsers, the count
	 * becomes 4 and the label goes back to the enroll string.
	 */
	private void afterSign() {
		if (announcement.isSign()) {
			// Only the first entry matching the saved user id is removed.
			for (int i = 0; i < sginUsers.size(); i++) {
				User user = sginUsers.get(i);
				if (user.getId().equals(getSavedUserId())) {
					sginUsers.remove(i);
					break;
				}
			}
			adapter.notifyDataSetChanged();
			// The count is read back from the TextView, so it must still hold a plain integer; the
			// text set in showAnnouncement does.
			enrollCount.setText(Integer.valueOf(enrollCount.getText()
					.toString()) - 1 + "");
			sgin.setText(R.string.announcement_will_enroll);
		} else {
			// Signing up adds a User built from the saved id and the cached icon and nickname; no
			// server copy is fetched.
			User user = new User(getSavedUserId());
			user.setIcon(getKeyFromShare("icon"));
			user.setNickName(getKeyFromShare("nickname"));
			sginUsers.add(user);
			adapter.notifyDataSetChanged();
			enrollCount.setText(Integer.valueOf(enrollCount.getText()
					.toString()) + 1 + "");
			sgin.setText("取消报名(已报名)");
		}
		announcement.setSign(!announcement.isSign()); // 反转状态(报名->不报名，不报名->报名)
	}

	/**
	 * Opens a delete confirmation from the delete button, reusing the comment-choice layout with
	 * its label replaced by detail_delete_announcement; confirming calls deleteAnnouncement.
	 */
	@Deprecated
	@AfterCreate(step = 8)
	private void setDeleteAnnnouncemntListener() {
		deleteAnnouncementBt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// performClick runs on every touch event, but the dialog only opens on ACTION_UP.
				// Returning true consumes the whole gesture, so no click listener on the button
				// sees it in the usual way.
				view.performClick();
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					sgin.setClickable(false);
					if (dialog == null) {
						dialog = new CoolDialog(AnnouncementDetail.this, R.style.Custom_Progress);
						dialog.show(R.layout.cool_discover_comment_choose);
					} else {
				         dialog.show(R.layout.cool_discover_comment_choose);
					}
					View panel = dialog.getPanel();
					((TextView) panel.findViewById(R.id.detail_delete_l))
							.setText(R.string.detail_delete_announcement);
					Button yesbt = (Button) panel.findViewById(R.id.detail_yes);
					yesbt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteAnnouncement();
							dialog.hide();
						}
					});
					Button nobt = (Button) panel.findViewById(R.id.detail_no);
					nobt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.hide();
						}
					});
				}
				return true;
			}
		});
	}

	/**
	 * Posts the announcement id and the saved user id. The activity closes only when "result" is
	 * true; a false result leaves it open with no message.
	 */
	private void deleteAnnouncement() {
		String url = "http://www.app-server.example/facade/deleteAnnouncement.do";
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String result) {
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> map = (Map<String, Object>) GsonUtil
								.fromJson(result, type);
						Log.e("map", map.toString());
						if ((Boolean) map.get("result")) {
							finish();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", announcement.getId() + "");
				params.put("userId", getSavedUserId());
				return params;
			}
		};
		addQueue(request);
	}

	/**
	 * Deletes a comment on the server and, on success, removes it locally by list position.
	 */
	private void deleteComment(final long commentId,
			final long announcementId, final int position) {
		String url = "http://www.app-server.example/facade/deleteCommentById.do";
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						// Success is judged by whether the raw response contains the text "true"
						// anywhere, not by parsing it.
						if (result.indexOf("true") != -1) {
							// Removal is by the position captured at tap time, so the list must
							// not have changed between the tap and this response.
							announcement.getCommentList().remove(position);
							commentAdapter.notifyDataSetChanged();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", commentId + "");
				params.put("type", "3");
				params.put("toObjectId", announcementId + "");
				params.put("user.id", getSavedUserId());
				return params;
			}
		};
		addQueue(request);
	}

}
