/*
 * Serializable carousel entry with an image file name, a title and the web address opened on tap,
 * with plain accessors.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 广告，轮播图用
 * picture is the file name under resources/adverts/ on the image server.
 */
public class Advert implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds a bare file name, not a full address.
	 */
	private String picture; // 图片文件名
	private String title; // 标题
	private String url; // 点击后打开的网页

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
