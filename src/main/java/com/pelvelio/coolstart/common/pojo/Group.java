/*
 * Serializable chat group with id, name, icon file, notice, type code, creator and members.
 * getIconUrl builds the icon's path from the group id, the GROUP photo folder, a size and the icon
 * file name.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 群组
 */
public class Group implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id; // ID
	private String name; // 群名称
	private String icon; // 群头像文件名
	private String notice; // 群公告
	/**
	 * Primitive int, so an unset type is 0, which matches neither listed kind.
	 */
	private int type; // 1 群组, 2 讨论组
	private User creator; // 创建者
	private List<User> members; // 成员

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public User getCreator() {
		return creator;
	}

	public void setCreator(User creator) {
		this.creator = creator;
	}

	public List<User> getMembers() {
		return members;
	}

	public void setMembers(List<User> members) {
		this.members = members;
	}

	/**
	 * Path of the group icon below the image server, e.g. "g1/group/l/a.jpg" for size "l"
	 * (ImagePattern.Icon). Group icons are uploaded with the group id as owner.
	 */
	public String getIconUrl(String size) {
		// Unlike User.getIconUrl, the folder comes from PhotoType.GROUP and the owner segment is
		// the group id; a null icon gives a path ending in null.
		return id + "/" + PhotoType.GROUP.getName() + "/" + size + "/" + icon;
	}
}
