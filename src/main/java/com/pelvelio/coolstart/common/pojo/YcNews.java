/*
 * Serializable record for one project update: its text, its creation time and the attached
 * pictures. Each YcNewsPic in the list builds its own image path, so this class stores only the
 * list itself.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 艺筹项目动态
 */
public class YcNews implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id; // ID, 也是下一页的游标
	private String content; // 内容
	private String createtime; // 创建时间
	/**
	 * Left null unless set.
	 */
	private List<YcNewsPic> newsPiclist; // 图片

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public List<YcNewsPic> getNewsPiclist() {
		return newsPiclist;
	}

	public void setNewsPiclist(List<YcNewsPic> newsPiclist) {
		this.newsPiclist = newsPiclist;
	}
}
