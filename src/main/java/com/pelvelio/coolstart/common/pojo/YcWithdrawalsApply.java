/*
 * Serializable record of one withdrawal request: the amount, when it was made and whether it has
 * been processed. For example, money 0.2 with isDeal 0 is 2 000 yuan still pending.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 提现申请
 * isDeal: 0 处理中, 1 已提现. money is in units of 10 000 yuan.
 */
public class YcWithdrawalsApply implements Serializable {
	private static final long serialVersionUID = 1L;

	private float money; // 金额
	private String createtime; // 申请时间
	private int isDeal; // 是否已处理

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getIsDeal() {
		return isDeal;
	}

	public void setIsDeal(int isDeal) {
		this.isDeal = isDeal;
	}
}
