/*
 * Serializable pair of praise and comment counts for one dynamic, both starting at 0.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 动态统计：点赞数和评论数
 */
public class DynamicStatistics implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Plain ints, not derived from Dynamic's praiseList or commentList.
	 */
	private int praiseNum; // 点赞数
	private int commentNum; // 评论数

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
}
