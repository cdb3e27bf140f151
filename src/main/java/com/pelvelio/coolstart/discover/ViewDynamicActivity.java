/*
 * Shows one discover post passed in as a serialized Dynamic: the author's header, a paged photo
 * viewer with dot indicators, and a comment list where the user can reply to or delete comments.
 * onCreate reads the post and calls ViewUtils.inject, and the @AfterCreate methods then fill the
 * views from that post. The comments list is one shared instance held by both the activity and
 * CommentAdapter. Sending appends to it and deleting removes from it, each followed by
 * notifyDataSetChanged. touserId holds the reply target between a comment tap and the next send.
 */
package com.pelvelio.coolstart.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Comment;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.Gender;
import com.pelvelio.coolstart.common.pojo.Photo;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolProfession;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.myspace.OtherSpaceActivity;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewDynamicActivity extends CoolBaseActivity {

	@ViewById(R.id.veiw_close_bt)
	private ImageView closeBt;
	@ViewById(R.id.detail_icon)
	private RoundImageView icon;
	@ViewById(R.id.nickname)
	private TextView nickname;
	@ViewById(R.id.professionList)
	private LinearLayout professionList;
	@ViewById(R.id.praiseCount)
	private TextView praiseCount;
	@ViewById(R.id.commentCount)
	private TextView commentCount;
	@ViewById(R.id.createTime)
	private TextView createTime;
	@ViewById(R.id.commentlist)
	private ListView commentlist;
	@ViewById(R.id.discover_photos)
	private ViewPager photos;
	@ViewById(R.id.indexGroup)
	private LinearLayout indexGroup;
	@ViewById(R.id.commnet_content)
	private EditText content;
	@ViewById(R.id.comment_send)
	private ImageButton send;

	private Dynamic dynamic;

	/**
	 * The same list instance as dynamic.getCommentList() and CommentAdapter's list, so edits here
	 * show up after notifyDataSetChanged.
	 */
	private List<Comment> comments;

	private CommentAdapter adapter;
	private CoolDialog dialog;
	/**
	 * Id of the user being replied to. It is set by tapping someone else's comment and cleared by
	 * tapping the photos; when non-null, the send request adds it as "toUser.id".
	 */
	private String touserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.cool_view_dynamic_picture);
		// dynamic is assigned before inject, because the @AfterCreate methods below all read it.
		this.dynamic = (Dynamic) getIntent().getSerializableExtra("dynamic");
		ViewUtils.inject(this);

	}

	@AfterCreate
	private void showUserInfo() {
		this.getBitmapUtils().display(
				icon,
				"http://www.starapp.example/facade/"
						+ dynamic.getUser().getIconUrl(ImagePattern.Icon.M.getValue()));
		// A null isVip is treated as false rather than being unboxed.
		icon.setVip(dynamic.getUser().getIsVip() != null && dynamic.getUser().getIsVip());
		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.putExtra("userId", dynamic.getUserId());
					intent.setClass(ViewDynamicActivity.this, OtherSpaceActivity.class);
					// The new-task flag is added on an activity context; any exception from the
					// launch is only logged, so the click fails quietly.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ViewDynamicActivity.this.startActivity(intent);
				} catch (Exception e) {
					Log.e("DiscoverAdapter", "启动他人空间出错 ", e);
				}
			}
		});
		nickname.setText(dynamic.getUser().getNickName());
		// Any gender other than FEMALE, including null, gets the male icon.
		if (dynamic.getUser().getGender() == Gender.FEMALE) {
			Drawable drawable = getResources().getDrawable(R.drawable.lady_icon_2);
			// Bounds must be set explicitly, because setCompoundDrawables draws using the
			// drawable's existing bounds; without them the icon would not show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			nickname.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.man_icon_2);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			nickname.setCompoundDrawables(drawable, null, null, null);
		}
		// One CoolProfession chip per profession, each separated by a right margin; an empty list
		// leaves the row empty.
		for (Profession profession : dynamic.getUser().getMyProfessions()) {
			CoolProfession professionView = new CoolProfession(getApplicationContext(),
					profession.getName(), 0);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = this.getResources().getDimensionPixelSize(
					R.dimen.profession_internal_padding);
			professionView.setLayoutParams(lp);
			professionList.addView(professionView);

		}

		// Appending "" turns the count into a String, so the CharSequence setText is used and the
		// number is not read as a string resource id.
		praiseCount.setText(dynamic.getDynamicStatistics().getPraiseNum() + "");
		commentCount.setText(dynamic.getDynamicStatistics().getCommentNum() + "");
		createTime.setText(DateFormatUtil.dateFormat(dynamic.getCreatetime()));
	}

	@AfterCreate
	private void closeSwitch() {
		// The listener returns true for every event, so the button consumes the whole gesture, and
		// the screen closes only on ACTION_UP, when the finger lifts.
		closeBt.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					finish();
					break;
				}
				return true;
			}
		});

	}

	@AfterCreate(step = 7)
	private void showComments() {
		this.comments = dynamic.getCommentList();
		adapter = new CommentAdapter(getApplicationContext(), comments);
		commentlist.setAdapter(adapter);
		commentlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// position is captured here and later used by deleteComment to remove the row, so
				// it assumes the list has not changed in between.
				final Comment comment = (Comment) commentlist.getItemAtPosition(position);
				// 判断评论是否为当前登录用户的
				if (getSavedUserId() != null && getSavedUserId().equals(comment.getUser().getId())) {
					dialog = new CoolDialog(ViewDynamicActivity.this, R.style.Custom_Progress);
					dialog.show(R.layout.cool_discover_comment_choose);
					View panel = dialog.getPanel();
					Button yesbt = (Button) panel.findViewById(R.id.detail_yes);
					yesbt.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteComment(comment.getId(), dynamic.getId(), position);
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
				} else {
					// 点击这条评论,事件,可以不用先单击这个输入框.
					content.setText(null);
					// The reply target persists after sending; it changes only on another comment
					// tap or when the photos are tapped.
					touserId = comment.getUser().getId();
					content.setHint("@" + comment.getUser().getNickName());
					content.setFocusable(true);
					content.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) content.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(content, 0);
				}
			}
		});
		photos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeToUserId();
			}

		});
	}

	/**
	 * Resets the input to a plain comment on the post: no reply target, the default hint, and the
	 * keyboard shown.
	 */
	private void removeToUserId() {
		touserId = null;
		content.setHint(this.getResources().getString(R.string.detail_limit_size));
		content.setFocusable(true);
		content.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) content.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(content, 0);
	}

	@AfterCreate(step = 5)
	private void showPhotos() {

		// Photo URLs are built from the author's id, so every page points into the author's
		// dynamic folder at the L size.
		List<String> photoUrls = new ArrayList<>();
		for (Photo photo : dynamic.getPhotoList()) {
			photoUrls.add(getImageUrl(dynamic.getUser().getId(), photo));
		}
		photos.setAdapter(new PhotoViewPager(getApplicationContext(), photoUrls));
		// Highlights the first dot; this relies on drawIndexGroup (step 1) having already added
		// one dot per photo, otherwise there are no children to colour.
		setPagerBackground(0);
		photos.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPagerBackground(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Builds base + userId + "/dynamic/" + size + "/" + photo name; if building the string throws,
	 * null is returned for that page.
	 */
	private String getImageUrl(String userId, Photo photo) {
		String url = null;
		try {
			url = "http://www.starapp.example/facade/" + userId + "/dynamic/"
					+ ImagePattern.Dynamic.L.getValue() + "/" + photo.getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	@AfterCreate(step = 1)
	private void drawIndexGroup() {
		// Adds one empty ImageView per photo as a page dot, for example three photos give three
		// dots; their white or black look comes only from setPagerBackground.
		for (int i = 0; i < dynamic.getPhotoList().size(); i++) {
			ImageView imageview = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			indexGroup.addView(imageview, layoutParams);
		}
	}

	@AfterCreate(step = 2)
	private void sendComment() {
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLogin(ModularType.DISCOVER)) {
					// Length is checked after trimming, so an input of only spaces counts as
					// empty, and 141 characters or more is rejected.
					final String commentText = content.getText().toString().trim();
					if (commentText.length() == 0) {
						Toast.makeText(ViewDynamicActivity.this.getApplicationContext(), "请输入评论内容后发送",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (commentText.length() > 140) {
						Toast.makeText(ViewDynamicActivity.this.getApplicationContext(), "评论内容不多于140字",
								Toast.LENGTH_SHORT).show();
						return;
					}

					String url = "http://www.starapp.example/facade/addComment.do";

					// 新建Request,处理响应信息
					StringRequest request = new StringRequest(Request.Method.POST, url,
							new Listener<String>() {
								@Override
								public void onResponse(String result) {
									// The response is parsed as a generic map, so Gson gives
									// numbers as Double, which is why the id is read as Double and
									// then turned into a long.
									Type type = new TypeToken<Map<String, Object>>() {
									}.getType();

									Map<String, Object> map = (Map<String, Object>) GsonUtil.fromJson(result, type);
									if ((boolean) map.get("result")) {
										content.setText(null);
										// The new comment is built locally from the typed text and
										// the saved user's id, icon and nickname instead of being
										// fetched again, and it is appended at the end of the
										// shared list.
										Comment comment = new Comment();
										comment.setId(((Double) map.get("id")).longValue());
										comment.setContent(commentText);
										comment.setUser(new User(getSavedUserId()));
										comment.getUser().setIcon(getKeyFromShare("icon"));
										comment.setCreatetime(DateFormatUtil.getCurrentDateTimeStr());
										comment.getUser().setNickName(getKeyFromShare("nickname"));
										comments.add(comment);
										adapter.notifyDataSetChanged();

										View view = getWindow().peekDecorView();
										if (view != null) {
											InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
											inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
													0);
										}

									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(getApplicationContext(), R.string.network_exception,
											Toast.LENGTH_SHORT).show();
								}
							}) {
						@Override
						protected Map<String, String> getParams() {
							Map<String, String> map = new HashMap<String, String>();
							map.put("toObjectId", dynamic.getId() + "");
							map.put("user.id", getValidateUserId());
							map.put("content", commentText);
							if (touserId != null) {
								map.put("toUser.id", touserId);
							}
							return map;
						}
					};
					// 将请求放入消息队列
					addQueue(request);
				}
			}
		});
	}

	/**
	 * Only the dot at position is white and the rest are black; for example, position 1 of 3 gives
	 * black, white, black.
	 */
	private void setPagerBackground(int position) {
		for (int i = 0; i < indexGroup.getChildCount(); i++) {
			View view = indexGroup.getChildAt(i);
			if (position == i) {
				view.setBackgroundResource(R.drawable.cool_dot_white);
			} else {
				view.setBackgroundResource(R.drawable.cool_dot_black);
			}
		}
	}

	private void deleteComment(final long id, final long objectId, final int position) {
		String url = "http://www.starapp.example/facade/deleteCommentById.do";

		// 新建Request,处理响应信息
		StringRequest request = new StringRequest(Request.Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				// Success is detected by the response text containing "true" anywhere; otherwise
				// the row stays in the list.
				if (result.indexOf("true") != -1) {
					comments.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT)
						.show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", "" + id);
				// The delete request sends the saved user id, while the send request uses
				// getValidateUserId.
				map.put("user.id", getSavedUserId());
				return map;
			}
		};

		// 将请求放入消息队列
		addQueue(request);

	}

	/**
	 * Adapter over the shared comment list; the row item id is simply its position.
	 */
	public class CommentAdapter extends BaseAdapter {
		private List<Comment> comments;
		private Context context;
		/**
		 * These fields shadow the activity's views of the same name and are rebound to the current
		 * row on every getView call.
		 */
		@ViewById(R.id.nickname)
		private TextView nickname;

		@ViewById(R.id.content)
		private TextView content;

		public CommentAdapter(Context context, List<Comment> comments) {
			this.comments = comments;
			this.context = context;
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.cool_view_comment_item, parent,
						false);
			} else {
				view = convertView;
			}
			// Rebinding happens on every call, including reused rows, so nickname and content
			// always point at the row being filled; they must be set before the next getView call.
			ViewUtils.inject(view, this);
			Comment comment = (Comment) getItem(position);
			nickname.setText(comment.getUser().getNickName());
			// A missing reply target, null id, or empty id shows ":" + text; otherwise the row
			// shows a reply prefix with the target's nickname.
			if (comment.getToUser() == null || comment.getToUser().getId() == null
					|| "".equals(comment.getToUser().getId())) {
				content.setText(":" + comment.getContent());
			} else {
				content.setText("回复" + comment.getToUser().getNickName() + "：" + comment.getContent());
			}
			return view;
		}
	}
}
