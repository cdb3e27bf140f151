/*
 * Serializable wrapper around the file name of one image in a dynamic, with a getter and a setter.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 动态中的一张图片
 * name is the file name, found under {userId}/dynamic/{size}/ on the image server.
 */
public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name; // 文件名

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
