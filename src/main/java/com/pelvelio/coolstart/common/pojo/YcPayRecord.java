/*
 * Carries one investment order: the investor, the film code, the chosen tier, how many shares and
 * their unit price, and the address the contract is mailed to.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 投资记录
 * money is the price of one share in units of 10 000 yuan and number the count of shares bought.
 */
public class YcPayRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId; // 投资人ID
	private String code; // 微电影编号
	private int levelsId; // 投资档位ID
	private int number; // 份数
	/**
	 * The order's total is number times money and is not stored. For example, 3 shares at 0.5 give
	 * 1.5 units, or 15 000 yuan.
	 */
	private float money; // 每份金额
	private YcReceiptAddress address; // 合同收件地址

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getLevelsId() {
		return levelsId;
	}

	public void setLevelsId(int levelsId) {
		this.levelsId = levelsId;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public YcReceiptAddress getAddress() {
		return address;
	}

	public void setAddress(YcReceiptAddress address) {
		this.address = address;
	}
}
