/*
 * Pairs each gender's numeric code with its display text; getValue returns the given code, not
 * ordinal(), so FEMALE gives 1 rather than 0.
 */
package com.pelvelio.coolstart.common.pojo;

/**
 * 性别. value is the "sex" code the server uses (1 woman, 2 man); name is the text shown.
 */
public enum Gender {
	FEMALE(1, "女"), MAN(2, "男");

	private int value;
	private String name;

	Gender(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
}
