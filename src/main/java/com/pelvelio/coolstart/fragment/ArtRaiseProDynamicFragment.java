/*
 * Shows a project's dynamics as a list that loads one page at a time. onCreateView binds the
 * views, then initView reads the projectID argument and asks the presenter for the first page with
 * an empty cursor. The presenter answers through setArtRaiseProDynamic with JSON. The first
 * non-empty page fills totalList and builds the adapter and the load-more footer, and later pages
 * are appended to the same list. endId always holds the id of the last item received, and the
 * footer button sends it back to the presenter to fetch the next page.
 */
package com.pelvelio.coolstart.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.activity.ViewProDynamicPicActivity;
import com.pelvelio.coolstart.adapter.MyBaseAdapter;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.YcNews;
import com.pelvelio.coolstart.common.pojo.YcNewsPic;
import com.pelvelio.coolstart.compment.CoolGridView;
import com.pelvelio.coolstart.compment.CoolListView;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.presenter.ArtRaiseProDynamicPresenterImpl;
import com.pelvelio.coolstart.util.DateUtil;
import com.pelvelio.coolstart.util.JsonUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ArtRaiseProDynamicFragment extends Fragment implements IArtRaiseProDynamicView {
	private CoolListView lv_artRaiseDynamic;
	private LinearLayout layout_nodata;
	private TextView tv_nodata;
	private LinearLayout ll_loading;
	private Button btn_loadmore;
	
	private ArtRaiseProDynamicPresenterImpl presenter;
	private MyBaseAdapter adapter;
	private MyBaseAdapter picAdapter;
	/**
	 * Read from the fragment arguments under "projectID" and passed with every page request.
	 */
	private String projectID;
	/**
	 * Backing list of the row adapter; it only grows, since each page is appended to it.
	 */
	private List<YcNews> totalList = new ArrayList<YcNews>();
	private List<YcNews> list;
	/**
	 * Paging cursor; it stays 0 until a non-empty page has arrived, so initView uses it to tell a
	 * first load from a view rebuilt after data exists.
	 */
	private int endId = 0;
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.activity_artraise_dynamic_lv, container, false);
		lv_artRaiseDynamic = (CoolListView) contentView.findViewById(R.id.lv_artRaiseDynamic);
		layout_nodata = (LinearLayout) contentView.findViewById(R.id.layout_nodata);
		tv_nodata = (TextView) contentView.findViewById(R.id.tv_nodata);
		initView();
		return contentView;
	}

	private void initView() {
		Bundle extras = getArguments();
		// The fragment must be created with arguments, because a missing bundle makes getArguments
		// return null here.
		projectID = extras.getString("projectID");
		presenter = new ArtRaiseProDynamicPresenterImpl(ArtRaiseProDynamicFragment.this);
		
		// Only the first time is data fetched, with an empty cursor. Once pages are held, a
		// recreated view is refilled from totalList without a new request.
		if (endId == 0) {
			presenter.getArtRaiseProDynamicData(projectID, "");
		} else {
			// 初始化控件信息
			initAdapter();
		}
	}

	@SuppressLint("InflateParams")
	private void initAdapter() {
		/* 加载装载项目动态数据 */
		adapter = new MyBaseAdapter(totalList, getActivity()) {
			@Override
			public View createView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				
				// Rows are recycled: a new row inflates its layout and caches a ViewHolder in the
				// tag, and a reused row takes the cached holder back.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.activity_artraise_detail_prodynamic, parent,false);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				YcNews proDynamic = totalList.get(position);
				holder.tv_artRaiseDetail_proDynamic_date.setText(DateUtil.stringToDate(proDynamic.getCreatetime()));
				holder.tv_artRaiseDetail_proDynamic_content.setText(proDynamic.getContent());
				// 照片信息装载
				final List<YcNewsPic> picList = proDynamic.getNewsPiclist();
				if (picList != null) {
					// A new picture adapter is built on every row bind. The field keeps only the
					// one made last, and each grid holds its own through setAdapter.
					picAdapter = new MyBaseAdapter(picList,getActivity()) {
						@Override
						public View createView(final int position, View convertView,
								ViewGroup parent) {
							GridViewHolder gridViewHolder;
							if (convertView == null) {
								convertView = getActivity().getLayoutInflater().inflate(R.layout.activity_myraiseproject_addprodynamic,parent, false);
								gridViewHolder = new GridViewHolder(convertView);
								convertView.setTag(gridViewHolder);
							} else {
								gridViewHolder = (GridViewHolder) convertView.getTag();
							}

							ViewGroup.LayoutParams params = convertView.getLayoutParams();
							// Each grid cell is forced square, with sides a quarter of the usable
							// screen width.
							params.width = calculatePhotoWidth();
							params.height = params.width;
							convertView.setLayoutParams(params);

							BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
							// Caps the decoded bitmap at the cell size so full images are not kept
							// in memory for small thumbnails.
							bitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(params.width, params.height));

							// The image path for the Dynamic.L pattern is appended to the fixed
							// server prefix.
							String url = "http://www.appserver.example/facade/" + picList.get(position).getNewsImage(ImagePattern.Dynamic.L.getValue());
							App.getInstance().getBitmapUtils().display(gridViewHolder.iv_myRaiseProject_gvItem, url, bitmapDisplayConfig);

							/* 点击项目图片大图显示 */
							gridViewHolder.iv_myRaiseProject_gvItem.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Builds the URLs of every picture in this dynamic, not just
									// the tapped one. The viewer gets the whole set plus the
									// tapped index, so it can page through them.
									String[] photoPaths = new String[picList.size()];
									for (int i = 0; i < picList.size(); i++) {
										photoPaths[i] = "http://www.appserver.example/facade/" + picList.get(i).getNewsImage(ImagePattern.Dynamic.L.getValue());
									}

									Intent intent = new Intent(getActivity(), ViewProDynamicPicActivity.class);
									Bundle bundle = new Bundle();
									bundle.putStringArray("photoPaths", photoPaths);
									// This position is the picture's index inside the grid, not
									// the row's, because the inner createView parameter hides the
									// outer one.
									bundle.putInt("index", position);
									intent.putExtras(bundle);

									startActivity(intent);
								}
							});
							return convertView;
						}
					};
				} else {
					// 没有照片时不沿用上一条动态的照片
					picAdapter = null;
				}
				
				// Setting null on rows without pictures clears a grid that was reused from a row
				// that had some.
				holder.gv_artRaiseDetail_proDynamic_pic.setAdapter(picAdapter);
				return convertView;
			}
		};

		try {
			@SuppressLint("InflateParams")
			View footView = getActivity().getLayoutInflater().inflate(R.layout.activity_artraisedetail_procomment_footview, null);
			// 加载更多
			ll_loading = (LinearLayout) footView.findViewById(R.id.ll_loading);
			// A first page with fewer than 10 items means there is nothing more to load, so the
			// loading footer is hidden at once.
			if (totalList.size() < 10) {
				ll_loading.setVisibility(View.GONE);
			}
			btn_loadmore = (Button) footView.findViewById(R.id.btn_loadmore);
			btn_loadmore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the last received id as the cursor, so the presenter's reply continues
					// after it.
					presenter.getArtRaiseProDynamicData(projectID,String.valueOf(endId));
				}
			});
			// The footer is attached before the adapter is set.
			lv_artRaiseDynamic.addFooterView(footView);
			lv_artRaiseDynamic.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Description: 计算每个项目封面图片的宽度<br>
	 */
	private int calculatePhotoWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Takes the screen width, minus two outer margins and three gaps between four columns, and
		// divides it by four. For example, with 1080 px, 16 px margins and 8 px gaps: (1080 - 32 -
		// 24) / 4 = 256 px.
		return (metrics.widthPixels - getResources().getDimensionPixelOffset(R.dimen.grid_horizontal_margin) * 2 - getResources().getDimensionPixelOffset(R.dimen.trace_image_margin_photos) * 3) / 4;
	}

	@Override
	public void setArtRaiseProDynamic(String response) {
		list = JsonUtil.parseArray(response, YcNews.class);
		// An empty page leaves endId unchanged.
		if (list.size() > 0) {
			// The first non-empty page creates the adapter. Later pages only append and notify, so
			// the adapter and footer are built once.
			if (totalList.size() == 0) {
				totalList.addAll(list);
				// 初始化控件信息
				initAdapter();
			} else {
				// A short later page is the last one, so the footer is hidden.
				if (list.size() < 10) {
					ll_loading.setVisibility(View.GONE);
				}
				totalList.addAll(list);
				adapter.notifyDataSetChanged();
			}
			// The cursor moves to the last item of the page just added, in both branches.
			endId = list.get(list.size() - 1).getId();
		} else {
			// No data at all shows the empty state. An empty later page hides the footer after a
			// one-second delay.
			if (totalList.size() == 0) {
				layout_nodata.setVisibility(View.VISIBLE);
				tv_nodata.setText("暂无动态");
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ll_loading.setVisibility(View.GONE);
					}
				}, 1000);
			}
		}
	}

	/*
	 * 项目动态页面相关控件声明
	 */
	class ViewHolder {
		private TextView tv_artRaiseDetail_proDynamic_date;
		private TextView tv_artRaiseDetail_proDynamic_content;
		private CoolGridView gv_artRaiseDetail_proDynamic_pic;

		public ViewHolder(View view) {
			tv_artRaiseDetail_proDynamic_date = (TextView) view.findViewById(R.id.tv_artRaiseDetail_proDynamic_date);
			tv_artRaiseDetail_proDynamic_content = (TextView) view.findViewById(R.id.tv_artRaiseDetail_proDynamic_content);
			gv_artRaiseDetail_proDynamic_pic = (CoolGridView) view.findViewById(R.id.gv_artRaiseDetail_proDynamic_pic);
		}
	}
	
	/*
	 * 项目相片相关控件声明
	 */
	class GridViewHolder {
		/** 项目封面图片 */
		private RoundImageView iv_myRaiseProject_gvItem;

		public GridViewHolder(View view) {
			iv_myRaiseProject_gvItem = (RoundImageView) view.findViewById(R.id.photo);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
        try {
            // Uses reflection to null Fragment's private mChildFragmentManager, so a later attach
            // does not find the previous child manager. If the field is missing or cannot be
            // written, it throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
	}
}
