/*
 * Serializable bundle of counters for one announcement with plain getters and setters; every count
 * starts at 0.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 通告统计：浏览、评论、报名次数
 */
public class AnnouncementStatistics implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Plain ints; nothing here keeps these counts in step with the announcement's sign-up or
	 * comment lists.
	 */
	private int visitNum; // 浏览数
	private int commentNum; // 评论数
	private int signNum; // 报名数

	public int getVisitNum() {
		return visitNum;
	}

	public void setVisitNum(int visitNum) {
		this.visitNum = visitNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getSignNum() {
		return signNum;
	}

	public void setSignNum(int signNum) {
		this.signNum = signNum;
	}
}
