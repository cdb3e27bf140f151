/*
 * Maps each kind of reportable object to the integer code that getValue returns.
 */
package com.pelvelio.coolstart.common.pojo;

/**
 * 举报类型, sent as ctype to the report page. The values follow CommentType: 0 dynamic,
 * 1 announcement.
 */
public enum ComplaintType {
	DISCOVER(0), ANNOUCEMENT(1);

	private int value;

	ComplaintType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
