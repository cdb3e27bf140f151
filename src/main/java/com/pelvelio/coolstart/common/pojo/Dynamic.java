/*
 * Serializable model of a posted dynamic, either a set of photos or a video, also used as a filter
 * object for the discover search. Besides plain accessors it nests the poster, the photos, the
 * statistics, the praises, the comments and the professions. getCoverImage builds the cover path
 * from userId, the dynamic module folder, a size folder and cover.
 */
package com.pelvelio.coolstart.common.pojo;

import com.pelvelio.coolstart.common.ImageModule;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态(图片或视频)
 * Also serves as the search condition of the discover list: dynamicType -1 and an empty
 * professionList mean no filter.
 */
public class Dynamic implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id; // ID
	private String userId; // 发布人ID
	private User user; // 发布人
	/**
	 * Starts at -1 rather than Java's default 0 because 0 is DynamicType.PHOTO's value; leaving it
	 * at 0 would turn a fresh search condition into a photo-only filter.
	 */
	private int dynamicType = -1; // DynamicType 的值; -1 为不限(搜索条件)
	private String description; // 描述
	private String createtime; // 创建时间
	private String cover; // 封面: 图片为第一张图的文件名, 视频为视频文件名(无扩展名)
	/**
	 * Together with height this gives the cover's aspect ratio, e.g. 600 by 800 means the height
	 * is 4/3 of the width.
	 */
	private int width; // 封面宽
	private int height; // 封面高
	private String videoUri; // 视频地址(图片服务器下的路径)
	private List<Photo> photoList; // 图片
	private DynamicStatistics dynamicStatistics; // 统计
	private List<Praise> praiseList; // 点赞列表
	private List<Comment> commentList; // 评论
	/**
	 * Initialised to an empty list so a fresh search condition can take professions without a null
	 * check; photoList, praiseList and commentList get no such default and stay null until set.
	 */
	private List<Profession> professionList = new ArrayList<Profession>(); // 专长(搜索条件)
	/**
	 * Per-viewer flag, like Announcement.sign.
	 */
	private boolean praise; // 当前用户是否已点赞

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

	public int getDynamicType() {
		return dynamicType;
	}

	public void setDynamicType(int dynamicType) {
		this.dynamicType = dynamicType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getVideoUri() {
		return videoUri;
	}

	public void setVideoUri(String videoUri) {
		this.videoUri = videoUri;
	}

	public List<Photo> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<Photo> photoList) {
		this.photoList = photoList;
	}

	public DynamicStatistics getDynamicStatistics() {
		return dynamicStatistics;
	}

	public void setDynamicStatistics(DynamicStatistics dynamicStatistics) {
		this.dynamicStatistics = dynamicStatistics;
	}

	public List<Praise> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(List<Praise> praiseList) {
		this.praiseList = praiseList;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

	public List<Profession> getProfessionList() {
		return professionList;
	}

	public void setProfessionList(List<Profession> professionList) {
		this.professionList = professionList;
	}

	public boolean isPraise() {
		return praise;
	}

	public void setPraise(boolean praise) {
		this.praise = praise;
	}

	/**
	 * Path of the cover image below the image server, e.g. "12/dynamic/l/a.jpg" for size "l"
	 * (ImagePattern.Dynamic). A video's cover is the frame saved as "{cover}.png".
	 */
	public String getCoverImage(String size) {
		// The .png suffix is added only when dynamicType equals VIDEO's value, 1. For userId "12",
		// size "s" and cover "abc" this gives 12/{dynamic folder}/s/abc.png for a video and
		// 12/{dynamic folder}/s/abc for a photo. A null userId or cover is written as the text
		// null.
		return userId + "/" + ImageModule.dynamic + "/" + size + "/" + cover
				+ (dynamicType == DynamicType.VIDEO.getValue() ? ".png" : "");
	}
}
