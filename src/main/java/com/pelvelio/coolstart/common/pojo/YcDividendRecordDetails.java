/*
 * Serializable entry for one dividend event: when it happened and a text explaining it, both kept
 * as plain strings with no format enforced here.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 分红明细
 */
public class YcDividendRecordDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	private String createTime; // 时间
	private String explain; // 说明

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}
}
