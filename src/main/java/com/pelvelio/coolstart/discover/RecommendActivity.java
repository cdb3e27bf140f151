/*
 * Shows a recommend screen made of an advert carousel and three grids of user photos, one for each
 * ranking category. onCreate creates the handler first and then a RecommendModel that shares it,
 * so all ranking results and errors come back as Messages. The @AfterCreate methods start the
 * advert request and the three ranking requests, size the grids and wire the clicks. handleMessage
 * uses what 1 to 3 to choose the grid that gets a GroomPhotoAdapter, and what 4 to show a network
 * error toast. The "whole" labels open GroomActivity with a zero-based category index.
 */
package com.pelvelio.coolstart.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.Advert;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolGridView;
import com.pelvelio.coolstart.compment.CoolShareWebActivity;
import com.pelvelio.coolstart.compment.DiscoverHead;
import com.pelvelio.coolstart.cycle.ADInfo;
import com.pelvelio.coolstart.cycle.CycleViewPager;
import com.pelvelio.coolstart.cycle.ViewFactory;
import com.pelvelio.coolstart.discover.RecommendModel.RecommendType;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends CoolBaseActivity {
	@ViewById(R.id.art)
	private CoolGridView artList;
	@ViewById(R.id.broker)
	private CoolGridView brokerList;
	@ViewById(R.id.groombang)
	private CoolGridView recommendList;
	@ViewById(R.id.discoverHead)
	private DiscoverHead head;
	@ViewById(R.id.palywhole)
	private TextView playwhole;
	@ViewById(R.id.brokerwhole)
	private TextView brokerwhole;
	@ViewById(R.id.groombangwhole)
	private TextView groombangwhole;

	private RecommendModel recommendModel;
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<Advert> adlist;
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private RecommendHander handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_discover_recommend);

		// The handler has to exist before the model is built, because the model sends every
		// ranking result and error through it.
		handler = new RecommendHander(this);
		recommendModel = new RecommendModel(this.getApplicationContext(),
				handler);
		// This comes after setContentView so the annotated view ids can be found in the inflated
		// layout.
		ViewUtils.inject(this);
	}

	@AfterCreate
	private void getAdInfo() {
		String url = "http://www.backend.example/facade/queryAdvertByType?type=recommend";
		addQueue(new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Type type = new TypeToken<List<Advert>>() {
						}.getType();
						// The parsed list is kept in a field because AdCycleListener indexes it
						// again when an advert is clicked.
						adlist = (List<Advert>) GsonUtil.fromJson(response, type);
						showAd(adlist);
					}
				}, null));
	}

	/**
	 * Builds the carousel pages so that a copy of the last image sits at the front and a copy of
	 * the first at the end. With adverts A, B and C, views holds C, A, B, C, A, while infos holds
	 * A, B, C.
	 */
	private void showAd(List<Advert> adlist) {
		// nothing to cycle through without adverts
		if (adlist == null || adlist.isEmpty()) {
			return;
		}
		CycleViewPager cycleViewPage = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		for (int i = 0; i < adlist.size(); i++) {
			ADInfo info = new ADInfo();
			// Each advert's picture name is appended to a fixed resource base path to form the
			// image URL.
			info.setUrl("http://www.media.example/facade/resources/adverts/"
					+ adlist.get(i).getPicture());
			// infos and views are fields that are only ever appended to, so every call adds to
			// what is already there.
			infos.add(info);
		}
		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageView(
				this,
				infos.get(infos.size() - 1).getUrl()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));

		cycleViewPage.setCycle(true);
		cycleViewPage.setData(views, infos, new AdCycleListener(cycleViewPage));
		cycleViewPage.setWheel(false);
		cycleViewPage.setTime(2000);
		cycleViewPage.setIndicatorCenter();
	}

	@AfterCreate
	private void showRecoomendList() {
		// The three requests run independently and may finish in any order. Each reply carries its
		// own what code, so it still reaches the right grid.
		recommendModel.getRecommendList(RecommendType.ART);
		recommendModel.getRecommendList(RecommendType.AGENT);
		recommendModel.getRecommendList(RecommendType.RECOMMEND);
	}

	@AfterCreate
	private void setGridviewWidth() {
		// A single params object, twice the screen width wide, is shared by all three grids.
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				getScreenWidth() * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
		artList.setLayoutParams(params);
		brokerList.setLayoutParams(params);
		recommendList.setLayoutParams(params);
	}

	@AfterCreate
	private void setHeadListener() {
		head.setNavigationListener(new DiscoverHead.DiscoverHeadListener() {
			@Override
			public boolean leftClick() {
				return true;
			}

			@Override
			public void rightClick() {
			}

			@Override
			public void openDiscover() {
				// Switches the main pager to the discover page.
				MainViewPageActivity.updateViewPager("discoverActivity");
			}

			@Override
			public void openRecommend() {
			}
		});
	}

	@AfterCreate
	private void wholeClick() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewWhole(v);
			}
		};

		playwhole.setOnClickListener(clickListener);
		brokerwhole.setOnClickListener(clickListener);
		groombangwhole.setOnClickListener(clickListener);
	}

	/**
	 * The enum indexes start at 1, so subtracting 1 gives 0, 1 and 2 for ART, AGENT and RECOMMEND.
	 */
	public void viewWhole(View v) {
		switch (v.getId()) {
		case R.id.palywhole:
			showWholeList(RecommendType.ART.getIndex() - 1);
			break;
		case R.id.brokerwhole:
			showWholeList(RecommendType.AGENT.getIndex() - 1);
			break;
		case R.id.groombangwhole:
			showWholeList(RecommendType.RECOMMEND.getIndex() - 1);
			break;
		}
	}

	private void showWholeList(int index) {
		Intent intent = new Intent(this, GroomActivity.class);
		Bundle bundle = new Bundle();
		// GroomActivity reads the category from the "index" extra.
		bundle.putInt("index", index);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Fits five photos, each with its margin, across the screen. For example, a 1080 px screen
	 * with an 8 px margin gives (1080 − 40) / 5 = 208 px per photo.
	 */
	private int caculatePhotoWidth() {
		int screenWidth = getScreenWidth();
		int margin = getResources().getDimensionPixelOffset(
				R.dimen.trace_image_margin_photos)
				* 5;
		return (screenWidth - margin) / 5;
	}

	/**
	 * Created in onCreate with the no-argument Handler constructor, so it is bound to the main
	 * looper and handleMessage runs on the UI thread, where touching views is allowed.
	 */
	static class RecommendHander extends Handler {
		RecommendActivity recommendActivity;

		public RecommendHander(RecommendActivity activity) {
			WeakReference<RecommendActivity> wActivity = new WeakReference<RecommendActivity>(
					activity);
			recommendActivity = wActivity.get();
		}

		@Override
		public void handleMessage(Message msg) {
			App app = (App) recommendActivity.getApplicationContext();
			List<User> userList;
			// The photo width is worked out again for every message.
			int photoWidth = recommendActivity.caculatePhotoWidth();
			switch (msg.what) {
			// what 1, 2 and 3 equal the indexes of ART, AGENT and RECOMMEND. A null obj leaves
			// that grid's current adapter in place.
			case 1:
				if (msg.obj != null) {
					userList = (List<User>) msg.obj;
					recommendActivity.artList.setAdapter(new GroomPhotoAdapter(
							app, photoWidth, userList));
				}
				break;
			case 2:
				if (msg.obj != null) {
					userList = (List<User>) msg.obj;
					recommendActivity.brokerList
							.setAdapter(new GroomPhotoAdapter(app, photoWidth,
									userList));
				}
				break;
			case 3:
				if (msg.obj != null) {
					userList = (List<User>) msg.obj;
					recommendActivity.recommendList
							.setAdapter(new GroomPhotoAdapter(app, photoWidth,
									userList));
				}
				break;
			// what 4 is RecommendType.WRONG, which the model's error listener sends without an
			// object.
			case 4:
				Toast.makeText(recommendActivity,
						R.string.network_exception, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens the clicked advert's URL and title in CoolShareWebActivity.
	 */
	class AdCycleListener implements CycleViewPager.ImageCycleViewListener {
		CycleViewPager cycleViewPage;

		AdCycleListener(CycleViewPager cycleViewPage) {
			this.cycleViewPage = cycleViewPage;
		}

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// Clicks do nothing unless the pager is in cycle mode.
			if (cycleViewPage.isCycle()) {
				Bundle bundle = new Bundle();
				// The position is shifted by one to index back into adlist; for example, position
				// 1 selects adlist entry 0.
				bundle.putString("url", adlist.get(position - 1).getUrl());
				bundle.putString("title", adlist.get(position - 1).getTitle());
				Intent intent = new Intent(RecommendActivity.this,
						CoolShareWebActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

}
