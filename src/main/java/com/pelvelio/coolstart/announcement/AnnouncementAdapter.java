/*
 * Adapter that shows announcements as list rows, building each row once per position and caching
 * it in mapView until notifyDataSetChanged clears the cache. getView inflates a row, fills a
 * ViewHolder with its widgets, and calls bindData, which writes the announcement into those
 * widgets through the shared holder field. The status icon comes from getStatusImageRes, which
 * combines the end-date check in isExpired with the row position. Touching a row opens
 * AnnouncementDetail with that announcement as a serializable extra.
 */
package com.pelvelio.coolstart.announcement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.compment.CoolProfession;
import com.pelvelio.coolstart.compment.city.BaseCityDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.WeakHashMap;

public class AnnouncementAdapter extends BaseAdapter {

	/**
	 * Keyed by position. A row is rebuilt only after its entry is gone, so the data bound when it
	 * was built stays shown until then; notifyDataSetChanged empties it.
	 */
	@SuppressLint("UseSparseArrays")
	public WeakHashMap<Integer, View> mapView = new WeakHashMap<Integer, View>();

	private Context context;
	private LinkedList<Announcement> announcements;
	/**
	 * getView sets this just before bindData, and bindData reads it, so bindData must run only
	 * after getView has assigned the holder for the row being built.
	 */
	private ViewHolder holder;

	public AnnouncementAdapter(Context context, LinkedList<Announcement> announcements) {
		this.context = context;
		this.announcements = announcements;
	}

	@Override
	public int getCount() {
		return announcements.size();
	}

	@Override
	public Object getItem(int postion) {
		return announcements.get(postion);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so an id follows its position rather than its
		// announcement when the list changes.
		return index;
	}

	@Override
	public void notifyDataSetChanged() {
		// The cache is cleared before notifying, so every position is inflated and bound again
		// against the current list.
		mapView.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int postion, View announcementView, ViewGroup parent) {
		View itemView = null;
		// The recycled view passed in is ignored: the cached row for this position is returned, or
		// a new one is built and cached.
		if (mapView.get(postion) == null) {
			holder = new ViewHolder();
			itemView = LayoutInflater.from(context).inflate(R.layout.cool_announcement_item, parent, false);
			holder.title = (TextView) itemView.findViewById(R.id.announcement_title);
			holder.price = (TextView) itemView.findViewById(R.id.announcement_price);
			holder.priceUnit = (TextView) itemView.findViewById(R.id.announcement_price_unit);
			holder.publishTime = (TextView) itemView.findViewById(R.id.announcement_publish_time);
			holder.startTime = (TextView) itemView.findViewById(R.id.announcement_start_time);
			holder.announcementCity = (TextView) itemView.findViewById(R.id.announcement_city);
			holder.address = (TextView) itemView.findViewById(R.id.announcement_address);
			holder.flags = (LinearLayout) itemView.findViewById(R.id.announcement_flags);
			holder.description = (TextView) itemView.findViewById(R.id.announcement_description);
			holder.viewCount = (TextView) itemView.findViewById(R.id.annnouncement_view_count);
			holder.enrollCount = (TextView) itemView.findViewById(R.id.annnouncement_enroll_count);
			holder.commentCount = (TextView) itemView.findViewById(R.id.annnouncement_comment_count);
			holder.status = (ImageView) itemView.findViewById(R.id.ann_status);
			// Declared final so the touch listener can capture the announcement bound to this row.
			final Announcement announcement = announcements.get(postion);
			bindData(itemView, announcement, postion);
			itemView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// performClick runs for every touch event, not only ACTION_UP, and returning
					// true makes the row consume the whole gesture.
					view.performClick();
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("announcement", announcement);
						intent.putExtras(bundle);
						intent.setClass(view.getContext(), AnnouncementDetail.class);
						// This flag is needed because the view's context may not be an Activity,
						// and starting an activity from any other context requires a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						view.getContext().startActivity(intent);
						break;
					default:
						break;
					}
					return true;
				}
			});
			itemView.setTag(holder);
			mapView.put(postion, itemView);
		} else {
			itemView = mapView.get(postion);
			holder = (ViewHolder) itemView.getTag();
		}
		return itemView;
	}

	private void bindData(View view, Announcement announcement, int postion) {
		holder.title.setText(announcement.getTitle());
		// A price of 0 shows the announcement_price_self string instead of a number, and the unit
		// is hidden just below. Any other price shows the number, and the unit is made visible
		// again, which undoes a hide left over from an earlier bind.
		holder.price.setText(announcement.getPrice() == 0 ? context.getResources().getString(
				R.string.announcement_price_self) : announcement.getPrice() + "");
		holder.priceUnit.setVisibility(View.VISIBLE);
		if (announcement.getPrice() == 0) {
			holder.priceUnit.setVisibility(View.GONE);
		}
		holder.publishTime.setText(DateFormatUtil.dateFormat(announcement.getCreatetime()));
		holder.startTime.setText(announcement.getAnnouncementtime() + " 至 " + announcement.getAnnouncementEndtime());
		holder.status.setImageResource(getStatusImageRes(postion, announcement.getAnnouncementEndtime()));
		holder.announcementCity.setText(BaseCityDate.getCityById(String.valueOf(announcement.getCityId()), context));
		holder.address.setText(announcement.getAddress());
		// The tags are cleared first so that profession tags are not added on top of tags from an
		// earlier bind.
		holder.flags.removeAllViews();
		for (Profession p : announcement.getProfessionList()) {
			CoolProfession cp = new CoolProfession(context, p.getName(), 1);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.profession_internal_padding);
			holder.flags.addView(cp, lp);
		}
		holder.description.setText(announcement.getContent());
		// The three counters come from the statistics object and are labelled views, comments and
		// sign-ups.
		holder.viewCount.setText("浏览(" + announcement.getAnnouncementStatistics().getVisitNum() + ")");
		holder.commentCount.setText("评论(" + announcement.getAnnouncementStatistics().getCommentNum() + ")");
		holder.enrollCount.setText("报名(" + announcement.getAnnouncementStatistics().getSignNum() + ")");
	}

	private boolean isExpired(String endTime) {
		// Only the date part is parsed, which gives the start of the end day, and that instant is
		// compared with the current time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Boolean result = false;
		try {
			Date date = formatter.parse(endTime);
			result = date.before(Calendar.getInstance().getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Expired items get lost_ann. Of the rest, positions 0 to 4 get new_ann and later positions
	 * get doing_ann. Example: an unexpired item at position 3 shows new_ann, and the same item at
	 * position 7 shows doing_ann.
	 */
	private int getStatusImageRes(int postion, String endTime) {
		Boolean expired = isExpired(endTime);
		if (expired) {
			return R.drawable.lost_ann;
		} else if (!expired && postion < 5) {
			return R.drawable.new_ann;
		} else {
			return R.drawable.doing_ann;
		}
	}

	/**
	 * Holds one row's widgets. It is stored as the row's tag so that getView can restore it when
	 * it returns a cached row.
	 */
	private final class ViewHolder {
		public TextView title;
		public TextView price;
		public TextView priceUnit;
		public TextView publishTime;
		public TextView startTime;
		public TextView announcementCity;
		public TextView address;
		public LinearLayout flags;
		public TextView description;
		public TextView viewCount;
		public TextView commentCount;
		public TextView enrollCount;
		public ImageView status;
	}
}
