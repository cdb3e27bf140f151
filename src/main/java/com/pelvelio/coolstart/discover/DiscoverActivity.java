/*
 * Shows the discovery feed as either a photo grid or a detailed list, both backed by the same
 * LinkedList of Dynamic items. Requests go through DiscoverModel, which answers by sending
 * messages to DiscoverHander. The handler prepends or appends results, records the newest and
 * oldest creation times, and refreshes whichever view is visible. modelIsRunning allows one model
 * request at a time; it is set before each call and cleared after any handled message. Scroll
 * listeners load images only for positions near the visible window, reset the rest to default
 * drawables, and ask for older items near the bottom.
 */
package com.pelvelio.coolstart.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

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
import com.pelvelio.coolstart.compment.DiscoverHead;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.util.NetUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 发现界面
 */
public class DiscoverActivity extends CoolBaseActivity
{

	@ViewById(R.id.discoverGrid)
	private PullToRefreshGridView grid;
	
	@ViewById(R.id.discoverHead)
	private DiscoverHead head;
	
	@ViewById(R.id.discoverList)
	private PullToRefreshListView list;

	@ViewById(R.id.absent_discover)
	private LinearLayout absentLayout;

	private DiscoverModel discoverModel;
	private DiscoverHander handler;
	/**
	 * Shared by both adapters and the handler, so every insert or clear is visible to the grid and
	 * the list at once.
	 */
	private LinkedList<Dynamic> dynamics;
	private DiscoverAdapter listAdapter;
	private DiscoverPhotoAdapter gridAdapter;
	/**
	 * True while a model request is outstanding; each trigger checks it so pulls, scrolls and
	 * searches cannot start overlapping requests.
	 */
	boolean modelIsRunning;
	
	/**
	 * Holds the creation time of the first and last loaded items under "discover_top" and
	 * "discover_buttom", used as cursors for newer and older pages.
	 */
	private ConcurrentHashMap<String, String> timeRecord = new ConcurrentHashMap<String, String>();
	private Dynamic searchCondition = new Dynamic();

