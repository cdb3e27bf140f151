/*
 * ListView that measures itself to the full height of all its items, leaving scrolling to the
 * enclosing ScrollView.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动、按全部内容撑开高度的 ListView，用在 ScrollView 等可滚动的布局里
 */
public class CoolListView extends ListView {

	public CoolListView(Context context) {
		super(context);
	}

	public CoolListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoolListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限，量出所有行的总高
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The AT_MOST size is shifted right by two because MeasureSpec reserves the top two bits
		// for the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
