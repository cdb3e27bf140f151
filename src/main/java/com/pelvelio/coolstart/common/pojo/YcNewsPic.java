/*
 * Names one picture of a project update. It turns that picture into a relative image path built
 * from the uploader's id, the ycNews module folder, a size folder and the file name.
 */
package com.pelvelio.coolstart.common.pojo;

import com.pelvelio.coolstart.common.ImageModule;
import java.io.Serializable;

/**
 * 艺筹项目动态的图片
 * name is the file name; the picture lives under the uploader's id in the ycNews folder.
 */
public class YcNewsPic implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId; // 上传人ID
	private String name; // 文件名

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Path of the picture below the image server, e.g. "12/ycNews/l/a.jpg" for size "l".
	 */
	public String getNewsImage(String size) {
		// The fields are joined as they are, with no checks; the size string becomes the folder
		// name verbatim.
		return userId + "/" + ImageModule.ycNews + "/" + size + "/" + name;
	}
}
