/*
 * Shows a pull-to-refresh list of announcements. It first fills the list from the local
 * AnnouncementDB cache, then loads pages of ten from the server, prepending newer items on
 * pull-down and appending older ones on pull-up, and writes each fetched page back to the cache.
 * Views are bound and the @AfterCreate setup methods run through ViewUtils.inject, so onCreate
 * must set the layout first. searchCondition is shared state: it carries the user's filters and,
 * as createtime, the paging cursor taken from topTime or buttomTime. An advert carousel is fetched
 * after a delay and added as a list header.
 */
package com.pelvelio.coolstart.announcement;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.Advert;
import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.compment.CoolShareWebActivity;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.cycle.ADInfo;
import com.pelvelio.coolstart.cycle.CycleViewPager;
import com.pelvelio.coolstart.cycle.ViewFactory;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.myspace.AnnounceMentPublish;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.sqlite.AnnouncementDB;
import com.pelvelio.coolstart.util.NetUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AnnouncementActivity extends CoolBaseActivity {
	// 广告信息数据源
	private List<Advert> adlist;

	// 公告信息数据源
	private LinkedList<Announcement> announcementsData;

	@ViewById(R.id.announcements)
	private PullToRefreshListView listView;

	/**
	 * These are the filters sent as POST parameters. The pull handlers overwrite its createtime
	 * with the current paging cursor.
	 */
	private Announcement searchCondition = new Announcement();

	@ViewById(R.id.announcement_statusbar)
	private StatusBar bar;

	@ViewById(R.id.announcement_statusbar)
	private StatusBar status;

	@ViewById(R.id.research)
	private Button research;

	private AnnouncementAdapter adapter;

	/**
	 * These hold the createtime of the first and last items in announcementsData, refreshed after
	 * every response, and serve as the cursors for direction 0 and direction 1.
	 */
	private String topTime;
	private String buttomTime;

	@ViewById(R.id.absent_discover)
	private LinearLayout notFound;

	/**
	 * When true, the next server response clears announcementsData before adding, so the list is
	 * replaced rather than extended.
	 */
	private boolean isChange = false;

	private AnnouncementDB annDB;

	/**
	 * These are filled by setAd and passed to the carousel.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();

	private List<ADInfo> infos = new ArrayList<ADInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_announcement_activity);
		// The adapter gets this same LinkedList instance, so every later load must mutate it in
		// place, followed by notifyDataSetChanged.
		announcementsData = new LinkedList<Announcement>();
		adapter = new AnnouncementAdapter(getApplicationContext(),
				announcementsData);

		// This runs after setContentView so findViewById can find the views, and before listView
		// is used, because it is what assigns listView. It also runs the @AfterCreate methods: the
		// step 0 ones first, then initAnnouncementList (1), setLaodingDataListener (2) and
		// addSearchListener (3).
		ViewUtils.inject(this);
		listView.setAdapter(adapter);
		// The advert request starts 6000 ms after creation.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getAdInfo();
			}
		}, 6000);
	}

	/**
	 * 从本地取出所有公告信息
	 */
	@AfterCreate
	private void showLocalAnnouncement() {
		// annDB is created only here, which is why onDestroy checks it for null.
		annDB = new AnnouncementDB(this);
		try {
			annDB.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		List<Announcement> list = annDB.findAllAnnouncement();
		// A null or empty cache leaves the list empty until the server responds.
		if (list != null && !list.isEmpty()) {
			announcementsData.addAll(list);
		}

	}

	/**
	 * 重新搜索
	 */
	@AfterCreate
	private void researchListener() {
		research.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("announcement", searchCondition);
				intent.setClass(AnnouncementActivity.this,
						AnnouncementSearch.class);
				// The request goes through the parent activity, so the search result is delivered
				// to the parent, not to this activity.
				getParent().startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * 发布公告事件
	 */
	@AfterCreate
	private void publishAnn() {
		status.setOnBackEvent(new StatusBar.OnBackEventListener() {

			@Override
			public boolean onBack(View v) {
				// Returning false when the user is not logged in skips opening the publish screen.
				if (!checkLogin(ModularType.DISCOVER)) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClass(AnnouncementActivity.this,
						AnnounceMentPublish.class);
				startActivityForResult(intent, 3);
				return true;
			}
		});
	}
	
	/**
	 * 获取广告信息
	 */
	private void getAdInfo(){
		String url = "http://www.portal.example/facade/queryAdvertByType?type=ann";
		
		// No error listener is given, so a failed advert request gives no callback and no header
		// is added.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Type type = new TypeToken<List<Advert>>(){}.getType();
						adlist = (List<Advert>) GsonUtil.fromJson(response, type);
						setAd(adlist);
					}
				}, null);
		addQueue(stringRequest);
	}

	/**
	 * 添加广告栏
	 */
	private void setAd(List<Advert> list){
		// Without adverts no header is added, and the infos.get calls below would fail on an empty
		// list.
		if (list == null || list.isEmpty()) {
			return;
		}
		//轮播图显示
		android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		
		ListView lv = listView.getRefreshableView();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.cool_announcement_head, lv, false);
		
		FragmentManager manager = this.getFragmentManager();
		CycleViewPager cycleViewPage = (CycleViewPager) manager.findFragmentById(view.findViewById(R.id.fragment_cycle_viewpager_content).getId());
		for(int i = 0; i < list.size(); i++){
			ADInfo info = new ADInfo();
			// Each picture name is appended to the fixed adverts resource path to form the image
			// URL.
			info.setUrl("http://www.media.example/facade/resources/adverts/"+list.get(i).getPicture());
			infos.add(info);
		}
		
		// The last image is put in front and the first one at the end so the pager can wrap. For
		// adverts a, b, c the views are [c, a, b, c, a], which is why onImageClick maps position 1
		// to adlist index 0.
		views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getUrl()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
		}
		views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));
		
		cycleViewPage.setCycle(true);
		cycleViewPage.setData(views, infos, new AdCycleListener(cycleViewPage));
		cycleViewPage.setWheel(false);
		cycleViewPage.setTime(2000);
		cycleViewPage.setIndicatorCenter();
		view.setLayoutParams(lp);
		lv.addHeaderView(view);
	}
	
	class AdCycleListener implements CycleViewPager.ImageCycleViewListener{
		
		CycleViewPager cycleViewPage;
		
		AdCycleListener(CycleViewPager cycleViewPage){
			this.cycleViewPage = cycleViewPage;
		}

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// Clicks are handled only in cycle mode, where the position - 1 offset matches the
			// padded views list.
			if (cycleViewPage.isCycle()) {
				Bundle bundle = new Bundle();
				bundle.putString("imgUrl", "http://www.media.example/facade/resources/adverts/" +adlist.get(position - 1).getPicture());
				bundle.putString("url", adlist.get(position - 1).getUrl());
				bundle.putString("title", adlist.get(position-1).getTitle());
				Intent intent = new Intent(AnnouncementActivity.this,CoolShareWebActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} 
		}
	}
	
	/**
	 * 设置下拉刷新和上拉加载更多事件
	 */
	@AfterCreate(step = 2)
	private void setLaodingDataListener() {
		// BOTH enables both gestures: pull-down loads newer items and pull-up loads older ones.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down sends the first item's createtime as the cursor with direction 0.
				// mapView is cleared because items are inserted at the top.
				searchCondition.setCreatetime(topTime);
				// isChange is set to false so the response is merged into the list instead of
				// replacing it.
				isChange = false;
				adapter.mapView.clear();
				getAnnouncementFromServer(0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-up sends the last item's createtime with direction 1, so the results are
				// appended.
				searchCondition.setCreatetime(buttomTime);
				isChange = false;
				getAnnouncementFromServer(1);
			}
		});
	}

	/**
	 * 初始化公告列表
	 */
	@AfterCreate(step = 1)
	public void initAnnouncementList() {
		// With no connection only the locally cached announcements are shown.
		if (NetUtil.isConnnected(this)) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// A fresh condition has no filters and no cursor. isChange is set to true so
					// the first server page replaces the cached items loaded in
					// showLocalAnnouncement.
					searchCondition = new Announcement();
					isChange = true;
					getAnnouncementFromServer(1);
				}

			}, 200);
		}
	}

	/**
	 * 从服务器取出公告列表 direction 0 首部方向加载 1 尾部方向加载
	 */
	private void getAnnouncementFromServer(final int direction) {
		String url = "http://www.portal.example/facade/queryAnnouncementByPage.do";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							Type type = new TypeToken<List<Announcement>>() {
							}.getType();
							try {
								if (isChange && announcementsData != null) {
									announcementsData.clear();
								}
								List<Announcement> list = (List<Announcement>) GsonUtil.fromJson(
										response, type);
								// The empty view is shown only when the server returns nothing and
								// nothing is already listed.
								if (list.isEmpty()
										&& announcementsData.isEmpty()) {
									listView.setVisibility(View.GONE);
									notFound.setVisibility(View.VISIBLE);
								} else {
									listView.setVisibility(View.VISIBLE);
									notFound.setVisibility(View.GONE);
								}

								// When the list is empty, results are added in server order
								// whatever the direction.
								if (announcementsData == null
										|| announcementsData.isEmpty()) {
									if (announcementsData == null) {
										announcementsData = new LinkedList<Announcement>();
									}
									announcementsData.addAll(list);
								} else {
									if (1 == direction) {
										for (Announcement announcement : list) {
											announcementsData
													.addLast(announcement);
										}
									} else {
										// Iterating backwards while prepending keeps the server
										// order, e.g. list [x, y] added to data [a] gives [x, y,
										// a].
										for (int i = list.size() - 1; i >= 0; i--) {
											announcementsData
													.addFirst(list.get(i));
										}
									}

								}

								// The cursors are read from both ends after the merge, so the next
								// pull continues from the new edges.
								if (announcementsData.size() > 0) {
									buttomTime = announcementsData.getLast()
											.getCreatetime();
									topTime = announcementsData.getFirst()
											.getCreatetime();
								}
								adapter.notifyDataSetChanged();
								listView.onRefreshComplete();
								// The cache is replaced with only this page, so a later
								// showLocalAnnouncement restores just the most recent page loaded.
								if (list != null) {
									annDB.deletedAllAnnouncement();
									annDB.insertAnnouncement(list);
								}
							} catch (Throwable e) {
								Log.e("error", e.getMessage());
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						Toast.makeText(getApplicationContext(),
								R.string.network_exception, Toast.LENGTH_SHORT)
								.show();
						// Stops the refresh indicator so the list can be pulled again after a
						// failure.
						listView.onRefreshComplete();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("pageSize", "10");
				params.put("direction", direction + "");
				if (searchCondition.getCityId() > 0) {// 城市id
					params.put("cityId", searchCondition.getCityId() + "");
				}
				if (searchCondition.getPrice() > 0) {// 最小薪资
					params.put("price", searchCondition.getPrice() + "");
				}

				if (searchCondition.getMaxPrice() > 0) {// 最大薪资
					params.put("maxPrice", searchCondition.getMaxPrice() + "");
				}

				if (searchCondition.getCreatetime() != null) {// 创建时间
					params.put("createtime", searchCondition.getCreatetime());
				}
				if (searchCondition.getProfessionList() != null
						&& !searchCondition.getProfessionList().isEmpty()) {
					for (int i = 0; i < searchCondition.getProfessionList()
							.size(); i++) {
						// Professions are sent as indexed fields, e.g. professionList[0].id and
						// professionList[0].name for the first entry.
						params.put("professionList[" + i + "].id",
								searchCondition.getProfessionList().get(i)
										.getId());
						params.put("professionList[" + i + "].name",
								searchCondition.getProfessionList().get(i)
										.getName());
					}
				}
				return params;
			}
		};
		addQueue(stringRequest);
	}

	/**
	 * 增加查询事件
	 */
	@AfterCreate(step = 3)
	private void addSearchListener() {
		// This opens the same search screen as the research button, again through the parent with
		// request code 2.
		bar.setOnRightEvent(new StatusBar.OnRightEventListener() {

			@Override
			public boolean goRight(View v) {
				Intent intent = new Intent();
				intent.putExtra("announcement", searchCondition);
				intent.setClass(AnnouncementActivity.this,
						AnnouncementSearch.class);
				getParent().startActivityForResult(intent, 2);
				return true;
			}
		});
	}

	@SuppressLint("UseSparseArrays")
	public void searcheAnnouncement(Announcement announcement) {
		isChange = true;
		adapter.mapView.clear();
		searchCondition = announcement;
		if (!announcementsData.isEmpty()) {
			announcementsData.clear();
		}
		notFound.setVisibility(View.GONE);
		getAnnouncementFromServer(1);

	}

	@Override
	protected void onDestroy() {
		if (annDB != null) {
			annDB.close();
		}
		super.onDestroy();
	}

}
