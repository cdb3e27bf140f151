/*
 * Serializable comment on a dynamic or an announcement, holding its text, creation time and
 * author, plus the replied-to user when it is a reply.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 评论（动态或通告）
 * toUser is set only when the comment replies to another user's comment.
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id; // ID
	private String content; // 内容
	private String createtime; // 创建时间
	private User user; // 评论人
	/**
	 * Null for a top-level comment, so code showing the replied-to user has to check it before
	 * reading its fields.
	 */
	private User toUser; // 被回复的人

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getToUser() {
		return toUser;
	}

	public void setToUser(User toUser) {
		this.toUser = toUser;
	}
}
