/*
 * Fills a grid of square thumbnails for feed items, and tapping a thumbnail opens DiscoverDetail
 * for that item. Each cell is built once per position and kept in mapView, so later getView calls
 * return the same View. update swaps in a new list and clears that cache, so every cell is built
 * again. Each getView call records the cell's image in images by position, which getImages hands
 * out.
 */
package com.pelvelio.coolstart.discover;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.DynamicType;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;
import java.util.WeakHashMap;

public class DiscoverPhotoAdapter extends BaseAdapter {

	private App context;
	public List<Dynamic> lists;// 动态列表
	private int photoWidth;// 图片宽
	public WeakHashMap<Integer, View> mapView = new WeakHashMap<Integer, View>();
	private WeakHashMap<Integer, ImageView> images = new WeakHashMap<Integer, ImageView>();

	public DiscoverPhotoAdapter(Context context, int photoWidth,
			List<Dynamic> lists) {
		this.context = (App) context;
		this.lists = lists;
		this.photoWidth = photoWidth;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// A cached position skips the image load, sizing and listener setup below.
		if (null == mapView.get(position)) {
			holder = new ViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			view = layoutInflater.inflate(R.layout.cool_discover_photo, parent,
					false);
			holder.imageview = (RoundImageView) view.findViewById(R.id.photo);
			holder.tvPlay = (ImageView) view.findViewById(R.id.tv_play);
			mapView.put(position, view);
			view.setTag(holder);
			String imagePath = "http://www.app.example/facade/"
					+ lists.get(position).getCoverImage(
							ImagePattern.Dynamic.L.getValue());
			context.getImageLoader().displayImage(imagePath,
					new ImageViewAware(holder.imageview),
					context.getImageLoaderOptions());
			// The cell is made square, photoWidth on each side, using the layout params that
			// inflate gave it from the parent.
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = photoWidth;
			layoutParams.height = photoWidth;
			view.setLayoutParams(layoutParams);

			if (lists.get(position).getDynamicType() == DynamicType.VIDEO
					.getValue()) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						dip2px(context, 50), dip2px(context, 50));
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				holder.tvPlay.setVisibility(View.VISIBLE);
				holder.tvPlay.setLayoutParams(params);
			} else {
				holder.tvPlay.setVisibility(View.GONE);
			}

			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(v.getContext(), DiscoverDetail.class);
					// The item is looked up when tapped, not when the cell was built.
					intent.putExtra("dynamicId", lists.get(position)
							.getId());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					v.getContext().startActivity(intent);
				}
			});
		} else {
			view = mapView.get(position);
			holder = (ViewHolder) view.getTag();
		}
		images.put(position, holder.imageview);
		return view;
	}

	public WeakHashMap<Integer, ImageView> getImages() {
		return images;
	}

	/**
	 * mapView is cleared, so every position is built again from the new list.
	 */
	public void update(List<Dynamic> dynamics) {
		lists = dynamics;
		mapView.clear();
		notifyDataSetChanged();
	}

	/** dp 转像素 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 50dp at density 2.75 gives
		// 137.5 + 0.5 = 138.
		return (int) (dpValue * scale + 0.5f);
	}

	final class ViewHolder {
		RoundImageView imageview;
		ImageView tvPlay;
	}
}
