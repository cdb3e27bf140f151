/*
 * Serializable model of a posted announcement, used both for the data of one announcement and as a
 * filter object for searches. It nests the poster, the required professions, the statistics, the
 * sign-ups and the comments, and exposes plain accessors. getProfessionStr turns the profession
 * list into a single text value through ProfessonUtil.
 */
package com.pelvelio.coolstart.common.pojo;

import com.pelvelio.coolstart.util.ProfessonUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 通告
 * Also serves as the search condition of the announcement list: price, maxPrice and cityId are
 * filters there, and 0 means no filter.
 */
public class Announcement implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long, so an unset id reads as 0, not null.
	 */
	private long id; // ID
	private String userId; // 发布人ID
	private User user; // 发布人
	private String title; // 标题
	private String content; // 内容
	/**
	 * Java sets ints to 0 by default, so a new Announcement used as a search condition starts with
	 * no salary bounds and, through cityId, no city filter.
	 */
	private int price; // 薪资, 0 为自报价; 搜索时为最低薪资
	private int maxPrice; // 最高薪资, 只用作搜索条件
	private String address; // 地址
	private int cityId; // 城市ID, 0 为不限
	/**
	 * Times are kept as strings in the server's format; nothing here parses or compares them.
	 */
	private String announcementtime; // 开始时间
	private String announcementEndtime; // 结束时间
	private String createtime; // 创建时间
	/**
	 * Null until set; getProfessionStr passes it straight to ProfessonUtil.join.
	 */
	private List<Profession> professionList; // 需要的专长
	/**
	 * Counts live in a separate object, which stays null until setAnnouncementStatistics is
	 * called.
	 */
	private AnnouncementStatistics announcementStatistics; // 统计
	private List<AnnouncementSign> announcementSign; // 报名列表
	private List<Comment> commentList; // 评论
	/**
	 * This flag depends on the viewer who asked for the announcement, not on the announcement
	 * alone, so a copy must not be reused for a different user.
	 */
	private boolean sign; // 当前用户是否已报名

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getAnnouncementtime() {
		return announcementtime;
	}

	public void setAnnouncementtime(String announcementtime) {
		this.announcementtime = announcementtime;
	}

	public String getAnnouncementEndtime() {
		return announcementEndtime;
	}

	public void setAnnouncementEndtime(String announcementEndtime) {
		this.announcementEndtime = announcementEndtime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public List<Profession> getProfessionList() {
		return professionList;
	}

	public void setProfessionList(List<Profession> professionList) {
		this.professionList = professionList;
	}

	public AnnouncementStatistics getAnnouncementStatistics() {
		return announcementStatistics;
	}

	public void setAnnouncementStatistics(AnnouncementStatistics announcementStatistics) {
		this.announcementStatistics = announcementStatistics;
	}

	public List<AnnouncementSign> getAnnouncementSign() {
		return announcementSign;
	}

	public void setAnnouncementSign(List<AnnouncementSign> announcementSign) {
		this.announcementSign = announcementSign;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

	public boolean isSign() {
		return sign;
	}

	public void setSign(boolean sign) {
		this.sign = sign;
	}

	/**
	 * Profession names joined with commas, the form the local cache stores; "" when there are none.
	 */
	public String getProfessionStr() {
		// Nothing is cached: the string is rebuilt from professionList on every call, so later
		// changes to the list show up at once.
		return ProfessonUtil.join(professionList, ",");
	}
}
