/*
 * Runs an image carousel as a Fragment that builds its own ViewPager, with a row of indicator dots
 * laid over its bottom edge. onCreateView must run before setData, setWheel or setIndicatorCenter,
 * because they use the views and the handler it creates. setCycle or setWheel must come before
 * setData, because setData sizes the dots by isCycle. onPageSelected maps the copies at either end
 * to real pages and sets the dot, and onPageScrollStateChanged moves to that page once scrolling
 * stops. wheelRunnable advances one page per interval.
 */
package com.pelvelio.coolstart.cycle;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvelio.coolstart.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 无限循环的轮播图(放在布局的 &lt;fragment&gt; 里)，底部有指示点。
 * 循环时 setData 的图片列表是 [最后一张, 第 1 张 ... 第 n 张, 第 1 张]：
 * 翻到两头的副本时跳回对应的真图，指示点按真图算。
 * setWheel(true) 时每隔 setTime 毫秒自动翻到下一张，手指拖动时暂停。
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	/** 图片点击的监听 */
	public interface ImageCycleViewListener {
		/**
		 * @param info 这张图的信息
		 * @param position 这张图在 setData 的图片列表中的下标(循环时真图从 1 起)
		 * @param imageView 被点的图片
		 */
		void onImageClick(ADInfo info, int position, View imageView);
	}

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos;
	private ImageCycleViewListener mImageCycleViewListener;

	private FrameLayout viewPagerFragmentLayout;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageView[] indicators;

	private CycleViewPagerHandler handler;

	// 自动翻页的间隔(毫秒)
	private int time = 5000;
	// 当前页(图片列表中的下标)
	private int currentPosition = 0;
	// 手指正在拖动
	private boolean isScrolling = false;
	// 是否循环
	private boolean isCycle = false;
	// 是否自动翻页
	private boolean isWheel = false;
	// 上次拖动结束的时间
	private long releaseTime = 0;

	/** 自动翻页 */
	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isWheel) {
				return;
			}
			// 刚拖动过的不马上翻
			if (!isScrolling && imageViews.size() > 1
					&& System.currentTimeMillis() - releaseTime > time - 500) {
				// With the default time of 5000, no page turn happens if a drag ended less than
				// 4500 ms ago. Moving past the last real page lands on the copy of the first,
				// which onPageSelected and the idle handling turn back into page 1.
				viewPager.setCurrentItem(currentPosition + 1, true);
			}
			// The runnable re-posts itself on every run, so the single post from setWheel keeps it
			// going until the callbacks are removed.
			handler.postDelayed(this, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		handler = new CycleViewPagerHandler(getActivity());
		viewPagerFragmentLayout = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		viewPager.setOnPageChangeListener(this);
		viewPagerFragmentLayout.addView(viewPager, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(getActivity());
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The padding and dot sizes are given in dp and converted with dp(), so they scale with
		// screen density.
		int padding = dp(8);
		indicatorLayout.setPadding(padding, padding, padding, padding);
		viewPagerFragmentLayout.addView(indicatorLayout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
		return viewPagerFragmentLayout;
	}

	/**
	 * Converts dp to pixels for the current display and truncates any fraction.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * 设置图片和点击监听。循环时先 setCycle(true)，views 比 list 多头尾两个副本。
	 */
	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		// An empty list hides the whole carousel and leaves the previous adapter and dots in
		// place.
		if (views.size() == 0) {
			viewPagerFragmentLayout.setVisibility(View.GONE);
			return;
		}
		viewPagerFragmentLayout.setVisibility(View.VISIBLE);
		imageViews.addAll(views);

		// In cycle mode, 3 ads come with 5 views ordered [3rd, 1st, 2nd, 3rd, 1st], which gives 3
		// dots.
		int indicatorCount = isCycle ? views.size() - 2 : views.size();
		indicators = new ImageView[indicatorCount];
		indicatorLayout.removeAllViews();
		for (int i = 0; i < indicatorCount; i++) {
			ImageView indicator = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.leftMargin = dp(3);
			lp.rightMargin = dp(3);
			indicatorLayout.addView(indicator, lp);
			indicators[i] = indicator;
		}

		// A new adapter replaces any earlier pages. In cycle mode the pager starts at index 1, the
		// first real image, which is dot 0.
		viewPager.setAdapter(new ViewPagerAdapter());
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(0);
	}

	/**
	 * 设置当前的指示点
	 */
	private void setIndicator(int selectedPosition) {
		// Exactly one dot gets the white drawable. A selectedPosition outside 0 to length - 1
		// leaves every dot black.
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(i == selectedPosition ? R.drawable.cool_dot_white
					: R.drawable.cool_dot_black);
		}
	}

	/**
	 * 是否循环：循环时 setData 的图片列表须带头尾副本
	 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * 是否自动翻页；自动翻页时也循环
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Pending runs are removed first, so repeated calls never stack several runnables. isCycle
		// is forced on because automatic paging moves past the last real page onto the end copy.
		handler.removeCallbacks(wheelRunnable);
		if (isWheel) {
			isCycle = true;
			handler.postDelayed(wheelRunnable, time);
		}
	}

	/**
	 * 自动翻页的间隔(毫秒)
	 */
	public void setTime(int time) {
		// wheelRunnable reads this value on every run, so a new value applies from its next post.
		// The first delay after setWheel uses the value set at the time of that call.
		this.time = time;
	}

	/**
	 * 指示点放在底部中间(默认在右下角)
	 */
	public void setIndicatorCenter() {
		// Works only after onCreateView, since it changes the layout params set there.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		indicatorLayout.setLayoutParams(lp);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the self-reposting runnable so it no longer drives the pager once the fragment is
		// destroyed.
		handler.removeCallbacks(wheelRunnable);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = true;
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			// releaseTime is set at the end of every scroll, automatic ones included.
			releaseTime = System.currentTimeMillis();
			isScrolling = false;
			// 停在头尾副本上时，不带动画地换成对应的真图
			viewPager.setCurrentItem(currentPosition, false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// With 5 views, max is 4. Selecting 0 (the copy of the last) sets currentPosition to 3,
		// and selecting 4 (the copy of the first) sets it to 1. Dots are indexed from 0, hence
		// currentPosition - 1 in cycle mode.
		int max = imageViews.size() - 1;
		currentPosition = position;
		if (isCycle) {
			if (position == 0) {
				currentPosition = max - 1;
			} else if (position == max) {
				currentPosition = 1;
			}
			setIndicator(currentPosition - 1);
		} else {
			setIndicator(currentPosition);
		}
	}

	/**
	 * 按 setData 的图片列表显示，点击时回调 ImageCycleViewListener
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The same ImageView objects are handed out every time a page is created, and their
			// click listener is replaced each time.
			ImageView view = imageViews.get(position);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads currentPosition rather than this page's position, and infos is offset
					// by one in cycle mode. The listener given to setData must not be null once
					// images can be clicked.
					ADInfo info = infos.get(isCycle ? currentPosition - 1 : currentPosition);
					mImageCycleViewListener.onImageClick(info, currentPosition, v);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
