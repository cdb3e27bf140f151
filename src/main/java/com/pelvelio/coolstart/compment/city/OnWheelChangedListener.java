package com.pelvelio.coolstart.compment.city;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {

	/**
	 * 滚轮的当前项改变时调用
	 * 
	 * @param wheel 当前项改变的滚轮
	 * @param oldValue 原来的下标
	 * @param newValue 新的下标
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
