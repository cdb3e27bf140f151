/*
 * Groups, for one micro film, how much a user put in, how much has been paid back and the dated
 * entries behind that payout. For example, totalRecordMoney 2 with money 0.3 means 20 000 yuan
 * invested and 3 000 yuan received.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 单个微电影的分红记录
 * totalRecordMoney is what the user invested and money what it paid back, both in units of 10 000
 * yuan.
 */
public class YcDividendRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private YcMicrofilm microfilm; // 微电影
	private float totalRecordMoney; // 投资总额
	private float money; // 分红金额
	/**
	 * Left null until set, so callers that iterate it should check first.
	 */
	private List<YcDividendRecordDetails> dividendRecordDetails; // 分红明细

	public YcMicrofilm getMicrofilm() {
		return microfilm;
	}

	public void setMicrofilm(YcMicrofilm microfilm) {
		this.microfilm = microfilm;
	}

	public float getTotalRecordMoney() {
		return totalRecordMoney;
	}

	public void setTotalRecordMoney(float totalRecordMoney) {
		this.totalRecordMoney = totalRecordMoney;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public List<YcDividendRecordDetails> getDividendRecordDetails() {
		return dividendRecordDetails;
	}

	public void setDividendRecordDetails(List<YcDividendRecordDetails> dividendRecordDetails) {
		this.dividendRecordDetails = dividendRecordDetails;
	}
}
