/*
 * A banner of images that pages left and right without reaching an end, with a row of dots and an
 * optional title drawn over its bottom edge. setImageResources builds one dot per URL and a fresh
 * adapter whose page count is many times the image count, so any page position maps to an image by
 * position modulo the count, and paging starts in the middle. Once startImageCycle is called, a
 * task on the view's Handler advances one page every three seconds and re-posts itself; touches,
 * attach and detach cancel and re-arm that task. startImageCycle needs setImageResources to have
 * run first, and the listener loads each image and handles its clicks.
 */
package com.pelvelio.coolstart.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelio.coolstart.R;

import java.util.ArrayList;

/**
 * 轮播图：可左右无限翻的图片，底部有指示点(和标题)；
 * startImageCycle 后每隔 CYCLE_DELAY 毫秒自动翻到下一张，手指按住时暂停。
 * 图片的加载和点击交给 ImageCycleViewListener。
 */
public class ImageCycleView extends LinearLayout {

	/** 自动翻页的间隔(毫秒) */
	private static final int CYCLE_DELAY = 3000;
	/** 多于一张时，可翻的总页数是图片数的这么多倍(从中间开始，两边都翻不到头) */
	private static final int CYCLE_ROUNDS = 1000;

	/**
	 * Fills the frame; its pages are the ImageViews the adapter creates.
	 */
	private ViewPager mBannerPager;
	private LinearLayout mGroup;
	private TextView mTitle;
	/**
	 * One dot per URL, rebuilt by each setImageResources; setCurrent lights index i and darkens
	 * the rest.
	 */
	private ImageView[] mIndicators;

	private ArrayList<String> mImageTitles;
	private ArrayList<String> mImageUrls;
	private ImageCycleViewListener mImageCycleViewListener;

	/**
	 * Created with the view, so it posts to the looper of the thread that built the view, normally
	 * the main thread.
	 */
	private Handler mHandler = new Handler();
	// 是否已开始自动轮播
	private boolean mCycling = false;

