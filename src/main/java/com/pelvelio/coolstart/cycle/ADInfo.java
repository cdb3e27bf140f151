/*
 * A carousel entry, which CycleViewPager passes to the image-click listener.
 */
package com.pelvelio.coolstart.cycle;

/**
 * 轮播图的一项：图片地址
 */
public class ADInfo {
	private String url; // 图片地址

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
