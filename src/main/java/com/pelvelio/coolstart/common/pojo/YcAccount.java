/*
 * Plain serializable holder for the three money figures of a user's art-raise account. Each figure
 * is a float, so 1.5 means 15 000 yuan. It only stores what it is given: nothing here keeps
 * balance, total and withdrawals consistent with each other.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 艺筹账户
 * Amounts are in units of 10 000 yuan, as everywhere in art raise.
 */
public class YcAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	private float balance; // 余额
	private float total; // 总收益
	private float withdrawals; // 已提现

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}

	public float getWithdrawals() {
		return withdrawals;
	}

	public void setWithdrawals(float withdrawals) {
		this.withdrawals = withdrawals;
	}
}
