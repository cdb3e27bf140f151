/*
 * Keeps the clear icon in clearDrawable and moves it in and out of the right compound-drawable
 * slot through setClearIconVisible. Text changes (while focused) and focus changes both call that
 * method. onTouchEvent treats a filled slot as a visible icon and clears the text when ACTION_UP
 * lands in its strip.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右边显示清除图标，点它清空内容。
 * 图标用布局里的 drawableRight，没有时用系统的清除图标。
 */
public class ClearEditText extends EditText {

	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Taken before setClearIconVisible(false) below, which empties the right slot; read
		// afterwards, it would be gone.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			// 系统图标较大，缩到与文字同高
			int size = (int) (getTextSize() * 1.2f);
			// setCompoundDrawables uses the drawable's bounds as they are, so the fallback needs
			// bounds. For example, a text size of 40 px gives a 48 px square.
			clearDrawable.setBounds(0, 0, size, size);
		}
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (hasFocus()) {
					setClearIconVisible(s.length() > 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起的位置在清除图标上时清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit strip is the icon's width ending at the inner right edge. Width 500, right
			// padding 20 and icon 48 give x from 432 to 480; y is not checked.
			int left = right - clearDrawable.getBounds().width();
			if (event.getX() >= left && event.getX() <= right) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}
}
