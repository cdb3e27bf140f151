/*
 * Shows the signed-in user's own space: a header with icon, nickname, profession tags, signature
 * and a blurred backdrop, a four-column photo album, and a pageable list of the user's traces,
 * plus buttons that open settings, profile editing, the circle screen, trace posting and VIP
 * application. Cached data from ContactDB and PhotoDB is drawn first, then replaced by server
 * replies fetched through Volley requests passed to addQueue, and those replies are written back
 * to the same tables. The trace list is one shared LinkedList read by TraceAdepter and paged by
 * buttomTime. Child screens are opened through the parent activity with request code 5, and
 * outside code asks for reloads through updateView. A tip-count badge is driven both by a
 * broadcast with action FLG and by the static mHandler.
 */
package com.pelvelio.coolstart.myspace;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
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
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.Photo;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolGridView;
import com.pelvelio.coolstart.compment.CoolListView;
import com.pelvelio.coolstart.compment.CoolProfession;
import com.pelvelio.coolstart.compment.FastBlur;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.sqlite.ContactDB;
import com.pelvelio.coolstart.sqlite.PhotoDB;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @introduction : 我的空间
 */
public class IActivity extends CoolBaseActivity {
	
	/**
	 * Both tables are opened in showLocalInfo and closed in onDestroy; every DB call in between
	 * assumes they are open.
	 */
	private ContactDB contactDB;
	private PhotoDB photoDB;
	@ViewById(R.id.nickname)
	private TextView nickname;
	@ViewById(R.id.space_icon)
	private RoundImageView icon;
	@ViewById(R.id.professions)
	private LinearLayout professions;
	@ViewById(R.id.signatures)
	private TextView signatures;
	@ViewById(R.id.my_photos)
	private CoolGridView gridView;
	/**
	 * Holds the cached album first, then the server list; the whole list is handed to
	 * ViewPictureActivity when a photo is tapped.
	 */
	private List<Photo> photos;
	private AlbumPhotoAdapter albumaAapter;
	@ViewById(R.id.pushscroll)
	private PullToRefreshScrollView pushscroll;
	/**
	 * Null until ContactDB or the server supplies it; the click handlers and initUserInfo
	 * dereference or pass it without checking.
	 */
	private User user;
	/**
	 * Reset to null by UPDATEPROFILE so the next icon tap builds a new dialog with the new icon.
	 */
	private CoolDialog dialog;//为了点击一次不用都加载
	private LinkedList<Map<String, Object>> traces = new LinkedList<Map<String, Object>>();// 动态列表
	private TraceAdepter traceAdapter;// 动态适配器
	@ViewById(R.id.space_trace_absent)
	private TextView traceAdsent;//没有动态
	/**
	 * Sent as endTime with every trace request; set to the current time before a fresh load and
	 * then to the createTime of the last entry loaded.
	 */
	private String buttomTime;// 底部消息刷新的时间点
	@ViewById(R.id.mytrace_tab)
	private Button myTrace;
	@ViewById(R.id.mycircle_tab)
	private LinearLayout myCircle;
	@ViewById(R.id.iheader)
	private RelativeLayout header;
	@ViewById(R.id.mytrace)
	private CoolListView listView;
	@ViewById(R.id.myspace_addtrace)
	private ImageButton addTrace;
	/**
	 * Static so the static mHandler can read it; assigned in showLocalInfo.
	 */
	private static App app;
	@ViewById(R.id.applyVipBt)
	private Button applyVipBt;//会员申请按钮
	/**
	 * Flags passed to updateView to choose which part of the screen to reload.
	 */
	public static final int UPDATEPROFILE = 1;
	public static final int UPDATEPHOTOS = 2;
	public static final int UPDATETRACES = 3;
	public static final int UPDATETIPNUM = 4;
	public static final int UPDATEVIPSTATUS = 5;
	/**
	 * Broadcast action that TipNumBroadcastReceiver is registered for.
	 */
	public static String FLG = "com.pelvelio.coolstart.myspace.TIP_NUM";
	@ViewById(R.id.settings)
	private ImageView settings;
	@ViewById(R.id.tip_num)
	private static TextView tipNum;
	private TipNumBroadcastReceiver tipNumBroadcastReceiver;
	
	
	/**
	 * Running this sends an empty message to mHandler, which redraws the badge from the app's
	 * notice count.
	 */
	public static Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			mHandler.sendMessage(mHandler.obtainMessage());
		}
	};
	
	private static Handler mHandler = new Handler(){
		// Shows the count when it is above 0 (a count of 3 shows "3"), otherwise hides the badge
		// but keeps its space with INVISIBLE.
		public void handleMessage(android.os.Message msg) {
			if(tipNum!=null){
				if(app.getDynamicNoticeCountShow()>0){
					tipNum.setVisibility(View.VISIBLE);
					tipNum.setText(String.valueOf(app.getDynamicNoticeCountShow()));
				}else {
					tipNum.setVisibility(View.INVISIBLE);
				}
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Adds nothing to Handler; updateView posts through it so the reload runs later from the
	 * handler's message queue instead of inside the caller.
	 */
	private static Handler updateHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before ViewUtils.inject because the @ViewById ids name views in
		// cool_i_activity.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_i_activity);
		ViewUtils.inject(this);
	}
	
	private TraceAdepter.OnDeleteDyanimcListener deleteListener;
	@AfterCreate
	private void setDeleteDynamicListener() {
		deleteListener = new TraceAdepter.OnDeleteDyanimcListener() {
			
			@Override
			public void refresh() {
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						getMyphotos();	
					}},1000);
			}
			
		};
	}
	
	@AfterCreate
	private void showLocalInfo(){
		// app is assigned here and read by almost every other method and by mHandler. An
		// SQLException from open is only printed, and the queries below still run.
		app=(App)getApplication();
		contactDB = new ContactDB(this);
		photoDB = new PhotoDB(this);
		try {
			contactDB.open();
			photoDB.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		user = contactDB.findUserById(app.getValidateUserId());
		if (user != null) {
			initUserInfo();
		}
		// The user comes from app.getValidateUserId while photos are keyed by getSavedUserId. An
		// adapter is built only when cached photos exist, so an empty cache leaves the grid blank
		// until getMyphotos answers.
		photos = photoDB.findPhotoByUserId(getSavedUserId());
		if (photos != null && !photos.isEmpty()) {
			albumaAapter = new AlbumPhotoAdapter(getApplicationContext(),
					caculatePhotoWidth(), photos, getSavedUserId());
			gridView.setAdapter(albumaAapter);
		}
	}
	
	@AfterCreate
	public void initSetting(){
		settings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(IActivity.this, SettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				intent.putExtras(bundle);
				// Every child screen here is started through getParent with request code 5, so
				// results come back to the parent activity, not to this one.
				getParent().startActivityForResult(intent, 5);
			}
		});
	}
	
	/**
	 * 申请会员
	 */
	private void applyVip() {
		// Asks the server for the VIP status of a user who is not yet VIP. Code 0 switches the
		// button to the auditing drawable and label; code 2 only reveals the button with its
		// layout label; any other code leaves the button as it was. Both handled codes open
		// ApplyVip with the code as the "status" extra.
		String url = "http://www.coolstart.example/facade/" + user.getId() + "/findVipStatus" ;
	
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String rst) {
						// A body that is not a plain integer makes parseInt throw inside this
						// listener. The value is final so the click listeners below can capture
						// it.
						final int resultCode=Integer.parseInt(rst);
						switch (resultCode) {
						case 0:
							applyVipBt.setVisibility(View.VISIBLE);
							applyVipBt.setText("会员审核中");
							applyVipBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.vip_auditing));
							applyVipBt.setOnClickListener(null);
							applyVipBt.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("status", resultCode);
									intent.setClass(getApplicationContext(),
											ApplyVip.class);
									getParent().startActivityForResult(intent, 5);
								}
							});
							break;
						case 2:
							applyVipBt.setVisibility(View.VISIBLE);
							applyVipBt.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("status", resultCode);
									intent.setClass(getApplicationContext(),
											ApplyVip.class);
									getParent().startActivityForResult(intent, 5);
								}
							});
							break;
						default: break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT)
								.show();
					}
				});
		addQueue(request);
	
	  }
	
	/**
	 * 获取用户基本信息
	 */
	@AfterCreate(step = 1)
	private void setUserInfo() {
		// The reply replaces user, is cached in ContactDB with "0", puts isVip into shared
		// preferences and is set on app. user must be assigned before initUserInfo and
		// checkProfession, which both dereference it.
		String url = "http://www.coolstart.example/userweb/user/" + getSavedUserId()
				+ "/getInfo";
		addQueue(new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String rst) {
						Type type=new TypeToken<User>() {}.getType();
						user = (User) GsonUtil.fromJson(rst, type);
						contactDB.insertContact(user, "0");
						Map<String,String> userInfo = new HashMap<String,String>();
						userInfo.put("isVip", user.getIsVip()+"");
						saveAsShare(userInfo);
						app.setUser(user);
						initUserInfo();
						checkProfession();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT).show();
					}
				}));
	}
    
    /**
	 * 相册
	 */
	@AfterCreate(step = 2)
	public void getMyphotos() {
		// Public because deleteListener and updateView call it again. The grid gets a new adapter
		// first; then the user's cached rows are deleted and the new list inserted, so the cache
		// mirrors the last server reply.
		String url = "http://www.coolstart.example/facade/" + getSavedUserId()
				+ "/queryDynamicPhotoByUserId.do";
		addQueue(new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String rst) {
						Type type=new TypeToken<List<Photo>>() {}.getType();
						photos = (List<Photo>) GsonUtil.fromJson(rst, type);
						albumaAapter = new AlbumPhotoAdapter(getApplicationContext(),
								caculatePhotoWidth(), photos, getSavedUserId());
						gridView.setAdapter(albumaAapter);
						photoDB.deletedAllPhoto(getSavedUserId());
						photoDB.insertPhoto(photos, getSavedUserId());
					}}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT)
								.show();
					}
				}));
	}
    
    /**
	 * 计算图片宽，展示4列图片
	 * 
	 * @return
	 */
	private int caculatePhotoWidth() {
		// Four columns share the width minus five margins, two at the edges and three between.
		// With 1080 px and a 12 px margin: (1080 - 60) / 4 = 255; integer division drops any
		// remainder.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (dm.widthPixels - getResources().getDimensionPixelOffset(R.dimen.trace_image_margin_photos) * 5) / 4;
	}
    
    /**
	 * 初始化Tilte bar
	 */
	@AfterCreate(step = 4)
	private void initTraceBar() {
		// The icon dialog is built on the first tap and reused afterwards. Dismissing restores
		// window alpha to 1, and tapping the image calls hide so the same dialog can be shown
		// again. user must be loaded before the first tap.
		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (dialog == null) {
					dialog = new CoolDialog(IActivity.this,
							R.style.Dialog_Fullscreen);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.alpha = 1f;
							getWindow().setAttributes(lp);
						}
					});
					// 去掉Dialog标题栏
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					ImageView image = new ImageView(getApplicationContext());
					getBitmapUtils().display(
							image,
							"http://www.coolstart.example/facade/"
									+ user.getIconUrl(ImagePattern.Icon.L.getValue()));
					image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
							Gravity.CENTER);
					lp.width = ActionBar.LayoutParams.MATCH_PARENT;
					lp.height = ActionBar.LayoutParams.MATCH_PARENT;
					image.setLayoutParams(lp);
					image.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.hide();
						}
					});
					dialog.addContentView(image, lp);
					dialog.show();
				} else {
					dialog.show();
				}
			}
		});
		myTrace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IActivity.this, MyProfileActivity.class);
				intent.putExtra("user", user);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getParent().startActivityForResult(intent, 5);
			}
		});
		myCircle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IActivity.this, MyCircleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				intent.putExtras(bundle);
				getParent().startActivityForResult(intent, 5);
			}
		});
	}
	
	/**
	 * 设置头像背景
	 */
	private void setHeadBackGround(Bitmap iconBitmap) {
		// Scales the icon so its width matches the screen, mirrors it with the negative x scale,
		// keeps only the top iactivity_i_background pixels and blurs that strip with
		// FastBlur.doBlur(…, 20, true). A 200 px icon on a 1080 px screen gets scale 5.4 and
		// becomes 1080×1080. If the crop height exceeds the scaled height, createBitmap throws
		// IllegalArgumentException.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Matrix matrix = new Matrix();
		float scale = dm.widthPixels/ (iconBitmap.getWidth() + 0f);
		matrix.postScale(-scale, scale);
		Bitmap newMap = Bitmap.createBitmap(iconBitmap, 0, 0,
				iconBitmap.getWidth(), iconBitmap.getHeight(), matrix, true);
		Bitmap newBlurBmp = FastBlur.doBlur(
				Bitmap.createBitmap(newMap, 0, 0, newMap.getWidth(), getResources().getDimensionPixelOffset(R.dimen.iactivity_i_background)), 20,
				true);
		header.setBackgroundDrawable(new BitmapDrawable(newBlurBmp));
	}
	
	/**
	 * 获取个人动态信息
	 */
	@AfterCreate(step = 5)
	private void initMyTrace() {
		// With PULL_FROM_END only a pull at the bottom fires, and each pull loads more with
		// direction 1. The first request uses the current time as endTime.
		pushscroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pushscroll
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						getMyTraceFromServer(1);
					}

				});
		buttomTime = DateFormatUtil.getCurrentDateTimeStr();
		getMyTraceFromServer(1);
	}
    
    /**
	 * 从服务器获取动态信息
	 * 
	 * @param direction
	 *            0:刷新，取出数据插入到列表顶端
	 *            1:读取更多，取出数据插入到列表尾端
	 */
	private void getMyTraceFromServer(final int direction) {
		// direction is 0 or 1 and pageSize is fixed at 10. Any non-empty reply goes into the
		// shared traces list, the pull indicator is always stopped, and buttomTime advances to the
		// last entry.
		String url = "http://www.coolstart.example/facade/findMyTrace";
		addQueue(new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String rst) {
						Type type = new TypeToken<List<Map<String, Object>>>() {
						}.getType();
						List<Map<String, Object>> rst_datas = (List<Map<String, Object>>) GsonUtil
								.fromJson(rst, type);
						// On an empty list the reply is appended whole whatever the direction,
						// which is why updateView clears traces before reloading.
						if (traces == null || traces.isEmpty()) {
							if (traces == null)
								traces = new LinkedList<Map<String, Object>>();
							traces.addAll(rst_datas);
						} else {
							if (1 == direction) {
								for (Map<String, Object> map : rst_datas) {
									traces.addLast(map);
								}
							} else {
								// 顺序插入
								for (int i = rst_datas.size() - 1; i >= 0; i--) {
									traces.addFirst(rst_datas.get(i));
								}
							}
						}
						if (traceAdapter == null) {
							// The adapter wraps the traces object itself, so later edits show up
							// on notifyDataSetChanged without building a new adapter.
							traceAdapter = new TraceAdepter(
									getApplicationContext(), traces, true,IActivity.this);
								traceAdapter.setDeleteDyamicListener(deleteListener);
							listView.setAdapter(traceAdapter);
						} else {
							if (rst_datas.size() > 0) {
								traceAdapter.notifyDataSetChanged();
							}
						}
						if (traces.size() > 0)
							traceAdsent.setVisibility(View.GONE);
						if (!(traces.isEmpty()) && (traces.getLast() != null)) {
							// The next "load more" asks for entries before this createTime; an
							// entry without createTime would throw here.
							buttomTime = traces.getLast().get("createTime")
									.toString();
						}
						pushscroll.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT)
								.show();
						// Also called on failure, so the pull indicator never stays spinning.
						pushscroll.onRefreshComplete();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", getSavedUserId());
				params.put("endTime", buttomTime);
				params.put("direction", "" + direction);
				params.put("pageSize", "10");
				return params;
			}
		});
	}
	
	/**
	 * 添加动态按钮初始化
	 */
	@AfterCreate(step = 6)
	private void addTraceButton() {
		// performClick runs on every touch event, and returning true consumes them all.
		// AddTraceActivity opens only on ACTION_UP.
		addTrace.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					intent.putExtras(bundle);
					intent.setClass(IActivity.this, AddTraceActivity.class);
					getParent().startActivityForResult(intent, 5);
					break;
				}
				return true;
			}
		});
	}
	
	/**
	 * 单击相册图片查看图片
	 */
	@AfterCreate(step = 7)
	private void viewPicture() {
		// Opens the viewer with the whole album and the tapped position as "index". It uses this
		// activity's startActivity, so no result comes back.
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Photo photo = (Photo) parent.getItemAtPosition(position);
				if (photos.size() > 0 && photo != null) {
					Dynamic dynamic = new Dynamic();
					dynamic.setPhotoList(photos);
					dynamic.setUser(user);
					Intent intent = new Intent();
					intent.setClass(IActivity.this, ViewPictureActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("dynamic", dynamic);
					bundle.putInt("index", position);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	
	@AfterCreate
	private void registBroadCast(){
		// The receiver lives until onDestroy, which unregisters it.
		tipNumBroadcastReceiver = new TipNumBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FLG);
		registerReceiver(tipNumBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// The null checks cover a destroy that happens before setup created these objects.
		if(contactDB!=null)
		contactDB.close();
		if(photoDB!=null)
		photoDB.close();
		if(tipNumBroadcastReceiver!=null)
		unregisterReceiver(tipNumBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 初始化我的头信息
	 */
	public void initUserInfo() {
		// Requires a non-null user. A VIP gets the VIP mark on the icon; anyone else triggers
		// applyVip.
		String mImageUrl="http://www.coolstart.example/facade/"+ user.getIconUrl(ImagePattern.Icon.M.getValue());
		getBitmapUtils().display(icon,mImageUrl);
		if(user.getIsVip() != null && user.getIsVip() == true){
			icon.setVip(true);
		}else {
			applyVip();
		}
		nickname.setText(user.getNickName());
		// Old tags are cleared first so repeated calls after profile updates do not duplicate
		// them.
		professions.removeAllViews();
		if (user.getMyProfessions() != null) {
			for (Profession profession : user.getMyProfessions()) {
				CoolProfession professionView = new CoolProfession(
						getApplicationContext(), profession.getName(),
						1);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = getResources().getDimensionPixelSize(
						R.dimen.profession_internal_padding);
				professionView.setLayoutParams(lp);
				professions.addView(professionView);
			}
		}
		signatures.setText(user.getSignature());
		//初始化头像背景
		app.getImageLoader().loadImage(mImageUrl, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap iconBitmap) {
				setHeadBackGround(iconBitmap);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	
	/**
	 * Static, and non-null while a prompt is open, so repeated checks never stack dialogs; both
	 * buttons set it back to null.
	 */
	private static CoolDialog showPrompt = null;
	/**
	 * 检验职业标签是否填写
	 */
	private void checkProfession(){
		// Prompts a signed-in user whose profession list is null or empty or whose cityId is null
		// or 0. OK opens MyProfileActivity the same way the trace tab does.
		if (app.getValidateUserId() != null) {
			if (user.getMyProfessions() == null
					|| user.getMyProfessions().isEmpty()
					|| user.getCityId() == null || user.getCityId() == 0) {
				if (showPrompt == null) {
					showPrompt = CoolDialog.showPrompt(this, false,
							"温馨提示", "请填写职业标签及所在城市",
							"取消", "确定");
					View view = showPrompt.getPanel();
					view.findViewById(R.id.prompt_cancel).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View view) {
									showPrompt.dismiss();
									showPrompt = null;
								}
							});
					view.findViewById(R.id.prompt_ok).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									showPrompt.dismiss();
									showPrompt = null;
									Intent intent = new Intent();
									intent.setClass(IActivity.this,
											MyProfileActivity.class);
									intent.putExtra("user", user);
									intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
											| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
									getParent().startActivityForResult(intent,
											5);
								}
							});
				}
			}
		}
	}

	/**
	 * UPDATEPROFILE deletes the user's ticket rows, drops the cached icon dialog and re-fetches
	 * the user. UPDATEPHOTOS also clears the photo cache and reloads both album and traces.
	 * UPDATETRACES reloads traces only, and UPDATEVIPSTATUS re-queries VIP status. Clearing traces
	 * and notifying first empties the list on screen, and the reload then starts from the current
	 * time.
	 */
	public void updateView(final int flag) {
		updateHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				switch (flag) {
				case UPDATEPROFILE:
					contactDB.deleteTicketByUserId(user.getId());
					if(dialog !=null)
						dialog = null;
					setUserInfo();
					break;
				case UPDATEPHOTOS:
					traces.clear();
					if (traceAdapter != null)
						traceAdapter.notifyDataSetChanged();
					photoDB.deletedAllPhoto(getSavedUserId());
					getMyphotos();
					buttomTime = DateFormatUtil.getCurrentDateTimeStr();
					getMyTraceFromServer(1);
					break;
				case UPDATETRACES:
					traces.clear();
					if (traceAdapter != null)
						traceAdapter.notifyDataSetChanged();
					buttomTime = DateFormatUtil.getCurrentDateTimeStr();
					getMyTraceFromServer(1);
					break;
				case UPDATEVIPSTATUS:
					applyVip();
					break;
				default:
					break;
				}
				
			}
		});
	}
	private class TipNumBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// A missing "num" counts as 0. Unlike mHandler, a zero count hides the badge with
			// GONE, which also frees its layout space.
			int num = intent.getIntExtra("num", 0);
			if (num > 0) {
				tipNum.setVisibility(View.VISIBLE);
				tipNum.setText(num + "");
			} else {
				tipNum.setVisibility(View.GONE);
			}
		}
		
	}
}
