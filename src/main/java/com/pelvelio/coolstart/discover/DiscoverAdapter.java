/*
 * Supplies list rows for a feed of Dynamic items. Each position is inflated and bound once, then
 * kept in mapView, so later getView calls for that position return the same View. bindData fills
 * the nickname, time, counts, profession tags and avatar, then calls fillCover to size and load
 * the cover and show or hide the play marker. bindData and fillCover both act through the shared
 * holder field, so they must run right after getView sets it. Every getView call also records the
 * row's cover and avatar in images and icons by position, which getImages and getIcons hand out.
 */
package com.pelvelio.coolstart.discover;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.DynamicType;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.compment.CoolProfession;
import com.pelvelio.coolstart.compment.CoolSwitch;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.myspace.OtherSpaceActivity;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;
import java.util.WeakHashMap;

public class DiscoverAdapter extends BaseAdapter {
	// 按位置记录的封面图与头像
	private WeakHashMap<Integer, ImageView> images = new WeakHashMap<Integer, ImageView>();
	private WeakHashMap<Integer, RoundImageView> icons = new WeakHashMap<Integer, RoundImageView>();
	/**
	 * Holder of the row that getView last built or fetched; bindData and fillCover write through
	 * it rather than taking it as a parameter.
	 */
	private ViewHolder holder = null;
	/**
	 * A position found here is returned as is and is never bound again, even if the dynamics list
	 * changes.
	 */
	public WeakHashMap<Integer, View> mapView = new WeakHashMap<Integer, View>();
	private LayoutInflater layoutInflater;
	public List<Dynamic> dynamics;
	private App context;
	/**
	 * Width used to scale each cover's height in fillCover.
	 */
	private int screenWidth;

	public DiscoverAdapter(List<Dynamic> dynamics, Context context,
			int screenWidth) {
		this.dynamics = dynamics;
		this.layoutInflater = LayoutInflater.from(context);
		// The context passed in must be the App instance, or this cast throws ClassCastException.
		this.context = (App) context;
		this.screenWidth = screenWidth;
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// Only a position with no cached row is inflated and bound; the else branch just fetches
		// the row and its holder.
		if (null == mapView.get(position)) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.cool_discover_item, parent,
					false);
			holder.icon = (RoundImageView) view.findViewById(R.id.icon);
			holder.title = (TextView) view.findViewById(R.id.dynamic_nickname);
			holder.createTime = (TextView) view.findViewById(R.id.dynamic_time);
			holder.praiseCount = (TextView) view
					.findViewById(R.id.discover_praise_count);
			holder.commentCount = (TextView) view
					.findViewById(R.id.discover_comment_count);
			holder.professions = (LinearLayout) view
					.findViewById(R.id.discover_professions);

			holder.praiseCountText = (TextView) view
					.findViewById(R.id.discover_praise_count);
			holder.cover = (ImageView) view.findViewById(R.id.discover_cover);
			holder.tvPlay = (ImageView) view.findViewById(R.id.tv_play);
			// The row is cached before binding, so a row stays cached even if binding throws.
			mapView.put(position, view);
			view.setTag(holder);

