/*
 * Serializable sign-up record that ties a user, by id and optionally as a full User, to a handling
 * status code.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 通告报名
 * status: 0 未处理, 1 已接受, 2 已拒绝.
 */
public class AnnouncementSign implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId; // 报名用户ID
	private User user; // 报名用户
	/**
	 * Primitive int, so a new record starts at 0, the unhandled status.
	 */
	private int status; // 处理状态

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
