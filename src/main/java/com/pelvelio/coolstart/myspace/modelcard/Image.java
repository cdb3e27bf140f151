/*
 * Plain data holder filled by setters; getPointList returns the stored list itself, so edits to
 * that list change the slot.
 */
package com.pelvelio.coolstart.myspace.modelcard;

import java.util.List;

/**
 * 模特卡模板中的一个图片位置: 多边形的顶点
 * index is the slot number from the template file.
 */
public class Image {
	private int index; // 序号
	private List<Point> pointList; // 顶点

	public void setIndex(int index) {
		this.index = index;
	}

	public List<Point> getPointList() {
		return pointList;
	}

	public void setPointList(List<Point> pointList) {
		this.pointList = pointList;
	}
}
