/*
 * Serializable holder for one piece of disclosed project information, stored as a single block of
 * text.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 项目信息披露
 */
public class YcDisclosureInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content; // 披露内容

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
