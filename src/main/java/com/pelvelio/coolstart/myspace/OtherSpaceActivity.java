/*
 * Shows another user's profile space: avatar, nickname, profession tags, signature, a photo grid
 * and a list of that user's traces that loads more when pulled up. Cached user and photo rows from
 * local SQLite are shown first, then Volley requests fetch fresh data from the server, redraw the
 * views and rewrite the cache. The @AfterCreate methods share the user, photos, traces and
 * database fields, and are reached through ViewUtils.inject after the layout is set. Opening one's
 * own id skips all of this and jumps to the main pager instead.
 */
package com.pelvelio.coolstart.myspace;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.MainViewPageActivity;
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
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.sqlite.ContactDB;
import com.pelvelio.coolstart.sqlite.PhotoDB;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.RongIM;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OtherSpaceActivity extends CoolBaseActivity {

	/**
	 * Full-screen avatar viewer, built on the first avatar tap and then reused by showing and
	 * hiding it.
	 */
	private CoolDialog dialog;

	@ViewById(R.id.sendmessage)
	private Button sendmessage;

	@ViewById(R.id.my_photos)
	private CoolGridView gridView;

	@ViewById(R.id.iheader)
	private RelativeLayout header;

	@ViewById(R.id.space_icon)
	private RoundImageView icon;

	@ViewById(R.id.nickname)
	private TextView nickname;

	@ViewById(R.id.professions)
	private LinearLayout professions;

	@ViewById(R.id.signatures)
	private TextView signatures;

	@ViewById(R.id.viewprofile)
	private Button viewprofile;

	@ViewById(R.id.pushscroll)
	private PullToRefreshScrollView pushscroll;

	@ViewById(R.id.mytrace)
	private CoolListView listView;
	/**
	 * 动态列表
	 */
	private LinkedList<Map<String, Object>> traces;

	@ViewById(R.id.return_back)
	private ImageButton returnBack;

	/** 用戶信息更新 **/
	public final static int UPDATEPROFILE = 1;

	/** 照片更新 **/
	public final static int UPDATEPHOTOS = 2;

	/** 球迷迹更新 **/
	public final static int UPDATETRACES = 3;

	@ViewById(R.id.space_trace_absent)
	private TextView traceAdsent;

	private AlbumPhotoAdapter albumaAapter;

	private User user;

	private List<Photo> photos;

	private ContactDB contactDB;

	private PhotoDB photoDB;

	private TraceAdepter.OnDeleteDyanimcListener deleteListener;

	private TraceAdepter traceAdapter;

	/**
	 * Paging cursor sent as endTime; it starts at the current time and afterwards holds the
	 * createTime of the last trace loaded.
	 */
	private String buttomTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取参数
		String userId = getIntent().getStringExtra("userId");
		if (userId.equals(getSavedUserId())) {
			Intent intent = new Intent();
			App app = (App) getApplicationContext();
			app.setModularType(ModularType.I);
			intent.setClass(this, MainViewPageActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Only the id is known at this point; the cached row or the server response replaces
			// this User later.
			if (user == null)
				user = new User(userId);
			// 加载布局
			setContentView(R.layout.cool_other_activity);
			// Binds the @ViewById fields and reaches the @AfterCreate methods, so the layout must
			// be set before this call.
			ViewUtils.inject(this);
		}
	}

	/**
	 * 设置返回点击事件
	 */
	@AfterCreate()
	private void setBackListener() {
		returnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OtherSpaceActivity.this.finish();
			}
		});
	}

	/**
	 * 读取本地信息
	 */
	@AfterCreate()
	private void showLocalInfo() {
		// Both databases stay open for the life of the activity, because the network callbacks
		// below write through them; they are closed in onDestroy.
		contactDB = new ContactDB(this);
		photoDB = new PhotoDB(this);
		try {
			contactDB.open();
			photoDB.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// With no cached row, the views stay empty until setUserInfo's response arrives.
		User localUser = contactDB.findUserById(user.getId());
		if (localUser != null) {
			// 用本地用户替换
			this.user = localUser;
			// 初始化用户信息
			this.initUserInfo();
		}
		photos = photoDB.findPhotoByUserId(user.getId());
		// The grid gets an adapter only when cached photos exist; getMyphotos sets a new one after
		// the server replies.
		if (photos != null && !photos.isEmpty()) {
			albumaAapter = new AlbumPhotoAdapter(getApplicationContext(),
					this.caculatePhotoWidth(), photos, user.getId());
			gridView.setAdapter(albumaAapter);
		}
	}

	/**
	 * 加载用户信息
	 */
	@AfterCreate(step = 1)
	private void setUserInfo() {
		String url = "http://www.server.example/userweb/user/" + user.getId()
				+ "/getInfo";
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// The server reply replaces the whole user object, so fields missing from
						// the JSON become unset on the screen as well.
						Type type = new TypeToken<User>() {
						}.getType();
						user = (User) GsonUtil.fromJson(result, type);
						// 存入数据库
						contactDB.insertContact(user, "0");
						// 初始化用户信息
						initUserInfo();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT).show();
					}
				});
		addQueue(stringRequest);
	}

	/**
	 * 加载动态的照片信息
	 */
	@AfterCreate(step = 2)
	public void getMyphotos() {
		String url = "http://www.server.example/facade/" + user.getId()
				+ "/queryDynamicPhotoByUserId.do";
		// 向服务器请求
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// 从服务器获取照片
						Type type = new TypeToken<List<Photo>>() {
						}.getType();
						// The field and the adapter are set from the same list, which keeps the
						// grid and the picture viewer's photo list in step.
						photos = (List<Photo>) GsonUtil.fromJson(result, type);
						// setting the photo view
						albumaAapter = new AlbumPhotoAdapter(
								getApplicationContext(), caculatePhotoWidth(),
								photos, user.getId());
						gridView.setAdapter(albumaAapter);

						// 照片入库
						photoDB.deletedAllPhoto(user.getId());
						photoDB.insertPhoto(photos, user.getId());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT).show();
					}
				});
		addQueue(stringRequest);
	}

	/**
	 * 计算相片及item布局
	 */
	private int caculatePhotoWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Four columns with five margins, one on each side and one between each pair; for example
		// a 1080 px screen with a 10 px margin gives (1080 - 50) / 4 = 257, since integer division
		// drops the remainder.
		return (dm.widthPixels - this.getResources()
				.getDimensionPixelOffset(R.dimen.trace_image_margin_photos) * 5) / 4;
	}

	@AfterCreate(step = 4)
	private void initTraceBar() {
		// 点击头像
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog and its image view are built on the first tap only; later taps show
				// the same dialog again.
				if (dialog == null) {
					dialog = new CoolDialog(OtherSpaceActivity.this,
							R.style.Dialog_Fullscreen);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					ImageView image = new ImageView(getApplicationContext());
					// Uses the large icon size here, while the header uses the medium size.
					getBitmapUtils().display(image, "http://www.server.example/facade/"
							+ user.getIconUrl(ImagePattern.Icon.L.getValue()));
					image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
							Gravity.CENTER);
					lp.width = ActionBar.LayoutParams.MATCH_PARENT;
					lp.height = ActionBar.LayoutParams.MATCH_PARENT;
					image.setLayoutParams(lp);
					image.setOnClickListener(new View.OnClickListener() {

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

		// 查看个人资料 (点击事件)
		viewprofile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OtherSpaceActivity.this,
						MyProfileActivity.class);
				// Passes the whole user object as an extra, so the profile screen shows whatever
				// this screen last loaded.
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});
		sendmessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chat starts only when checkLogin passes for modular type I.
				if (checkLogin(ModularType.I)) {
					RongIM.getInstance().startPrivateChat(
							OtherSpaceActivity.this, user.getId(),
							user.getNickName());
				}
			}
		});
	}

	/**
	 * Called once for the cached user and again for the server user, so every view it fills must
	 * be reset rather than appended to.
	 */
	public void initUserInfo() {
		App app = (App) getApplicationContext();
		String mImageUrl = "http://www.server.example/facade/"
				+ user.getIconUrl(ImagePattern.Icon.M.getValue());
		// 显示头像
		app.getImageLoader().displayImage(mImageUrl, icon);
		// 设置昵称
		nickname.setText(user.getNickName());

		// 显示专业相关
		professions.removeAllViews();
		for (Profession profession : user.getMyProfessions()) {
			CoolProfession professionView = new CoolProfession(
					getApplicationContext(), profession.getName(), 1);
			ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			((LinearLayout.LayoutParams) layoutParams).rightMargin = getResources()
					.getDimensionPixelSize(R.dimen.profession_internal_padding);
			professionView.setLayoutParams(layoutParams);
			professions.addView(professionView);
		}
		// 显示个性签名
		signatures.setText(user.getSignature());
		// The same medium icon URL is loaded a second time as a bitmap, only to build the blurred
		// header background; failures and cancellations leave the header unchanged.
		app.getImageLoader().loadImage(mImageUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1,
					Bitmap iconBitmap) {
				setHeadBackGround(iconBitmap);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}
		});

	}

	/**
	 * 根据大头像设置背景
	 * 
	 * @param iconBitmap
	 */
	private void setHeadBackGround(Bitmap iconBitmap) {
		// scale image
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Matrix matrix = new Matrix();
		// Scales the icon to the screen width; for example a 200 px wide icon on a 1080 px screen
		// gives a scale of 5.4, so a 200×200 icon becomes 1080×1080.
		float scale = dm.widthPixels / (iconBitmap.getWidth() + 0.0f);
		// The negative x scale also mirrors the image left to right.
		matrix.postScale(-scale, scale);
		Bitmap newMap = Bitmap.createBitmap(iconBitmap, 0, 0,
				iconBitmap.getWidth(), iconBitmap.getHeight(), matrix, true);
		// cut the bottom
		Bitmap cutMap = Bitmap.createBitmap(newMap, 0, 0, newMap.getWidth(),
				getResources().getDimensionPixelOffset(
						R.dimen.iactivity_i_background));
		// Blurs the strip with radius 20 so the header shows a soft wash of the avatar, not a
		// sharp copy.
		Bitmap blurMap = FastBlur.doBlur(cutMap, 20, true);
		Drawable mDrawable = new BitmapDrawable(blurMap);
		header.setBackgroundDrawable(mDrawable);
	}

	/******************************************** 我的动态 *********************************/
	@AfterCreate(step = 5)
	private void initMyTrace() {
		// 初始化时间
		buttomTime = DateFormatUtil.getCurrentDateTimeStr();

		// Only pulling up at the end is enabled, which matches the empty pull-down handler below.
		pushscroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 初始化listview
		pushscroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// The label shows when the last pull happened, formatted as an abbreviated date
				// and time.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pulling up always uses direction 1, which appends older traces after the current
				// last one using the buttomTime cursor.
				getMyTraceFromServer(1);
			}
		});
		// First page load, sent with endTime equal to the current time.
		getMyTraceFromServer(1);
	}

	/**
	 * 从服务器加载动态，在上拉和初次加载时使用
	 * 
	 * @param direction
	 */
	private void getMyTraceFromServer(final int direction) {
		String url = "http://www.server.example/facade/findMyTrace";
		// 向服务器请求（获取动态）
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Type type = new TypeToken<List<Map<String, Object>>>() {
						}.getType();
						List<Map<String, Object>> list = (List<Map<String, Object>>) GsonUtil.fromJson(
								result, type);
						// The first page fills the list as it comes; the list is created on demand
						// because it starts out null.
						if (traces == null || traces.isEmpty()) {
							if (traces == null) {
								traces = new LinkedList<Map<String, Object>>();
							}
							traces.addAll(list);
						} else {
							// Direction 1 appends after the existing traces; any other value adds
							// the page to the front.
							if (1 == direction) {
								for (Map<String, Object> map : list) {
									traces.addLast(map);
								}
							} else {
								// Walking the page backwards while adding to the front keeps its
								// order; for a page [a, b] added to [c], b goes in first and then
								// a, giving [a, b, c].
								for (int i = list.size() - 1; i >= 0; i--) {
									traces.addFirst(list.get(i));
								}
							}
						}
						// 初次加载
						if (traceAdapter == null) {
							traceAdapter = new TraceAdepter(
									getApplicationContext(), traces, false,
									OtherSpaceActivity.this);
							traceAdapter.setDeleteDyamicListener(deleteListener);
							listView.setAdapter(traceAdapter);

						} else {
							if (list.size() > 0) {
								traceAdapter.notifyDataSetChanged();
							}
						}

						// The empty-traces message is only ever hidden here, never shown again by
						// this code.
						if (traces.size() > 0) {
							traceAdsent.setVisibility(View.GONE);
						}
						// Moves the cursor to the oldest loaded trace, so the next pull asks for
						// traces older than that one.
						if (!traces.isEmpty() && traces.getLast() != null) {
							buttomTime = traces.getLast().get("createTime")
									.toString();
						}
						// Stopping the refresh animation on both success and error keeps the
						// pull-up control from spinning forever.
						pushscroll.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT).show();
						pushscroll.onRefreshComplete();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", user.getId());
				params.put("endTime", buttomTime);
				params.put("direction", direction + "");
				params.put("pageSize", "6");
				return params;
			}
		};
		addQueue(stringRequest);
	}

	/****************************************************** 查看图片 **********************************************/

	/**
	 * 查看图片
	 */
	@AfterCreate(step = 7)
	private void viewPicture() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			// photos 为传入相应 adapter 的图片数据
			public void onItemClick(AdapterView<?> parent, View clickView,
					final int index, long id) {
				// The clicked photo only checks that the position is valid; the viewer gets the
				// whole photos list along with the index and opens at that position.
				Photo photoClick = (Photo) parent.getItemAtPosition(index);
				if (photos.size() > 0 && photoClick != null) {
					Dynamic dynamic = new Dynamic();
					dynamic.setPhotoList(photos);
					dynamic.setUser(user);
					Intent intent = new Intent();
					intent.setClass(OtherSpaceActivity.this,
							ViewPictureActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("dynamic", dynamic);
					bundle.putInt("index", index);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	/****************************************************** 销毁 **********************************************/
	@Override
	protected void onDestroy() {
		// The null checks cover the self-redirect path in onCreate, where the databases are never
		// opened.
		if (contactDB != null) {
			contactDB.close();
		}
		if (photoDB != null) {
			photoDB.close();
		}
		super.onDestroy();
	}

}
