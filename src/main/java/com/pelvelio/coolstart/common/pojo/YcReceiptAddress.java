/*
 * Serializable postal address for sending a contract: recipient, phone, city and street detail,
 * with a numeric id of its own.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 合同收件地址
 * cityId is kept as text, the form BaseCityDate and the city picker use.
 */
public class YcReceiptAddress implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id; // ID
	private String name; // 收件人
	private String contactCode; // 联系电话
	/**
	 * Stored as text; no format is checked here.
	 */
	private String cityId; // 城市ID
	private String address; // 详细地址

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContactCode() {
		return contactCode;
	}

	public void setContactCode(String contactCode) {
		this.contactCode = contactCode;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
