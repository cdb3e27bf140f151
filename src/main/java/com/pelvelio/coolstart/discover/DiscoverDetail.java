/*
 * Shows the detail screen of one dynamic and lets the viewer share, report, praise and comment on
 * it. onCreate injects the views and wires the top-right menu. The methods marked AfterCreate set
 * the back action, fetch the dynamic whose id comes in the intent extra "dynamicId", and hook up
 * the comment icon. When the fetch returns, bindData fills in the media, the text, the author, the
 * counts, the praise avatars and the comments, then attaches the send and praise handlers; a
 * friend-status query follows. The fetched Dynamic is kept in dyamic and is shared by every later
 * handler, and the praise and comment counts live only as text in their TextViews, adjusted
 * locally after each successful reply.
 */
package com.pelvelio.coolstart.discover;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Comment;
import com.pelvelio.coolstart.common.pojo.ComplaintType;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.DynamicType;
import com.pelvelio.coolstart.common.pojo.Praise;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolListView;
import com.pelvelio.coolstart.compment.CoolProfession;
import com.pelvelio.coolstart.compment.CoolSwitch;
import com.pelvelio.coolstart.compment.CoolSwitch.OnChangeSelectedListener;
import com.pelvelio.coolstart.compment.CoolWebActivity;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.compment.StatusBar.OnBackEventListener;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.myspace.OtherSpaceActivity;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//动态的详情
public class DiscoverDetail extends CoolBaseActivity implements Serializable {

	/**
	 * showPhotos fills this with one dot per photo, and setPagerBackground paints the current dot
	 * white and all the others black.
	 */
	@ViewById(R.id.indexGroup)
	private LinearLayout indexGroup;//图片集合动态，分页索引数组
	
	/**
	 * Used only for video dynamics. showPhotos gives it a height that keeps the video's aspect
	 * ratio at full screen width, then starts playback at once.
	 */
	@ViewById(R.id.discover_video)
	private VideoView discoverVideo;//动态中的视频
	
	@ViewById(R.id.video_parent)
	private FrameLayout videoParent;//动态中 视频的父控件
	
	@ViewById(R.id.discover_photos)
	private ImageView photos;//动态中的照片
	
	@ViewById(R.id.photos_parent)
	private RelativeLayout photosParent;//动态中，照片的父控件
	
	@ViewById(R.id.discover_summary)
	private TextView summary;//动态中的概述
	
	@ViewById(R.id.detail_icon)
	private RoundImageView icon;//动态中的创建人的头像
	
	@ViewById(R.id.dynamic_nickname)
	private TextView nickname;//动态中的创建人的昵称
	
	@ViewById(R.id.dynamic_time)
	private TextView createTime;//动态中的创建时间
	
	@ViewById(R.id.praise_icons)
	private LinearLayout praiseIcons;//点赞的用户的头像视图
	
	@ViewById(R.id.professionlist)
	private LinearLayout professionList;//动态创建人的专业列表视图
	
	/**
	 * Its starting state comes from dynamic.isPraise() in showCreateUserInfo. The praise reply
	 * handler reads isSelected() to decide whether a praise was added or removed.
	 */
	@ViewById(R.id.discover_praise_bt)
	private CoolSwitch praiseBt;//是否赞了
	
	@ViewById(R.id.comment_list)
	private CoolListView commentList;//评论列表视图
	
	@ViewById(R.id.dicover_comment_icon)
	private ImageView commentIcon;//评论图标
	
	/**
	 * Holds the praise count as plain integer text. The praise handler parses it with
	 * Integer.valueOf and writes the new value back, so it must always hold digits only.
	 */
	@ViewById(R.id.dicover_praise_count)
	private TextView praiseCount;//赞的数量
	
	/**
	 * Holds the comment count as plain integer text. sendComment raises it by one and
	 * deleteComment lowers it by one, parsing the current text each time.
	 */
	@ViewById(R.id.dicover_comment_count)
	private TextView commentCount;//评论的数量
	
	@ViewById(R.id.discover_content)
	private ScrollView scrollView;//整个详情视图的滚动视图
	
	@ViewById(R.id.detail_bottom)
	private LinearLayout bottom;//底部
	
	@ViewById(R.id.sendComment)
	private ImageButton sendComment;//发送评论
	
	@ViewById(R.id.commentContent)
	private EditText commentContent;//评论内容
	
	/**
	 * The completion listener shows it each time playback ends. Tapping it hides it again and
	 * restarts the video.
	 */
	@ViewById(R.id.replay_tv)
	private ImageButton replayBt;//播放按钮
	
	@ViewById(R.id.detail_statusbar)
	private StatusBar statusBar;//状态视图
	
	/**
	 * Created the first time a non-empty comment list is shown. After that, comments are added to
	 * or removed from dyamic's comment list and notifyDataSetChanged is called on this adapter.
	 */
	private CommentAdapter adapter;//评论列表视图的适配器
	
