/*
 * Serializable holder of a city's id, province and city name, with plain getters and setters.
 */
package com.pelvelio.coolstart.common;

import java.io.Serializable;

/**
 * 城市
 * Serializable because User keeps one as a search condition and users travel as Intent extras.
 */
public class City implements Serializable {
	/**
	 * Fixed version id; changing it stops data serialized under the old value from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Integer rather than int, so an unset city id stays null.
	 */
	private Integer cityId; // 城市ID
	private String province; // 省
	private String cityName; // 市

	public Integer getCityId() {
		return cityId;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
