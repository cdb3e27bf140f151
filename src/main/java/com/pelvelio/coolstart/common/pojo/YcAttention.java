/*
 * Serializable holder for one follower of a project; its single field is the id of the user who
 * follows.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 项目关注
 * Carried in YcMicrofilm.attentionList; the client reads who follows (userId).
 */
public class YcAttention implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;// 关注人ID

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