	/**
	 * Stays null until getDynamicInfo parses the server reply. The share, report, praise, comment
	 * and delete handlers all read it without a null check, so they rely on the load having
	 * succeeded.
	 */
	private Dynamic dyamic;//动态实体
	
	/**
	 * Set to the author of a tapped comment written by someone else, and cleared by the comment
	 * icon. When it is non-null, sendComment sends it as "toUser.id", so the new comment becomes a
	 * reply to that user.
	 */
	private String toUserId;

	/**
	 * Created only for PHOTO dynamics, in bindData. onTouchEvent checks the type before using it,
	 * so it is never read for video dynamics.
	 */
	private GestureDetector mGestureDetector;//手势检测器
	
	/**
	 * A leftward swipe in onFling must cover more than this many pixels along x before it opens
	 * the viewer.
	 */
	private static final int FLING_MIN_DISTANCE = 80;//最小触发事件的滑动距离
	
	/**
	 * The swipe's x velocity, in pixels per second, must exceed this value in absolute terms
	 * before it opens the viewer.
	 */
	private static final int FLING_MIN_VELOCITY = 200;//最小触发事件的滑动速度
	
	private static final long serialVersionUID = -8477734253645234596L;
	
	/**
	 * Reused both for the top-right options menu and for the delete-comment confirmation. Each
	 * opening replaces the reference with a new dialog.
	 */
	private CoolDialog dialog;	//分享选中弹出框（分享，添加好友，举报）
	
	private CoolDialog sharedialog;//分享弹出框
	
	private App app;
	
	private View shareView;//分享的视图
	
