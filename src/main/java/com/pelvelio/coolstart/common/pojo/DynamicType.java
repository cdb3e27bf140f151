/*
 * Gives each kind of dynamic a fixed integer code; Dynamic compares dynamicType with VIDEO's value
 * to choose the suffix of the cover path.
 */
package com.pelvelio.coolstart.common.pojo;

/**
 * 动态类型. The value is what the server stores in dynamicType and what the uploads send.
 */
public enum DynamicType {
	PHOTO(0), VIDEO(1);

	private int value;

	DynamicType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
