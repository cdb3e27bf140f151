/*
 * Serializable user profile that also serves as the filter object for user searches. There, fields
 * such as age and height act as lower bounds, maxAge and maxHeight give upper bounds, and city
 * carries the chosen city. Numeric fields use wrapper types, so an unset value stays null rather
 * than 0. Besides plain accessors, getIconUrl builds the head photo path and getProfessionStr
 * turns myProfessions into one string through ProfessonUtil.
 */
package com.pelvelio.coolstart.common.pojo;

import com.pelvelio.coolstart.common.City;
import com.pelvelio.coolstart.common.ImageModule;
import com.pelvelio.coolstart.util.ProfessonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户
 * isVip is a Boolean and may be null when the server leaves it out. myProfessions starts as an empty
 * list, so a new User can be used as a search condition.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id; // ID
	private String cellphone; // 手机号
	private String nickName; // 昵称
	private String icon; // 头像文件名
	/**
	 * getIsVip returns this Boolean unchanged; unboxing it into a boolean, for example in an if
	 * condition, throws NullPointerException when it is null.
	 */
	private Boolean isVip; // 是否VIP, 可能为null
	private Gender gender; // 性别
	/**
	 * cityId and city are separate fields: setting one does not update the other.
	 */
	private Integer cityId; // 城市ID
	private City city; // 城市, 只用作搜索条件
	private Integer age; // 年龄, 搜索时为最小年龄
	private Integer maxAge; // 最大年龄, 只用作搜索条件
	private Integer height; // 身高(CM), 搜索时为最小身高
	private Integer maxHeight; // 最大身高, 只用作搜索条件
	private Integer weight; // 体重(KG)
	/**
	 * Float, so a fractional figure such as 1.5 years is kept.
	 */
	private Float experience; // 从业年限
	private String birthDay; // 生日
	private String measurements; // 三围
	private String signature; // 个性签名
	private String works; // 作品
	private String weixin; // 微信号
	private List<Profession> myProfessions = new ArrayList<Profession>(); // 专长
	/**
	 * Nothing here derives it from nickName; it only changes when setAbbreviated is called.
	 */
	private String abbreviated; // 昵称拼音首字母, 联系人列表分组用

	public User() {
	}

	/**
	 * Used for stubs such as the one Praise builds; every field except id stays null, and
	 * myProfessions stays an empty list.
	 */
	public User(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Boolean getIsVip() {
		return isVip;
	}

	public void setIsVip(Boolean isVip) {
		this.isVip = isVip;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Integer getCityId() {
		return cityId;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Integer getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(Integer maxAge) {
		this.maxAge = maxAge;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(Integer maxHeight) {
		this.maxHeight = maxHeight;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public Float getExperience() {
		return experience;
	}

	public void setExperience(Float experience) {
		this.experience = experience;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getMeasurements() {
		return measurements;
	}

	public void setMeasurements(String measurements) {
		this.measurements = measurements;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getWorks() {
		return works;
	}

	public void setWorks(String works) {
		this.works = works;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public List<Profession> getMyProfessions() {
		return myProfessions;
	}

	/**
	 * Replaces the default list; passing null makes getMyProfessions return null and hands null to
	 * ProfessonUtil.join in getProfessionStr.
	 */
	public void setMyProfessions(List<Profession> myProfessions) {
		this.myProfessions = myProfessions;
	}

	public String getAbbreviated() {
		return abbreviated;
	}

	public void setAbbreviated(String abbreviated) {
		this.abbreviated = abbreviated;
	}

	/**
	 * Path of the head photo below the image server, e.g. "12/headPhoto/m/a.jpg" for size "m"
	 * (ImagePattern.Icon). Callers put the server address in front.
	 */
	public String getIconUrl(String size) {
		// Plain concatenation with no checks: a user with no icon gets a path ending in /null, and
		// a null id starts the path with null.
		return id + "/" + ImageModule.icon + "/" + size + "/" + icon;
	}

	/**
	 * Profession names joined with commas, the form the local caches store; "" when there are none.
	 */
	public String getProfessionStr() {
		// Rebuilt from myProfessions on every call, so changes to the list show up at once.
		return ProfessonUtil.join(myProfessions, ",");
	}
}
