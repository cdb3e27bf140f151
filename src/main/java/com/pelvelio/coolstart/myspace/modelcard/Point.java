/*
 * Holds one template coordinate as floats; the getters and setters read and write the same public
 * fields, so both ways of access stay in step.
 */
package com.pelvelio.coolstart.myspace.modelcard;

/**
 * 模特卡模板中的一个点. x and y are public, since PinPic reads and scales them directly.
 */
public class Point {
	public float x;
	public float y;

	public Point() {
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
