/*
 * Serializable praise record with its user id, dynamic id, status and praising User; only the User
 * can be read or replaced through accessors.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 动态的点赞
 * A praise the client adds itself after praising is made with status 1.
 */
public class Praise implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId; // 点赞人ID
	private long dynamicId; // 动态ID
	private int status; // 状态
	private User user; // 点赞人

	public Praise() {
	}

	/**
	 * A praise made here by the given user; user is a new User holding only that id.
	 */
	public Praise(String userId, long dynamicId, int status) {
		this.userId = userId;
		this.dynamicId = dynamicId;
		this.status = status;
		// Builds a stub User that carries just the id, so getUser() returns a non-null object
		// whose nickname, icon and other fields are null.
		this.user = new User(userId);
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
