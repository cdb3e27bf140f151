/*
 * Lets a multi-line EditText inside a ScrollView scroll its own text. On touch-down it tells the
 * registered ScrollView not to intercept if the text can scroll in either direction, and it clears
 * that on up or cancel. If setParent_scrollview was never called, touches go straight to the
 * EditText's normal handling.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ScrollView;

/**
 * 放在 ScrollView 里的多行输入框：内容能滚动时，手指在输入框里滑动只滚动文字，不滚动外面的 ScrollView
 */
public class ScrollviewEdit extends EditText {

	private ScrollView parent_scrollview;

	public ScrollviewEdit(Context context) {
		super(context);
	}

	public ScrollviewEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollviewEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 外面的 ScrollView
	 */
	public void setParent_scrollview(ScrollView parent_scrollview) {
		this.parent_scrollview = parent_scrollview;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (parent_scrollview != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 文字超出输入框、可以滚动时，不让 ScrollView 拦截这次滑动
				boolean canScroll = canScrollVertically(1) || canScrollVertically(-1);
				parent_scrollview.requestDisallowInterceptTouchEvent(canScroll);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				parent_scrollview.requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		// Always delegated, so cursor placement, selection and the text's own scrolling still
		// work.
		return super.onTouchEvent(event);
	}
}
