/*
 * Describes one investment tier of a project: what the investor gets back, the price per share,
 * and how many shares exist and remain.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 投资档位
 * sum is the price of one share in units of 10 000 yuan, total the number of shares and surplus the
 * shares left.
 */
public class YcLevels implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id; // ID
	private String dsc; // 回报说明
	private float sum; // 每份金额
	private int total; // 总份数
	/**
	 * Nothing here checks surplus against total. With sum 0.5, total 100 and surplus 40, 60 shares
	 * are sold, raising 30 units, or 300 000 yuan.
	 */
	private int surplus; // 剩余份数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDsc() {
		return dsc;
	}

	public void setDsc(String dsc) {
		this.dsc = dsc;
	}

	public float getSum() {
		return sum;
	}

	public void setSum(float sum) {
		this.sum = sum;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getSurplus() {
		return surplus;
	}

	public void setSurplus(int surplus) {
		this.surplus = surplus;
	}
}
