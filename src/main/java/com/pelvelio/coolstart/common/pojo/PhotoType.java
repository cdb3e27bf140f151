/*
 * Links each photo kind to an ImageModule folder name that getName returns; only GROUP exists, and
 * Group.getIconUrl uses it.
 */
package com.pelvelio.coolstart.common.pojo;

import com.pelvelio.coolstart.common.ImageModule;

/**
 * 图片所属模块. name is the folder sent as "modular" with an upload (see ImageModule).
 */
public enum PhotoType {
	GROUP(ImageModule.groupPhoto);

	private String name;

	PhotoType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