	/** 自动翻到下一张 */
	private final Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			// Only ever posted when there are at least two images; it re-posts itself after each
			// step, so it keeps running until a removeCallbacks call drops it.
			mBannerPager.setCurrentItem(mBannerPager.getCurrentItem() + 1, true);
			mHandler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context) {
		super(context);
		init(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Builds the layout in code: a frame filling this view, the pager filling the frame, and a
	 * bottom strip over the pager with the title taking the spare width and the dots to its right.
	 */
	private void init(Context context) {
		setOrientation(VERTICAL);
		FrameLayout frame = new FrameLayout(context);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBannerPager = new ViewPager(context);
		mBannerPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Pages map back to images by modulo: with 3 images, page 1501 is image 1, so the
				// second dot is lit; this relies on mImageUrls already being set.
				setCurrent(position % mImageUrls.size());
			}
		});
		frame.addView(mBannerPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(HORIZONTAL);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		// 8 dp of padding round the strip; dp() drops the fraction when converting.
		int padding = dp(8);
		bottom.setPadding(padding, padding, padding, padding);
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setSingleLine(true);
		// Width 0 with weight 1 gives the title all the width the dots leave.
		bottom.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		mGroup = new LinearLayout(context);
		mGroup.setOrientation(HORIZONTAL);
		bottom.addView(mGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		frame.addView(bottom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	/**
	 * Converts density-independent pixels to pixels for this screen, truncating: 8 dp at density
	 * 1.5 gives 12.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * 设置要轮播的图片
	 * 
	 * @param imageTitleList 每张图的标题，为 null 时不显示标题
	 * @param imageUrlList 图片地址
	 * @param imageCycleViewListener 加载图片和点击图片的回调
	 */
	public void setImageResources(ArrayList<String> imageTitleList, ArrayList<String> imageUrlList,
			ImageCycleViewListener imageCycleViewListener) {
		// The lists are kept by reference and read on every page change; when a title list is
		// given it needs an entry for each URL index.
		mImageTitles = imageTitleList;
		mImageUrls = imageUrlList;
		mImageCycleViewListener = imageCycleViewListener;
		int count = imageUrlList.size();
		mGroup.removeAllViews();
		mIndicators = new ImageView[count];
		for (int i = 0; i < count; i++) {
			ImageView indicator = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(dp(8), dp(8));
			lp.leftMargin = dp(3);
			lp.rightMargin = dp(3);
			mGroup.addView(indicator, lp);
			mIndicators[i] = indicator;
		}
		// A new adapter each time, so the pager builds its pages afresh from the new lists.
		mBannerPager.setAdapter(new ImageCycleAdapter());
		// Starting page: with 4 images, 4 * 1000 / 2 = 2000, a multiple of 4, so image 0 shows
		// with 2000 pages to go either way; any count gives a multiple of itself here. A single
		// image has one page, so it starts at 0. setCurrent(0) is called directly so the dots and
		// title are right without relying on a page-change callback.
		if (count > 0) {
			// 从中间开始，停在第一张
			mBannerPager.setCurrentItem(count > 1 ? count * CYCLE_ROUNDS / 2 : 0, false);
			setCurrent(0);
		} else {
			// No images: the dot row is already empty, and the title is cleared.
			mTitle.setText("");
		}
	}

	/**
	 * 当前是第 index 张：更新指示点和标题
	 */
	private void setCurrent(int index) {
		// index is an image index, already reduced modulo the image count.
		for (int i = 0; i < mIndicators.length; i++) {
			mIndicators[i].setBackgroundResource(i == index ? R.drawable.cool_dot_white
					: R.drawable.cool_dot_black);
		}
		// ArrayList.get throws if the title list is shorter than the URL list.
		mTitle.setText(mImageTitles == null ? "" : mImageTitles.get(index));
	}

	/**
	 * 开始自动轮播(多于一张时)
	 */
	public void startImageCycle() {
		// This class never sets it back to false, so later attach and touch events keep re-arming
		// the timer.
		mCycling = true;
		restartTimer();
	}

	/** 轮播中时重新开始计时 */
	private void restartTimer() {
		// Drops any queued step first, so calling this twice never leaves two self-reposting
		// chains running at double speed.
		mHandler.removeCallbacks(mImageTimerTask);
		// With one image or none there is nothing to cycle, so nothing is queued.
		if (mCycling && mImageUrls.size() > 1) {
			mHandler.postDelayed(mImageTimerTask, CYCLE_DELAY);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 手指按住时暂停，松开后继续
		int action = event.getAction();
		// Seen before the children get the event, so the pause holds while the pager is dragged;
		// UP or CANCEL re-arms a full three-second delay.
		if (action == MotionEvent.ACTION_DOWN) {
			mHandler.removeCallbacks(mImageTimerTask);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			restartTimer();
		}
		// The event still goes on to the pager, so swipes work as normal.
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 列表头滚出屏幕再滚回来时接着轮播
		restartTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this the self-reposting task would keep paging a view that is no longer in a
		// window.
		mHandler.removeCallbacks(mImageTimerTask);
		super.onDetachedFromWindow();
	}

	/**
	 * 轮播图的回调
	 */
	public interface ImageCycleViewListener {
		/** 加载图片到 imageView */
		void displayImage(String imageURL, ImageView imageView);

		/** 点了第 position 张图 */
		void onImageClick(int position, View imageView);
	}

	/**
	 * 第 i 页显示第 i % 图片数 张图
	 */
	private class ImageCycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			int count = mImageUrls.size();
			// Two or more images give count * 1000 pages; one image gives a single page that can't
			// be swiped; none gives no pages.
			return count > 1 ? count * CYCLE_ROUNDS : count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// index is fixed for this page, so a click reports the image index, not the page
			// position.
			final int index = position % mImageUrls.size();
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mImageCycleViewListener.onImageClick(index, v);
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// The view is already in the pager when the listener loads into it.
			mImageCycleViewListener.displayImage(mImageUrls.get(index), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the ImageView that instantiateItem returned.
			container.removeView((View) object);
		}
	}
}
