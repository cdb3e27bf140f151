/*
 * A RadioGroup that also keeps a single choice among RadioButtons nested inside child layouts, at
 * any depth. When a layout child is added, its subtree is walked once and each button found gets a
 * listener that calls check with its id, so the group records it and clears the previous choice.
 */
package com.pelvelio.coolstart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioButton 可以放在子布局里的 RadioGroup：组内(任意层)的 RadioButton 只能选中一个，
 * getCheckedRadioButtonId 返回选中的那个。
 */
public class MyRadioGroup extends RadioGroup {

	/** 子布局里的 RadioButton 选中时，让本组记下它并取消原来选中的 */
	private final CompoundButton.OnCheckedChangeListener nestedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// Only the turn to checked matters; the old button is unchecked by check clearing
				// the previous id.
				check(buttonView.getId());
			}
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// 直接的子 RadioButton 由 RadioGroup 自己管，子布局里的在这里接上
		if (!(child instanceof RadioButton) && child instanceof ViewGroup) {
			attachNestedButtons((ViewGroup) child);
		}
	}

	private void attachNestedButtons(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			if (view instanceof RadioButton) {
				RadioButton button = (RadioButton) view;
				// Replaces any checked-change listener the button had.
				button.setOnCheckedChangeListener(nestedListener);
				if (button.isChecked()) {
					// A button checked in the layout becomes the group's choice; if several are,
					// the last one walked wins.
					check(button.getId());
				}
			} else if (view instanceof ViewGroup) {
				attachNestedButtons((ViewGroup) view);
			}
		}
	}
}