	/**
	 * Starts empty, so the add-friend row stays hidden until initUserBotton stores the server's
	 * value. addFriends sets it to " " on success and back to "0" on failure.
	 */
	private String friendsStatus =""; //好友关系状态，为"0"时可添加好友

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_discover_detail);
		//初始化视图 ，实例化参数化的控件
		ViewUtils.inject(this);
		// ShareSDK is initialised here, before any share handler calls getPlatform.
		ShareSDK.initSDK(this);
		// The application object supplies the validated user id that the menu, the report link and
		// the friend requests use.
		app = (App) getApplication();
		// The menu dialog is built anew on every tap of the right button, so its row visibility
		// and listeners are set up again each time it opens.
		statusBar.setOnRightEvent(new StatusBar.OnRightEventListener(){
			@Override
			public boolean goRight(View view) {
				dialog = new CoolDialog(DiscoverDetail.this, R.style.Custom_Progress);
				dialog.show(R.layout.cool_discover_share_choose);
				shareView = dialog.getPanel();
				//未成为好友且已登录时显示添加好友
				if(friendsStatus.equals("0") && app.getValidateUserId() != null){
					shareView.findViewById(R.id.addfriends).setVisibility(View.VISIBLE);
					shareView.findViewById(R.id.addfriendsline).setVisibility(View.VISIBLE);
				}
				// This listener is attached even when the row stays hidden. Tapping it closes the
				// menu and sends a friend request to the dynamic's author.
				shareView.findViewById(R.id.addfriends).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						if(dyamic != null)
							addFriends(dyamic.getUser().getId());
					}
				});
				// 分享事件
				shareView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The menu is closed before the platform dialog opens, so only one of the
						// two dialogs is on screen at a time.
						dialog.dismiss();
						sharedialog = new CoolDialog(DiscoverDetail.this,
								R.style.Custom_Progress);
						sharedialog.show(R.layout.cool_share_platform);
						// Centres the platform panel, dims what lies behind it by half and fixes
						// its width at 650 pixels. The changed attributes are written back to the
						// window.
						sharedialog.getWindow().getAttributes().gravity = Gravity.CENTER;
						WindowManager.LayoutParams lp = sharedialog.getWindow()
								.getAttributes();
						lp.dimAmount = 0.5f;
						lp.width = 650;
						sharedialog.getWindow().setAttributes(lp);
						// This local panel shadows the field shareView, so the field still points
						// at the options menu panel.
						View shareView = sharedialog.getPanel();
						shareView.findViewById(R.id.cancel).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										sharedialog.dismiss();
									}
								});
						// 分享发现到微信
						shareView.findViewById(R.id.weixin).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										sharedialog.hide();
										sharedialog.dismiss();
										// Shares the dynamic as a web page: a fixed title and
										// text, the cover image in the L pattern, and a link that
										// ends in the dynamic's id.
										ShareParams sps = new ShareParams();
										sps.setTitle("星酷演艺APP");
										sps.setImageUrl("http://www.app-host.example/facade/"
												+ dyamic.getCoverImage(ImagePattern.Dynamic.L
														.getValue()));
										sps.setText("发现了一张美图");
										sps.setUrl("http://www.share-host.example/facade/resources/share_detail.html?id="
												+ dyamic.getId());
										sps.setShareType(Platform.SHARE_WEBPAGE);
										Platform weixin = ShareSDK
												.getPlatform(Wechat.NAME);
										// These callbacks do not touch views directly. Each one
										// posts a code to mHandler: 0 for an error, 1 for
										// completion and 2 for a cancel.
										weixin.setPlatformActionListener(new PlatformActionListener() {
											@Override
											public void onError(Platform plat,
													int i, Throwable throwable) {
												mHandler.sendEmptyMessage(0);
											}

											@Override
											public void onComplete(
													Platform plat, int i,
													HashMap<String, Object> hashMap) {
												mHandler.sendEmptyMessage(1);
											}

											@Override
											public void onCancel(
													Platform plat, int i) {
												mHandler.sendEmptyMessage(2);
											}
										});
										weixin.share(sps);
									}
								});
						// 分享发现到微信朋友圈
						shareView.findViewById(R.id.weixinqun)
								.setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												sharedialog.hide();
												sharedialog.dismiss();
												// Uses the same parameters as the share above; only
												// the platform, WechatMoments, is different.
												ShareParams sps = new ShareParams();
												sps.setTitle("星酷演艺APP");
												sps.setImageUrl("http://www.app-host.example/facade/"
														+ dyamic.getCoverImage(ImagePattern.Dynamic.L
																.getValue()));
												sps.setText("发现了一张美图");
												sps.setUrl("http://www.share-host.example/facade/resources/share_detail.html?id="
														+ dyamic.getId());
												sps.setShareType(Platform.SHARE_WEBPAGE);
												Platform weixinqun = ShareSDK
														.getPlatform(WechatMoments.NAME);
												weixinqun
														.setPlatformActionListener(new PlatformActionListener() {
															@Override
															public void onError(
																	Platform plat,
																	int i,
																	Throwable throwable) {
																mHandler.sendEmptyMessage(0);
															}

															@Override
															public void onComplete(
																	Platform plat,
																	int i,
																	HashMap<String, Object> hashMap) {
																mHandler.sendEmptyMessage(1);
															}

															@Override
															public void onCancel(
																	Platform plat,
																	int i) {
																mHandler.sendEmptyMessage(2);
															}
														});
												weixinqun.share(sps);
											}
										});
						// 分享到新浪
						shareView.findViewById(R.id.sina).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										sharedialog.hide();
										sharedialog.dismiss();
										// This platform gets no title, URL or share type. The link
										// is written into the text instead, after the fixed
										// caption.
										ShareParams sps = new ShareParams();
										sps.setText("星酷演艺APP 发现了一张美图 http://www.share-host.example/facade/resources/share_detail.html?id="
												+ dyamic.getId());
										sps.setImageUrl("http://www.app-host.example/facade/"
												+ dyamic.getCoverImage(ImagePattern.Dynamic.L
														.getValue()));
										Platform sina = ShareSDK
												.getPlatform(SinaWeibo.NAME);
										sina.setPlatformActionListener(new PlatformActionListener() {
											@Override
											public void onError(Platform plat,
													int i, Throwable throwable) {
												mHandler.sendEmptyMessage(0);
											}

											@Override
											public void onComplete(
													Platform plat, int i,
													HashMap<String, Object> hashMap) {
												mHandler.sendEmptyMessage(1);
											}

											@Override
											public void onCancel(
													Platform plat, int i) {
												mHandler.sendEmptyMessage(2);
											}
										});
										sina.share(sps);
									}
								});

					}
				});

				// Closes the menu and opens the report page in CoolWebActivity with the title
				// passed through the bundle.
				shareView.findViewById(R.id.report).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {

				
						dialog.dismiss();
						Bundle bundle = new Bundle();						
						// The query string carries the viewer id, the author id, the dynamic id
						// and the complaint type value for discover items.
						String url = "http://www.app-host.example/facade//resources/jubao.html?userId="
								+ app.getValidateUserId() + "&toUserId="
								+ dyamic.getUserId() + "&objectId="
								+ dyamic.getId() + "&ctype="+ComplaintType.DISCOVER.getValue();
						bundle.putString("url",url);
						bundle.putString("title", "举报");
						Intent intent = new Intent(DiscoverDetail.this,CoolWebActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				
				// This cancel row only closes the menu.
				shareView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener(){
					public void onClick(View view) {
						dialog.dismiss();
					}});
				
				return true;
			}});
	}
	
	//添加好友
	void addFriends(String userId){
		// Sends a friend request as a GET from the logged-in user to userId. The inherited
		// coolDialog stays up as a modal wait dialog until one of the two callbacks closes it.
		coolDialog = CoolDialog.show(this, "请稍候...", false, null);
		String url = "http://www.app-host.example/userweb/user/" + app.getValidateUserId() + "/"
				+ userId +"/applyFriend";
		StringRequest request = new StringRequest(Request.Method.GET ,url,
				new Listener<String>() {
					public void onResponse(String response) {
						// Any value other than "0" keeps the add-friend row hidden the next time
						// the menu opens.
						friendsStatus = " ";
						coolDialog.hide();
						coolDialog.dismiss();
					}
				}, new ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// Putting back "0" lets the user try the request again from the menu.
						friendsStatus = "0";
						Toast.makeText(DiscoverDetail.this, "请求失败，请重试", Toast.LENGTH_SHORT).show();
						coolDialog.hide();
						coolDialog.dismiss();
					}
				});
		addQueue(request);
	}
	
	/**
	 * Asks the server about the friendship between the viewer and the author. It is called only
	 * after the dynamic has loaded, because the URL needs the author id.
	 */
	public void initUserBotton(){
		//查看是否是好友
		String url = "http://www.app-host.example/userweb/user/"+app.getValidateUserId()+"/"+dyamic.getUser().getId()+"/queryFriendStatus";
		StringRequest request = new StringRequest(Request.Method.GET ,url,
				new Listener<String>() {
					public void onResponse(String response) {
						Type type = new TypeToken<Map<String, String>>() {
						}.getType();
						// The reply is parsed as a map of strings. The value stored under the key
						// "valuse" becomes friendsStatus, which the menu reads the next time it
						// opens.
						friendsStatus = (String) ((Map) GsonUtil.fromJson(response, type)).get("valuse");
					}
				}, new ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e("Msg", error.toString());
					}
				});
		addQueue(request);
	}

	/**
	 * The status bar's back action just finishes the activity.
	 */
	@AfterCreate
	private void setBackListener() {
		statusBar.setOnBackEvent(new OnBackEventListener() {
			
			@Override
			public boolean onBack(View v) {
				DiscoverDetail.this.finish();
				return true;
			}
		});
	}
	
	/**
	 * Loads the dynamic with a POST. bindData and initUserBotton run only after this reply
	 * arrives, so nothing tied to the dynamic works before then.
	 */
	@AfterCreate(step = 1)
	private void getDynamicInfo() {
		String url = "http://www.app-host.example/facade/queryDynamicById.do";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				if (json != null) {
					Type type = new TypeToken<Dynamic>() {
					}.getType();
					// Failures while parsing or binding are caught and logged here. The screen is
					// then left only partly filled.
					try {
						dyamic = (Dynamic) GsonUtil.fromJson(json, type);
						if(dyamic != null)
						bindData(dyamic);
					} catch (Throwable e) {
						Log.e("error", e.getMessage());
					}
				}
				//数据加载完毕之后
				if(dyamic != null)
					initUserBotton();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure shows a toast and leaves dyamic null, so none of the
				// dynamic-dependent handlers are attached.
				VolleyLog.e("Error: ", error.getMessage());
				Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The long extra falls back to 0 when it is missing and is sent as text; for
				// example, id 42 is sent as "42".
				params.put("id", "" + DiscoverDetail.this.getIntent().getLongExtra("dynamicId", 0)); // id
				// Whether a user is logged in is tested with getValidateUserId, but the id
				// actually sent comes from getSavedUserId.
				if (DiscoverDetail.this.getValidateUserId() != null) {
					params.put("userId", getSavedUserId());
				}
				return params;
			}
		};
		addQueue(request);
	}
	
	/**
	 * Attaches the send-button handler. bindData calls this, so the button does nothing until the
	 * dynamic has loaded.
	 */
	private void sendComment() {
		sendComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A user who is not logged in gets no request; checkLogin handles that case.
				if (checkLogin(ModularType.DISCOVER)) {
					final String commentText = DiscoverDetail.this.commentContent.getText().toString().trim();
					
					// The trimmed text must be 1 to 140 characters long. For example, three spaces
					// trim to length 0 and are rejected, and 141 characters are rejected too.
					if(commentText.length() == 0) {
						Toast.makeText(getApplicationContext(), "请输入评论内容后发送", Toast.LENGTH_SHORT).show();
						return;
					}else if(commentText.length() >140) {
						Toast.makeText(getApplicationContext(), "评论内容不多于140字", Toast.LENGTH_SHORT).show();
						return;
					}
					String url = "http://www.app-host.example/facade/addComment.do";
					// The input box is cleared before the request goes out. The typed text lives
					// on only in commentText, which both the request and the local copy use.
					commentContent.setText(null);
					StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							Type type = new TypeToken<Map<String,Object>>(){}.getType();
							Map<String,Object> map = (Map<String,Object>) GsonUtil.fromJson(result, type);
							// When "result" is true, the new comment is built locally from saved
							// preferences (icon, nickname and VIP flag) and the current time
							// rather than being fetched again. The new id comes back as a Double,
							// hence the cast and longValue.
							if((Boolean) map.get("result")) {
								Comment comment = new Comment();
								comment.setContent(commentText);
								comment.setUser(new User(getSavedUserId()));
								comment.getUser().setIcon(getKeyFromShare("icon"));
								comment.setCreatetime(DateFormatUtil.getCurrentDateTimeStr());
								comment.getUser().setNickName(getKeyFromShare("nickname"));
								comment.getUser().setIsVip(Boolean.valueOf(getKeyFromShare("isVip")));
								comment.setId(((Double)map.get("id")).longValue());
								// Adds one to the count text; for example, "4" becomes "5", and
								// "0" is handled on its own as "1".
								if(commentCount.getText().toString().equals("0")) {
									commentCount.setText("1");
								}else {
									commentCount.setText(""+(Integer.valueOf(commentCount.getText().toString())+1));
								}
								// A dynamic with no comments can have a null list, so a list is
								// created before the new comment is added.
								if(dyamic.getCommentList() == null) {
									dyamic.setCommentList(new ArrayList<Comment>());
								}
								dyamic.getCommentList().add(comment);
								// The first comment creates the adapter through showCommentList;
								// later comments only refresh it.
								if(adapter == null)
									showCommentList(dyamic.getCommentList());
								else
									adapter.notifyDataSetChanged();
								//隐藏软键盘
								View view = DiscoverDetail.this.getWindow().peekDecorView();
								if (view != null) {
									InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
								}
								// New comments go at the end of the list, so the view scrolls to
								// the bottom to show the one just added.
								scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
						}
					}) {
						@Override
						protected Map<String, String> getParams() {
							Map<String, String> params = new HashMap<>();
							// Type "0" is sent when adding a comment; deleteComment sends "2".
							params.put("toObjectId", "" + dyamic.getId());
							params.put("user.id", getValidateUserId());
							params.put("content",commentText);
							params.put("type", "0");
							// "toUser.id" is included only when a reply target has been chosen
							// from the comment list.
							if(toUserId != null)
								params.put("toUser.id", toUserId);
							return params;
						}
					};
					addQueue(request);
				}
			}
		});

	}

	/**
	 * Tapping the comment icon starts a fresh top-level comment. It clears any reply target,
	 * restores the default hint, and focuses the input box with the soft keyboard raised.
	 */
	@AfterCreate(step = 4)
	private void clickCommentIco() {
		commentIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 打开软键盘
				toUserId = null;
				commentContent.setHint(getResources().getString(R.string.detail_limit_size));
				commentContent.setFocusable(true);
				commentContent.requestFocus();
				InputMethodManager inputManager =(InputMethodManager)commentContent.getContext().getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(commentContent,0);
			}
		});
		
	}
	
	private void bindData(final Dynamic dynamic) {
		// showPhotos runs outside the try, so a failure there stops the rest of the binding and is
		// caught in getDynamicInfo. The later steps share one try, so an exception in any of them
		// skips every step after it.
		showPhotos(dynamic);
		if(dynamic.getDescription() == null || "".equals(dynamic.getDescription())){
			summary.setVisibility(View.GONE);
		}else summary.setText(dynamic.getDescription());
		// The gesture detector is created only for photo dynamics, which matches the check in
		// onTouchEvent.
		if(dynamic.getDynamicType() == DynamicType.PHOTO.getValue())
		setGestureDetector();
		try {
			showCreateUserInfo(dynamic);
			showProfessions(dynamic);
			showPraiseAndComentCount(dynamic);
			addPraiseAction(dynamic);
			// The praise avatars and the comment list are posted to a Handler, so they run after
			// the current message, once the other views are bound.
			new Handler().post(new Runnable() {	
				@Override
				public void run() {
					showPraiseUser(dynamic);
				}
			});
			new Handler().post(new Runnable() {	
				@Override
				public void run() {
					if(dynamic.getCommentList() != null  && !dynamic.getCommentList().isEmpty()) {
						showCommentList(dynamic.getCommentList());
					}
				}
			});
			// The send-comment handler is attached last, only once every earlier step has
			// succeeded.
			sendComment();
		} catch (Exception e) {
			Log.e("DiscoverDetail", "显示数据出错", e);
		}
	}

	/**
	 * Handles each toggle of the praise switch. It returns false, without a request, when the user
	 * is not logged in. Otherwise the switch is disabled until the request answers, so a second
	 * tap cannot send another request in the meantime.
	 */
	private void addPraiseAction(final Dynamic dynamic) {
		praiseBt.setOnChangeSelected(new OnChangeSelectedListener(){
	
			@Override
			public boolean change(View v) {
				boolean  flag = true;
				if(!DiscoverDetail.this.checkLogin(ModularType.DISCOVER))
					return false;
				DiscoverDetail.this.praiseBt.setEnabled(false);
				String url = "http://www.app-host.example/facade/addOrDeletePraiseToDynamic.do";
				addQueue(new StringRequest(Request.Method.POST , url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						DiscoverDetail.this.praiseBt.setEnabled(true);
						// The switch's selected state after the reply decides the direction. Not
						// selected means the praise was removed: the count drops by one, and the
						// avatar at the same index as the viewer's praiseList entry is removed.
						if(!DiscoverDetail.this.praiseBt.isSelected()) {
							// For example, "1" becomes "0" through the first branch, and "5"
							// becomes "4" through the second.
							if(Integer.valueOf(DiscoverDetail.this.praiseCount.getText().toString())-1 ==0) {
								DiscoverDetail.this.praiseCount.setText("0");
							}else {
								DiscoverDetail.this.praiseCount.setText(""+(Integer.valueOf(DiscoverDetail.this.praiseCount.getText().toString())-1));
							}
							
							for(int i = 0 ; i<dyamic.getPraiseList().size() ;i++) {
								Praise praise = dyamic.getPraiseList().get(i);
								if(getSavedUserId().equals(praise.getUser().getId())) {
									praiseIcons.removeViewAt(i);
									dyamic.getPraiseList().remove(i);
									return;
								}
							}
							return ;
						}
							// Selected means a new praise: it goes first in both praiseList and
							// the avatar row, so the two stay in the same order.
							Praise praise = new Praise(getSavedUserId(),dynamic.getId(),1);
							praise.getUser().setIcon(getKeyFromShare("icon"));
							dyamic.getPraiseList().add(0, praise);
							praiseIcons.addView(getPraiseView(praise),0);
							String count = praiseCount.getText().toString();
							if(count.equals("0")) {
								praiseCount.setText("1");
							}else {
								praiseCount.setText(""+(Integer.valueOf(count)+1));
							}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						DiscoverDetail.this.praiseBt.setEnabled(true);
					}
				}) {
						@Override
						protected Map<String, String> getParams() {
							Map<String, String> params = new HashMap<>();
							params.put("dynamicId" , ""+dynamic.getId());
							params.put("userId", getSavedUserId());
							return params;
						}
					}
				);
				// flag is never changed, so a tap by a logged-in user always returns true.
				return flag;
			}
			
		});
	}

	/**
	 * Shows the author's avatar in the M size and a VIP badge when getIsVip is true, with null
	 * treated as false. A tap on the avatar opens the author's space. The nickname is shown, and
	 * the praise switch takes the dynamic's isPraise state.
	 */
	private void showCreateUserInfo(final Dynamic dynamic) {
		getBitmapUtils().display(icon , "http://www.app-host.example/facade/" + dynamic.getUser().getIconUrl(ImagePattern.Icon.M.getValue()));
		icon.setVip(dynamic.getUser().getIsVip() != null && dynamic.getUser().getIsVip());
		icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Intent intent = new Intent();
						intent.putExtra("userId", dynamic.getUserId());
						intent.setClass(DiscoverDetail.this, OtherSpaceActivity.class);
						startActivity(intent);
					} catch (Exception e) {
						Log.e("DiscoverAdapter", "启动他人空间出错 ", e);
					}
				}
			});
		nickname.setText(dynamic.getUser().getNickName());
		praiseBt.setSelectedStatus(dynamic.isPraise());
	}

	private void showProfessions(Dynamic dynamic) {
		// The row is cleared first, so calling this again does not duplicate tags. Each profession
		// then gets a CoolProfession view, using the same dimension for its right and top margins.
		professionList.removeAllViews();
		Context context = getApplicationContext();
		for(Profession profession :dynamic.getUser().getMyProfessions()) {
			CoolProfession view = new CoolProfession(context,profession.getName(),0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.profession_internal_padding);
			lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.profession_internal_padding);
			professionList.addView(view,lp);
		}
		
	}

	/**
	 * The counts come from the dynamic's statistics object, and the formatted creation time is
	 * shown alongside them.
	 */
	private void showPraiseAndComentCount(Dynamic dynamic) {
		int pCount = dynamic.getDynamicStatistics().getPraiseNum();
		int mCount = dynamic.getDynamicStatistics().getCommentNum();
		createTime.setText(DateFormatUtil.dateFormat(dynamic.getCreatetime()));
		praiseCount.setText(pCount+"");
		commentCount.setText(mCount+"");
	}

	private void showPraiseUser(Dynamic dynamic) {
		try {
			for (Praise praise:dynamic.getPraiseList()){
				// Praises without a user get no avatar.
				if(praise.getUser() == null)
					continue;//为空的话不加载头像
				praiseIcons.addView(getPraiseView(praise));
			}
		} catch (Exception e) {
			Log.e("DiscoverAdapter", "启动他人空间出错 ", e);
		}
	}
	
	private LinearLayout getPraiseView(final Praise praise) {
		// The avatar is inflated with praiseIcons as parent only for its layout params (attach is
		// false), so the caller chooses where it goes. Tapping it opens that user's space.
		LinearLayout praiseIcon = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.cool_discover_praise_icon, praiseIcons,false);
		RoundImageView roundIcon = (RoundImageView) praiseIcon.findViewById(R.id.publiUserIcon);
		getBitmapUtils().display(roundIcon ,"http://www.app-host.example/facade/" + praise.getUser().getIconUrl(ImagePattern.Icon.M.getValue()));
		roundIcon.setVip(praise.getUser().getIsVip() != null && praise.getUser().getIsVip());
		praiseIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent();
					intent.putExtra("userId", praise.getUser().getId());
					intent.setClass(DiscoverDetail.this, OtherSpaceActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					Log.e("DiscoverAdapter", "启动他人空间出错 ", e);
				}
			}
		});
		return praiseIcon;
	}
	//显示 照片或者视频
	private void showPhotos(final Dynamic dynamic) {
		// Video dynamics hide the photo area and start playing at once; every other type is shown
		// as photos.
		if(dynamic.getDynamicType() == DynamicType.VIDEO.getValue()) {
			photosParent.setVisibility(View.GONE);
			videoParent.setVisibility(View.VISIBLE);
			Uri uri = Uri.parse("http://www.app-host.example/facade/" + dynamic.getVideoUri()); 
			discoverVideo.setVideoURI(uri); 
			ViewGroup.LayoutParams layoutParams = discoverVideo.getLayoutParams();
			BitmapSize screenSize = BitmapCommonUtils.getScreenSize(getApplicationContext());
			// Scales the height so the video fills the screen width and keeps its aspect ratio.
			// For example, a 1080-wide screen and a 540x300 dynamic give a scale of 2.0 and a
			// height of 600.
			float scale = (screenSize.getWidth()+0f)/(dynamic.getWidth()+0f);
			layoutParams.height = (int)(dynamic.getHeight()*scale);
			discoverVideo.requestFocus(); 
			discoverVideo.start(); 		
			replayBt.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					replayBt.setVisibility(View.GONE);
					discoverVideo.requestFocus(); 
					discoverVideo.start(); 		
				}});
			discoverVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					replayBt.setVisibility(View.VISIBLE);
				}});
		}else {
			videoParent.setVisibility(View.GONE);
			photosParent.setVisibility(View.VISIBLE);
			// Adds one index dot per photo in photoList, with 5-pixel margins on both sides.
			for(int i=0;i<dynamic.getPhotoList().size();i++)
	        {
	            ImageView imageview = new ImageView(this);//创建一个ImageView
	            //设置布局 显示的大小
	            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            layoutParams.leftMargin = 5;
	            layoutParams.rightMargin = 5;
	            indexGroup.addView(imageview, layoutParams);
	        }
	        //默认选中第一项
	        setPagerBackground(0);
			try {
				// Only the cover image is shown here; the full set of photos opens in
				// ViewDynamicActivity.
				getBitmapUtils().display(photos ,"http://www.app-host.example/facade/" + dynamic.getCoverImage(ImagePattern.Dynamic.L.getValue())); 
				photos.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						// performClick is called for every touch event. ACTION_UP opens the viewer
						// with the whole dynamic serialized under "dynamic", and returning true
						// consumes the gesture.
						view.performClick();
						switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							Intent intent = new Intent();
							intent.setClass(DiscoverDetail.this, ViewDynamicActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("dynamic", dynamic);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							
							break;
						default:
							break;
						}
						return true;
					}});
			} catch (Exception e) {
				Log.e("error", "图片加载出错",e);
			}
		}
	}

	/**
	 * 设置当前页码
	 * @param position
	 */
	private void setPagerBackground(int position) {
		// 把按钮都设置为 没有选中
        for (int i =0; i < indexGroup.getChildCount(); i++)
        {
            // Every dot is repainted on each call, so only the dot at position is white. A
            // position outside the range leaves them all black.
            View view = indexGroup.getChildAt(i);
            if (position == i)
                    view.setBackgroundResource(R.drawable.cool_dot_white );//选中
            else
                    view.setBackgroundResource(R.drawable.cool_dot_black);
        }
	}

	

	private void showCommentList(List<Comment> comments) {
		// An empty list changes nothing. The adapter is created once and reused, but it and the
		// item listener are set again on every call.
		if(!comments.isEmpty()) {
			if(adapter == null) adapter = new CommentAdapter(comments, getApplicationContext());
			
			commentList.setAdapter(adapter);
			//评论滚动视图的点击事件
			commentList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						final int position, long id) {
					final Comment comment = (Comment) commentList.getItemAtPosition(position);
					// Tapping your own comment asks whether to delete it. Tapping anyone else's
					// comment prepares a reply addressed to its author.
					if (getSavedUserId() != null && getSavedUserId().equals(comment.getUser().getId())) {
						dialog = new CoolDialog(DiscoverDetail.this, R.style.Custom_Progress);
						dialog.show(R.layout.cool_discover_comment_choose);
						View panel = dialog.getPanel();
						Button nobt,yesbt;
						yesbt = (Button)panel.findViewById(R.id.detail_yes);
						yesbt.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								//删除评论 评论的id ，评论的动态的id ，评论列表的位置position
								deleteComment(comment.getId(), dyamic.getId(), position);
								dialog.hide();
							}
						});
						nobt = (Button)panel.findViewById(R.id.detail_no);
						nobt.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.hide();
							}
						});
					}else {
						// 打开软键盘
						commentContent.setText(null);
						// Stores the reply target and shows "@" plus the author's nickname as the
						// hint. The input text is cleared first.
						toUserId = comment.getUser().getId();
						commentContent.setHint("@"+comment.getUser().getNickName());
						commentContent.setFocusable(true);
						commentContent.requestFocus();
						InputMethodManager inputManager =(InputMethodManager)commentContent.getContext().getSystemService(INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(commentContent,0);
					}
				}
			});
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only photo dynamics pass touches to the gesture detector. In every other case, including
		// before the load finishes, the event is reported as consumed.
		if(dyamic != null && dyamic.getDynamicType() == DynamicType.PHOTO.getValue())
			return mGestureDetector.onTouchEvent(event);
		return true;
	}
	
	/**
	 * Deletes a comment with a POST. Success is judged only by the reply containing "true"
	 * anywhere. The count then drops by one (for example, "3" becomes "2"), the entry at position
	 * is removed, and the adapter refreshes.
	 */
	private void deleteComment(long commentId, long dynamicId, final int position) {
		String url = "http://www.app-host.example/facade/deleteCommentById.do";
        addQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
        			public void onResponse(String result) {
        				if (result.indexOf("true") != -1){
							commentCount.setText(""+(Integer.valueOf(commentCount.getText().toString())-1));
        					dyamic.getCommentList().remove(position);
							adapter.notifyDataSetChanged();
        				}
        			}
        		}, new Response.ErrorListener() {
        			public void onErrorResponse(VolleyError arg0) {
        				Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT)
        					.show();
        			}
        		}) {
        	protected Map<String, String> getParams() {
        		Map<String, String> params = new HashMap<String, String>();
        		params.put("id", ""+commentId);
        		params.put("type", "2");
        		params.put("toObjectId", ""+dynamicId);
        		params.put("user.id",getSavedUserId());
        		return params;
        	}});
        
	}
	
	
	/**
	 * Only onFling acts: a right-to-left swipe opens ViewDynamicActivity with the current dynamic.
	 * For example, going down at x=400 and up at x=250 at 900 px/s gives 150 > 80 and 900 > 200,
	 * so the viewer opens. A left-to-right swipe gives a negative difference and never opens it.
	 */
	private void setGestureDetector() {
		GestureDetector.OnGestureListener onGestureListener = new android.view.GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
			/*e1- 第1个ACTION_DOWN MotionEvent 
			 *  
			 *e2- 结束滑动的ACTION_UP MotionEvent
			 * 
			 *velocityX- X轴上的移动速度
			 * 
			 *velocityY- Y轴上的移动速度
			 * */
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					Intent intent = new Intent();
					intent.setClass(DiscoverDetail.this, ViewDynamicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("dynamic", dyamic);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		};
		mGestureDetector = new GestureDetector(this, onGestureListener);
	}
	//分享回发
	Handler mHandler = new Handler() {  
        // Created with the activity on its thread, so dispatchMessage runs there. It lets the base
        // class dispatch first, then shows a toast for code 0 (failure), 1 (success) or 2
        // (cancel); any other code is ignored.
        @Override
        public void dispatchMessage(Message msg) {  
        super.dispatchMessage(msg);
        switch (msg.what) {  
        case 0:  
            // 失败  
            Toast.makeText(DiscoverDetail.this,"分享失败",
				Toast.LENGTH_SHORT).show();
            break;  
  
        case 1:  
            // 成功
            Toast.makeText(DiscoverDetail.this,"分享成功",
				Toast.LENGTH_SHORT).show();
            break;  
  
        case 2:  
            // 取消  
            Toast.makeText(DiscoverDetail.this,"分享取消",
				Toast.LENGTH_SHORT).show();
            break;  
        default:
            break;
        }  
        }  
	};  
}
