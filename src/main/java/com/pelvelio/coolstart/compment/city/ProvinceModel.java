/*
 * Plain holder for a province name and its list of cities; the list starts empty and is changed in
 * place, since BaseCityDate appends cities through getCityList.
 */
package com.pelvelio.coolstart.compment.city;

import com.pelvelio.coolstart.common.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 省(直辖市、自治区、特别行政区)及其下的城市
 */
public class ProvinceModel {

	private String name; // 省名

	private List<City> cityList = new ArrayList<City>(); // 城市

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCityList() {
		return cityList;
	}

	public void setCityList(List<City> cityList) {
		this.cityList = cityList;
	}
}
