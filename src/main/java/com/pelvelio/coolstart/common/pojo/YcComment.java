/*
 * Serializable record for one comment on an art-raise project, with its text, its time and the
 * commenter given both as a nickname and as a full User object.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 艺筹项目评论
 */
public class YcComment implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id; // ID, 也是下一页的游标
	private String name; // 评论人昵称
	private String content; // 内容
	private String createtime; // 创建时间
	/**
	 * Held separately from name; nothing here keeps the two in agreement.
	 */
	private User user; // 评论人

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
}
