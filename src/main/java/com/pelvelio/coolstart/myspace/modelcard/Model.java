/*
 * Plain data holder for one template; the getters return the stored lists themselves, so callers
 * that change imageList or photos change the template. Nothing here checks that photos and
 * imageList have the same length.
 */
package com.pelvelio.coolstart.myspace.modelcard;

import java.util.List;

/**
 * 模特卡模板, 由 XmlModel 从 model_data.xml 读出
 * icon names the template ("icon_<type>_<n>"); photos are the chosen photo paths, one per image slot.
 */
public class Model {
	private String name; // 模板名称
	private String icon; // 模板图标名
	private List<Image> imageList; // 图片位置
	private List<String> photos; // 选择的照片路径

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<Image> getImageList() {
		return imageList;
	}

	public void setImageList(List<Image> imageList) {
		this.imageList = imageList;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}
}