			final Dynamic dynamic = (Dynamic) getItem(position);
			bindData(dynamic);
			// performClick runs on every touch event, but DiscoverDetail opens only on ACTION_UP.
			// Returning true consumes every event. The item used is the one captured when the row
			// was built.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.performClick();
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						Intent intent = new Intent();
						intent.setClass(v.getContext(), DiscoverDetail.class);
						intent.putExtra("dynamicId", dynamic.getId());
						// NEW_TASK lets startActivity work even when the view's context is not an
						// Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						v.getContext().startActivity(intent);
						break;
					default:
						break;
					}
					return true;
				}
			});
		} else {
			view = mapView.get(position);
			holder = (ViewHolder) view.getTag();
		}
		// This runs in both branches, so a reused row is recorded again under its position.
		images.put(position, holder.cover);
		icons.put(position, holder.icon);
		return view;
	}

	private void bindData(final Dynamic dynamic) {
		// The item must carry a user and statistics; a null there throws here, and nothing in this
		// method catches it.
		holder.title.setText(dynamic.getUser().getNickName());
		holder.createTime.setText(DateFormatUtil.dateFormat(dynamic
				.getCreatetime()));
		// Adding "" turns the count into text; passing the int to setText would be read as a
		// string resource id.
		holder.praiseCount.setText(dynamic.getDynamicStatistics()
				.getPraiseNum() + "");
		holder.commentCount.setText(dynamic.getDynamicStatistics()
				.getCommentNum() + "");
		// Old tags are cleared before the item's professions are added, one CoolProfession view
		// each.
		holder.professions.removeAllViews();
		for (Profession myProfession : dynamic.getUser().getMyProfessions()) {
			CoolProfession cp = new CoolProfession(context,
					myProfession.getName(), 0);
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = context.getResources().getDimensionPixelSize(
					R.dimen.profession_internal_padding);
			params.topMargin = context.getResources().getDimensionPixelSize(
					R.dimen.profession_internal_padding);
			holder.professions.addView(cp, params);
		}
		// The placeholder goes first: a cached avatar is set at once by displayImage.
		holder.icon.setImageResource(R.drawable.user_default);
		context.getImageLoader().displayImage(
				"http://www.app.example/facade/"
						+ dynamic.getUser().getIconUrl(
								ImagePattern.Icon.M.getValue()),
				new ImageViewAware(holder.icon),
				context.getImageLoaderOptions());
		// A null VIP flag counts as not VIP.
		holder.icon
				.setVip(dynamic.getUser().getIsVip() == null ? false
						: dynamic.getUser().getIsVip());
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failure to open the other user's space is logged and otherwise ignored.
				try {
					Intent intent = new Intent();
					intent.putExtra("userId", dynamic.getUserId());
					intent.setClass(context, OtherSpaceActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					Log.e("DiscoverAdapter", "启动他人空间出错 ", e);
				}
			}
		});

		fillCover(dynamic);
	}

	public WeakHashMap<Integer, ImageView> getImages() {
		return images;
	}

	public WeakHashMap<Integer, RoundImageView> getIcons() {
		return icons;
	}

	private void fillCover(Dynamic dynamic) {
		try {
			// Height keeps the image's aspect ratio at full screen width, multiplying before the
			// integer division: with screenWidth 1080 and an 800×600 image, 1080*600/800 = 810. A
			// width of 0 throws ArithmeticException, which the catch below takes, so the cover is
			// neither loaded nor given a play marker.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth * dynamic.getHeight()
							/ dynamic.getWidth());
			holder.cover.setLayoutParams(layoutParams);

			context.getImageLoader().displayImage(
					"http://www.app.example/facade/"
							+ dynamic.getCoverImage(ImagePattern.Dynamic.L
									.getValue()),
					new ImageViewAware(holder.cover),
					context.getImageLoaderOptions());

			// Video items show the play marker centred over the cover; all others hide it with
			// GONE, so it takes no space.
			if (dynamic.getDynamicType() == DynamicType.VIDEO.getValue()) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				holder.tvPlay.setVisibility(View.VISIBLE);
				holder.tvPlay.setLayoutParams(params);
			} else {
				holder.tvPlay.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// Any failure in the cover setup is printed and skips the remaining steps.
			e.printStackTrace();
		}
	}

	/**
	 * Views of one row, kept as the row's tag so a cached row can be reached again without
	 * findViewById.
	 */
	public static final class ViewHolder {
		public RoundImageView icon;
		public TextView title;
		public TextView createTime;
		public TextView praiseCount;
		public TextView commentCount;
		private LinearLayout professions;
		/** 点赞文字提示 */
		public TextView praiseCountText;
		public ImageView cover;
		public ImageView tvPlay;
		public CoolSwitch praiseBt;
	}
}
