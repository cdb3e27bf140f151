/*
 * Draws a vertical column of adapter texts with the current item in the center band, driven by one
 * pixel offset at which item i is centered when offset is i times the item height. Drags change
 * the offset directly; flings and taps animate it through a Scroller that computeScroll reads each
 * frame. Every offset change recomputes the nearest item and notifies listeners when it changes.
 * After a fling or tap animation ends, or on a slow release, justify animates to the exact item
 * position. The item height comes from the text size, so measuring and drawing both follow from
 * it.
 */
package com.pelvelio.coolstart.compment.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：一列竖直滚动的文字，中间一行是当前项。
 * 拖动或快速滑动后停在最近的一项；点一下上下的项会滚到那一项。
 * 当前项每改变一次就通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	/** 默认可见项数 */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** 回到整项位置的动画时长 */
	private static final int JUSTIFY_DURATION = 200;

	private static final int TEXT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFCCCCCC;

	/**
	 * Null until setViewAdapter; measuring, drawing, setCurrentItem and tapping all handle null.
	 */
	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** 滚动位置(px)：第 i 项居中时为 i * 项高 */
	private int offset = 0;
	/** 快速滑动停下后是否还要对齐到整项 */
	private boolean justifyAfterScroll = false;

	private TextPaint textPaint;
	private Paint linePaint;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(TEXT_COLOR);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				context.getResources().getDisplayMetrics()));
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		// Long-press is turned off so that holding still and then moving is still treated as a
		// scroll.
		gestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * 设置数据。当前项超出新数据的范围时移到最后一项(不通知)，
	 * 需要通知的调用者随后自己调用 setCurrentItem。
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Stops any running fling so it cannot move through the new data using the old offsets.
		scroller.forceFinished(true);
		justifyAfterScroll = false;
		// Example: current item 10 with a new 3-item adapter becomes 2; an empty adapter gives 0.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		// Snaps the offset to the current item without notifying listeners.
		offset = currentItem * getItemHeight();
		requestLayout();
		invalidate();
	}

	/**
	 * 设置可见的项数，决定 wrap_content 时的高度
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 直接跳到第 index 项；下标不在数据范围内(如 -1)时不做任何事
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		scroller.forceFinished(true);
		justifyAfterScroll = false;
		// The offset is set before changeCurrentItem, so listeners see the wheel already at its
		// new position.
		offset = index * getItemHeight();
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Iterates over a copy so a listener can add listeners during the callback without a
			// ConcurrentModificationException.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/** 一项的高度 */
	private int getItemHeight() {
		// Example: 18sp at density 2 is 36 px, giving an item height of (int) 79.2 = 79 px.
		return (int) (textPaint.getTextSize() * 2.2f);
	}

	private int getMaxOffset() {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return 0;
		}
		return (adapter.getItemsCount() - 1) * getItemHeight();
	}

	/** 移到 newOffset(限制在数据范围内)，并让最近的一项成为当前项 */
	private void setOffset(int newOffset) {
		// Clamped to [0, (count - 1) * item height]; e.g. 10 items of height 50 give 0 to 450.
		offset = Math.max(0, Math.min(getMaxOffset(), newOffset));
		if (adapter != null && adapter.getItemsCount() > 0) {
			int itemHeight = getItemHeight();
			// Rounds to the nearest item: with height 50, offset 124 gives (124 + 25) / 50 = 2,
			// and offset 126 gives 3.
			changeCurrentItem((offset + itemHeight / 2) / itemHeight);
		}
		invalidate();
	}

	/** 平滑滚到当前项的整项位置 */
	private void justify() {
		int target = currentItem * getItemHeight();
		justifyAfterScroll = false;
		if (offset != target) {
			// The scroller animates y from the current offset to the target, and computeScroll
			// feeds each value back through setOffset.
			scroller.startScroll(0, offset, 0, target - offset, JUSTIFY_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			setOffset(scroller.getCurrY());
			// Justifies once the fling or tap animation has finished, snapping from wherever it
			// stopped onto the item that is now current.
			if (scroller.isFinished() && justifyAfterScroll) {
				justify();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Adds a 10dp margin on each side of the widest item text.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		float maxTextWidth = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				maxTextWidth = Math.max(maxTextWidth, textPaint.measureText(adapter.getItemText(i).toString()));
			}
		}
		int width = (int) maxTextWidth + 2 * padding + getPaddingLeft() + getPaddingRight();
		// Example: 7 visible items of 79 px give 553 px plus vertical padding; resolveSize then
		// applies the parent's exact or at-most limit.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		// The center uses the full view height and ignores padding, matching the centerY that
		// getInitPosition-driven offsets assume.
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// 中间一行的上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Draws only items within half a view height of the center, plus one more on each side
		// from floor and ceil. Example: centerY 200, item height 50, offset 300 gives first = 2
		// and last = 10, each capped to the data range.
		int first = Math.max(0, (int) Math.floor((offset - centerY) / itemHeight));
		int last = Math.min(adapter.getItemsCount() - 1, (int) Math.ceil((offset + centerY) / itemHeight));
		for (int i = first; i <= last; i++) {
			float y = centerY + i * itemHeight - offset;
			// 离中间越远越淡
			float distance = Math.min(1f, Math.abs(y - centerY) / centerY);
			textPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
			CharSequence text = TextUtils.ellipsize(adapter.getItemText(i), textPaint,
					textWidth, TextUtils.TruncateAt.END);
			canvas.drawText(text.toString(), centerX, y - (fm.ascent + fm.descent) / 2f, textPaint);
		}
		textPaint.setAlpha(255);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch-down stops any animation and pending justify and keeps the parent from
			// taking over the drag.
			scroller.forceFinished(true);
			justifyAfterScroll = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// After a slow drag the detector reports UP as unhandled, so justify runs now; a fling or
		// tap returns true and justifies when its animation ends.
		if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown is what lets the detector go on to deliver scroll, fling
			// and tap callbacks.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is positive when the finger moves up, which increases the offset toward
			// later items.
			setOffset(offset + (int) distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because an upward fling (negative velocity) must increase
			// the offset; the fling is bounded to 0 through getMaxOffset.
			scroller.fling(0, offset, 0, (int) -velocityY, 0, 0, 0, getMaxOffset());
			justifyAfterScroll = true;
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 点中上下的某一项时滚到那一项
			if (adapter == null || adapter.getItemsCount() == 0) {
				return false;
			}
			int itemHeight = getItemHeight();
			// Example: view height 400, item height 50, offset 100, tap at y = 300 gives (100 +
			// 300 - 200) / 50 = 4, reached over 400 ms.
			int target = Math.round((offset + e.getY() - getHeight() / 2f) / itemHeight);
			target = Math.max(0, Math.min(adapter.getItemsCount() - 1, target));
			scroller.startScroll(0, offset, 0, target * itemHeight - offset, JUSTIFY_DURATION * 2);
			justifyAfterScroll = true;
			invalidate();
			return true;
		}
	};
}
