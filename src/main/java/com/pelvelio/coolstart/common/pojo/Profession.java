/*
 * Serializable profession tag with an id and a name, plus a choosed flag that holds selection
 * state.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 专长标签
 * choosed marks the tag as selected in TagSelector.
 */
public class Profession implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id; // ID
	private String name; // 名称
	/**
	 * Starts false. The object is shared by reference, so setting the flag also marks the tag in
	 * every list that holds the same instance.
	 */
	private boolean choosed; // 是否已选择

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}
}
