package com.pelvelio.coolstart.compment.city;

import android.content.Context;
import android.util.TypedValue;

/**
 * 数组数据的滚轮适配器：每一项显示元素的 toString()
 */
public class ArrayWheelAdapter<T> {

	/** 默认文字大小(sp) */
	private static final int DEFAULT_TEXT_SIZE = 18;

	private T[] items;

	private float textSize;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
		this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				DEFAULT_TEXT_SIZE, context.getResources().getDisplayMetrics());
	}

	public int getItemsCount() {
		return items.length;
	}

	/**
	 * 第 index 项的文字，下标越界时为 null
	 */
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			return item == null ? "" : item.toString();
		}
		return null;
	}

	/**
	 * 文字大小(px)
	 */
	public float getTextSize() {
		return textSize;
	}
}
