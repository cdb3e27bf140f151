/*
 * Serves the item count and item text from a fixed array for WheelView; a null element shows as
 * empty text, and an index out of range gives null.
 */
package com.pelvelio.coolstart.compment.city;

import android.content.Context;

/**
 * 数组数据的滚轮适配器：每一项显示元素的 toString()(文字大小由 WheelView 定)
 */
public class ArrayWheelAdapter<T> {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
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
}