	App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cool_discover_activity);
		app = (App) getApplicationContext();
		
		// The handler is built before the model because the model is given it to post results
		// back.
		handler = new DiscoverHander(this);
		discoverModel = new DiscoverModel(getApplicationContext(),handler);
		dynamics = new LinkedList<Dynamic>();//保存动态数据


		// Injection fills the @ViewById fields, so it must run before grid and list are used
		// below.
		ViewUtils.inject(this);
		

		// photo Adapter
		gridAdapter = new DiscoverPhotoAdapter(getApplicationContext(),caculatePhotoWidth(3), dynamics);
		grid.setAdapter(gridAdapter);
		grid.setOnScrollListener(new DiscoverScrollListener());

		//list Adapter
		listAdapter = new DiscoverAdapter(dynamics, getApplicationContext(), getScreenWidth());
		list.setAdapter(listAdapter);
		list.setOnScrollListener(new DiscoverScrollListener());

		//展示本地的发现
		showLocalDiscover();

	}

	/**
	 * 显示本地发现的数据
	 */
	private void showLocalDiscover() {
		// Cached items are shown immediately, but only the grid adapter is notified here.
		List<Dynamic> lists = discoverModel.findLocalDynamic();

		if (lists != null && lists.size() > 0) {
			dynamics.addAll(lists);
			gridAdapter.notifyDataSetChanged();
			grid.onRefreshComplete();
		}
	}

	
	@AfterCreate
	private void setHeadListener(){
		head.setNavigationListener(new DiscoverHead.DiscoverHeadListener() {
			//切换列表与砖块显示
			@Override
			public boolean leftClick() {
				// When the head reports small mode, the list is shown and the grid's cached views
				// are cleared; otherwise the reverse. This keeps the hidden view's references from
				// being reused.
				if(head.isSmallMode()){
					list.setVisibility(View.VISIBLE);
					grid.setVisibility(View.GONE);
					gridAdapter.mapView.clear();
				    gridAdapter.getImages().clear();
				}else{
					list.setVisibility(View.GONE);
					grid.setVisibility(View.VISIBLE);
			     	listAdapter.mapView.clear();
			        listAdapter.getIcons().clear();
			        listAdapter.getImages().clear();
				}
				return true;
			}
			
			//搜索
			@Override
			public void rightClick() {
				Intent intent = new Intent();
				//存入需要查询的标签
				intent.putExtra("dynamic", searchCondition);
				intent.setClass(getApplicationContext(), DiscoverSearch.class);
				//通过父Activity跳转界面
				getParent().startActivityForResult(intent, 1);//标记为1
			}
			
			@Override
			public void openRecommend() {
				MainViewPageActivity.updateViewPager("recommendActivity");
			}
			
			@Override
			public void openDiscover() {}
		});
	}
	

	@AfterCreate(step=2)
	public void getDiscovery(){
		// Without a connection no request is made and only local data stays on screen; the 200 ms
		// delay posts the first-page load after creation work completes.
		if (NetUtil.isConnnected(this)) {
			//查询网络数据
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (modelIsRunning == false) {
						modelIsRunning = true;
						discoverModel.getDiscoveryFirstList(1, searchCondition);
					}
				}
			}, 200);
		}
		
	} 
	
	@AfterCreate
	private void researchListener(){
		Button research = (Button) absentLayout.findViewById(R.id.research);
		research.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				//存入需要查询的标签
				intent.putExtra("dynamic", searchCondition);
				intent.setClass(getApplicationContext(), DiscoverSearch.class);
				//通过父Activity跳转界面
				getParent().startActivityForResult(intent, 1);//标记为1
			}
		});
	}
	
	
	
	/**
	 * 加载满足搜索条件的发现
	 * @param dynamic
	 */
	public void searchDiscover(Dynamic dynamic){
		// The new condition replaces the old one and is reused by later pulls and scroll loads.
		this.searchCondition=dynamic;
		if (modelIsRunning == false) {
			modelIsRunning = true;
			discoverModel.getDiscoveryFirstList(1,searchCondition);
		}
	}
	
	@AfterCreate(step=4)
	private void pullToRefresh() {
		grid.setMode(PullToRefreshBase.Mode.BOTH);
		grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				refreshView(refreshView, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				refreshView(refreshView, 1);
			}
		});

		list.setMode(PullToRefreshBase.Mode.BOTH);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView(refreshView, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView(refreshView, 1);
			}
		});
	}


	/**
	 * type 0 is a pull-down that asks for items newer than the top recorded time; type 1 is a
	 * pull-up that asks for items older than the bottom time. If a request is already running,
	 * only the label and cursor are updated.
	 */
	private void refreshView(PullToRefreshBase<?> refreshView, int type) {
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel 更新刷新时间
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		if (type == 0) {
			listAdapter.mapView.clear();
			gridAdapter.mapView.clear();
			searchCondition.setCreatetime(getTopTime());
		} else {
			searchCondition.setCreatetime(getButtomTime());
		}

		if (modelIsRunning == false) {
			modelIsRunning = true;
			discoverModel.getNormalDiscoveryList(type, searchCondition);
		}
	}

	/**
	 * 展示可见区域数据
	 * @param startIndex
	 * @param endIndex
	 */
	private void showGridItem(final int startIndex, final int endIndex) 
	{
		// Posted to the handler so image binding runs on the main thread after the current scroll
		// callback returns.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				App app = (App) getApplicationContext();
				for (int i = startIndex; i <= endIndex; i++) {
					// Indexes outside the loaded items are skipped, so callers may pass a clamped
					// window that reaches -1 when the list is empty.
					if (i < 0 || i > dynamics.size() - 1) {
						continue;
					}
					Dynamic dynamic = dynamics.get(i);
					// A null entry means no view is cached for that position, so nothing is loaded
					// for it.
					ImageView cover = gridAdapter.getImages().get(i);
					
					if (cover != null) 
					{
						app.getImageLoader().displayImage("http://www.photoshare.example/facade/" + dynamic.getCoverImage(ImagePattern.Dynamic.L.getValue()),
								new ImageViewAware(cover), app.getImageLoaderOptions());
					}
				}
			}
		});
	}

	/**
	 * 展示可见区域数据
	 * @param startIndex
	 * @param endIndex
	 */
	private void showListItem(final int startIndex, final int endIndex) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				App app = (App) getApplicationContext();
				for (int i = startIndex; i <= endIndex; i++) {
					if (i < 0 || i > dynamics.size() - 1) {
						continue;
					}
					Dynamic dynamic = dynamics.get(i);
					ImageView cover = listAdapter.getImages().get(i);
					
					if (cover != null) {
						app.getImageLoader().displayImage("http://www.photoshare.example/facade/" + dynamic.getCoverImage(ImagePattern.Dynamic.L.getValue()),
								new ImageViewAware(cover), app.getImageLoaderOptions());
					}
					
					// The list view also has an avatar per position, so both cover and icon are
					// loaded here.
					RoundImageView icon = listAdapter.getIcons().get(i);
					if (icon != null) {
						app.getImageLoader().displayImage("http://www.photoshare.example/facade/" + dynamic.getUser().getIconUrl(ImagePattern.Icon.M.getValue()),
								new ImageViewAware(icon), app.getImageLoaderOptions());
					}
				}
			}
		});
	}

	/**
	 * 展示即将显示区域数据
	 * @param firstVIndex
	 * @param lastVIndex
	 */
	private void showItem(int firstVIndex, int lastVIndex) {
		// Loads images for the window, then resets every position before and after it to defaults.
		// With 100 items and a window 5..45, positions 0..4 and 46..99 are reset.
		for (int i = firstVIndex; i <= lastVIndex; i++) {
			if (head.isSmallMode()) {
				showGridItem(firstVIndex, lastVIndex);
			} else {
				showListItem(firstVIndex, lastVIndex);
			}
		}
		for (int i = 0; i < firstVIndex; i++) {
			setDefaultImage(i);
		}

		for (int i = dynamics.size() - 1; i > lastVIndex; i--) {
			setDefaultImage(i);
		}
	}

	/**
	 * 未进入可见区域，设置默认图片
	 * @param i
	 */
	private void setDefaultImage(int i) {
		if (head.isSmallMode()) {
			ImageView cover = gridAdapter.getImages().get(i);
			if (cover != null) {
				cover.setImageResource(R.drawable.defalt_photo);
			}
		} else {
			ImageView cover = listAdapter.getImages().get(i);
			RoundImageView icon = listAdapter.getIcons().get(i);
			// In list mode the avatar is reset only when a cover view exists for the same
			// position.
			if (cover != null) {
				cover.setImageResource(R.drawable.defalt_photo);
				icon.setImageResource(R.drawable.user_default);
			}
		}
	}

	static class DiscoverHander extends Handler {

		DiscoverActivity discoverActivity;

		public DiscoverHander(DiscoverActivity activity) {
			// Only the activity obtained from the WeakReference at construction is kept in the
			// field.
			WeakReference<DiscoverActivity> wActivity = new WeakReference<DiscoverActivity>(activity);
			discoverActivity = wActivity.get();
		}

		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case DiscoverModel.SEARCHWRONG:
				Toast.makeText(discoverActivity, R.string.network_exception, Toast.LENGTH_SHORT).show();
				break;
			case DiscoverModel.SEARCHDYNAMIC:
				updateDataSources(msg);
				break;
			case DiscoverModel.SEARCHFIRST:
				
				// A first-page result replaces everything, so old items and cached views are
				// dropped before merging.
				discoverActivity.dynamics.clear();
				discoverActivity.listAdapter.mapView.clear();
				discoverActivity.gridAdapter.mapView.clear();
				updateDataSources(msg);
				
				// After a first page, the loaded items are saved locally 200 ms later when any
				// exist, so showLocalDiscover can show them next time.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (discoverActivity.dynamics.size() > 0) {
							discoverActivity.discoverModel.updateLocalDynamic(discoverActivity.dynamics);
						}
					}
				}, 200);
				
				break;
			default:
				break;
			}
			// Cleared after every message, including errors and unknown codes, so the next request
			// is allowed.
			discoverActivity.modelIsRunning = false;
		}

		@SuppressWarnings(value = { "unchecked" })
		private void updateDataSources(Message msg) {
			// A null payload returns without calling onRefreshComplete or recording times.
			if (msg.obj == null) {
				return;
			}
			List<Dynamic> dynamics = (List<Dynamic>) msg.obj;
			// The empty-result layout appears only when both the new batch and the current items
			// are empty.
			if (dynamics.isEmpty() && discoverActivity.dynamics.isEmpty()) {
				discoverActivity.absentLayout.setVisibility(View.VISIBLE);
			} else {
				discoverActivity.absentLayout.setVisibility(View.GONE);
				if (1 == msg.arg1) {
					for (Dynamic dynamic : dynamics) {
						discoverActivity.dynamics.addLast(dynamic);
					}
				} else {
					// Prepending in reverse keeps the batch's own order. For example, [A,B,C]
					// added to [X] becomes [A,B,C,X].
					for (int i = dynamics.size() - 1; i >= 0; i--) {
						discoverActivity.dynamics.addFirst(dynamics.get(i));
					}
				}
			}
			// Cursor times are refreshed before the visible view is notified and its pull
			// indicator is stopped.
			discoverActivity.recordTime();
			if (discoverActivity.head.isSmallMode()) {
				discoverActivity.gridAdapter.notifyDataSetChanged();
				discoverActivity.grid.onRefreshComplete();
			} else {
				discoverActivity.listAdapter.notifyDataSetChanged();
				discoverActivity.list.onRefreshComplete();
			}
		}
	}

	private void recordTime() {
		if (!this.dynamics.isEmpty()) {
			this.timeRecord.put("discover_top", this.dynamics.getFirst().getCreatetime());
			this.timeRecord.put("discover_buttom", this.dynamics.getLast().getCreatetime());
		}

	}

	private String getTopTime() {
		// With no recorded time, the current date-time string is used as the cursor.
		return this.timeRecord.get("discover_top") == null ? DateFormatUtil.getCurrentDateTimeStr() : this.timeRecord
				.get("discover_top");
	}

	private String getButtomTime() {
		return this.timeRecord.get("discover_buttom") == null ? DateFormatUtil.getCurrentDateTimeStr() : this.timeRecord
				.get("discover_buttom");
	}

	private int caculatePhotoWidth(int columns) 
	{
		// The margin is multiplied by 0, so the width is screen width divided by columns; for
		// example, 1080 px over 3 columns gives 360.
		return (this.getScreenWidth() - 0 
				* this.getResources().getDimensionPixelOffset(R.dimen.trace_image_margin_photos))/ columns;
	}

	class DiscoverScrollListener implements AbsListView.OnScrollListener {

		/**
		 * The first visible position when a touch scroll starts, compared in isReLoad to tell
		 * whether the user scrolled down.
		 */
		private int firstVisableItem = 0;

		@Override
		public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView listView, int status) {
			switch (status) {
			// 屏幕处于空闲状态
			case SCROLL_STATE_IDLE:
				int start;
				int end;

				// The image window extends 15 positions past each side of the visible range,
				// clamped to 0 and the last index. With first 20, last 30 and 100 items, it covers
				// 5..45.
				if (listView.getFirstVisiblePosition() - 15 < 0) {
					start = 0;
				} else {
					start = listView.getFirstVisiblePosition() - 15;
				}
				end = (listView.getLastVisiblePosition() + 15 > dynamics.size() - 1) ? dynamics.size() - 1 : listView
						.getLastVisiblePosition() + 15;
				showItem(start, end);

				// 判断是否滚动到底部
				if (isReLoad(listView)) {
					searchCondition.setCreatetime(getButtomTime());
					if (modelIsRunning == false) {
						modelIsRunning = true;
						discoverModel.getNormalDiscoveryList(1, searchCondition);
					}
				}
				break;
			// 用户使用手指滚动屏幕
			case SCROLL_STATE_TOUCH_SCROLL:
				firstVisableItem = listView.getFirstVisiblePosition();
				break;

			}
		}

		// 判断是否滚到底部
		private boolean isReLoad(AbsListView listView) {
			boolean reload = false;
			// Reload requires the first visible row to have moved down since touch start, the last
			// visible row to be past size-10, and the bottom cursor to still equal the last item's
			// time. With 50 items, last visible 42 qualifies.
			if (listView.getFirstVisiblePosition() > firstVisableItem) {
				if (listView != null && listView.getLastVisiblePosition() > dynamics.size() - 10
						&& getButtomTime().compareTo(dynamics.get(dynamics.size() - 1).getCreatetime()) == 0) {
					reload = true;
				}
			}
			return reload;
		}

	}

	@Override
	protected void onDestroy() {
		// Both the memory and disk caches of the shared image loader are cleared when this
		// activity is destroyed.
		super.onDestroy();
		app.getImageLoader().clearMemoryCache();
		app.getImageLoader().clearDiskCache();
	};
}
