/*
 * Holds one micro-film project record as a serializable bean: descriptive details, funding
 * figures, and related objects and lists (attention, news, comments, crew, pay records, profit
 * shares) that this class only stores. Story and platform types are kept as comma-separated
 * numeric codes. getStoryTypeList and getPlateformTypeList decode those codes through YcStoryType
 * and YcPlateformType into display names and cache the result in the matching array fields, which
 * the plain getters then return. The other methods only read or write fields, and toString prints
 * all of them, including nested objects.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 微电影
 *
 */
public class YcMicrofilm implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after recompiling, as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id;/* ID*/
	/**
	 * Kept alongside the user object. Nothing here keeps the two consistent, so setting one does
	 * not update the other.
	 */
	private String userId;// 用户ID
	/**
	 * May be null even when userId is set, because this class never loads it.
	 */
	private User user;//用户
	private String code;/* 编号 */
	private String name;/* 名称 */
	private String director;/* 总导演 */
	/**
	 * Comma-separated YcStoryType codes such as "1,3", which getStoryTypeList decodes into names.
	 */
	private String stroryType;/*故事类型*/
	/**
	 * Decoded story type names. Null until getStoryTypeList, the setter or the full constructor
	 * fills it.
	 */
	private String[] storyTypelist; /*故事类型数组*/
	/**
	 * Comma-separated YcPlateformType codes such as "1,2", which getPlateformTypeList decodes.
	 */
	private String plateformType;/*播出平台类型*/
	/**
	 * Decoded platform names. Null until getPlateformTypeList, the setter or the full constructor
	 * fills it.
	 */
	private String[] plateformTypelist;/*播出平台类型数组*/
	private int preYield;/* 预计产量 */
	private int completionRate;/* 完成度 */
	private int score;/* 评分 */
	private String cover;/*封面 */
	private String video;/* 视频预告 */
	private String videoCover;/* 视频封面 */
	private String detail;/* 详细介绍 */
	private String detailUrl;/* 详细介绍网址 */
	private int type;/* 微电影类型 */
	private String creator;/* 创作者 */
	private int isOver;/* 是否拍摄完成 0-否 1-是 */
	private float totalMoney;/* 目标金额 */
	private String createtime;// 创建时间
	private int period;//筹集期限
	private String endTime;//拍摄截止时间
	private String contactCode;//联系电话
	private String storyAbstract;//故事简介
	/**
	 * Disclosure text held on its own. disclosureInfos is not derived from it here.
	 */
	private String discloseInfo;/*项目信息披露*/
	private List<YcDisclosureInfo> disclosureInfos;/*项目信息披露*/
	private int isDeleted;/* 逻辑删除 */
	/* 关联关系 */
	private List<YcAttention> attentionList;/* 关注列表 */
	private List<YcNews> newsList;/* 发布动态列表 */
	private List<YcComment> commentList;/* 评论列表 */
	private List<YcLevels> levelsList;/* 剧组成员列表 */
	private List<YcPayRecord> payRecords;/* 投资记录 */
	/**
	 * Per-aspect rating breakdown, separate from the single score int. Nothing here computes one
	 * from the other.
	 */
	private YcScore ycScore;/*评分*/
	/* 查询需要 */
	private int commentCount;/* 评论数 */
	/**
	 * Stored apart from totalMoney. Any progress ratio against the target must be computed by the
	 * caller.
	 */
	private float countMoney;/*最新总投资金额*/
	private int countJoin;/*总投资人数*/
	private int announcementId;/*拍摄公告ID*/
	private int applyId;/*拍摄申请ID*/
	private List<YcMicrofilmProfit> profitList;/*收益组成权益率列表*/
	private YcDividendRecord dividendRecord;/*单个微电影分红记录*/
	private String releaseTime;//上线时间
	private int preYieldTime;//预计上线时间
	public String getReleaseTime() {
		return releaseTime;
	}
	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}
	public int getPreYieldTime() {
		return preYieldTime;
	}
	public void setPreYieldTime(int preYieldTime) {
		this.preYieldTime = preYieldTime;
	}
	public YcDividendRecord getDividendRecord() {
		return dividendRecord;
	}
	public void setDividendRecord(YcDividendRecord dividendRecord) {
		this.dividendRecord = dividendRecord;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public String getPlateformType() {
		return plateformType;
	}
	public void setPlateformType(String plateformType) {
		this.plateformType = plateformType;
	}
	public List<YcMicrofilmProfit> getProfitList() {
		return profitList;
	}
	public void setProfitList(List<YcMicrofilmProfit> profitList) {
		this.profitList = profitList;
	}
	public int getApplyId() {
		return applyId;
	}
	public void setApplyId(int applyId) {
		this.applyId = applyId;
	}
	public float getCountMoney() {
		return countMoney;
	}
	public void setCountMoney(float countMoney) {
		this.countMoney = countMoney;
	}
	public int getCountJoin() {
		return countJoin;
	}
	public void setCountJoin(int countJoin) {
		this.countJoin = countJoin;
	}
	public int getAnnouncementId() {
		return announcementId;
	}
	public void setAnnouncementId(int announcementId) {
		this.announcementId = announcementId;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getDiscloseInfo() {
		return discloseInfo;
	}
	public void setDiscloseInfo(String discloseInfo) {
		this.discloseInfo = discloseInfo;
	}
	public float getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(float totalMoney) {
		this.totalMoney = totalMoney;
	}
	public List<YcPayRecord> getPayRecords() {
		return payRecords;
	}
	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show
	 * through this object.
	 */
	public void setPayRecords(List<YcPayRecord> payRecords) {
		this.payRecords = payRecords;
	}
	public int getPeriod() {
		return period;
	}
	public void setPeriod(int period) {
		this.period = period;
	}
	public String getContactCode() {
		return contactCode;
	}
	public void setContactCode(String contactCode) {
		this.contactCode = contactCode;
	}
	public String getStoryAbstract() {
		return storyAbstract;
	}
	public void setStoryAbstract(String storyAbstract) {
		this.storyAbstract = storyAbstract;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	/**
	 * Returns the cached array as last stored, without decoding stroryType. It differs from
	 * getStoryTypeList only in the case of "list".
	 */
	public String[] getStoryTypelist() {
		return storyTypelist;
	}
	public void setStoryTypelist(String[] storyTypelist) {
		this.storyTypelist = storyTypelist;
	}
	public List<YcLevels> getLevelsList() {
		return levelsList;
	}
	public void setLevelsList(List<YcLevels> levelsList) {
		this.levelsList = levelsList;
	}
	public List<YcComment> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<YcComment> commentList) {
		this.commentList = commentList;
	}
	public List<YcAttention> getAttentionList() {
		return attentionList;
	}
	public void setAttentionList(List<YcAttention> attentionList) {
		this.attentionList = attentionList;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDirector() {
		return director;
	}
	public void setDirector(String director) {
		this.director = director;
	}
	public String getStroryType() {
		return stroryType;
	}
	public void setStroryType(String stroryType) {
		this.stroryType = stroryType;
	}
	public int getPreYield() {
		return preYield;
	}
	public void setPreYield(int preYield) {
		this.preYield = preYield;
	}
	public int getCompletionRate() {
		return completionRate;
	}
	public void setCompletionRate(int completionRate) {
		this.completionRate = completionRate;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public int getIsOver() {
		return isOver;
	}
	public void setIsOver(int isOver) {
		this.isOver = isOver;
	}
	public int getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}
	public List<YcNews> getNewsList() {
		return newsList;
	}
	public void setNewsList(List<YcNews> newsList) {
		this.newsList = newsList;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public YcScore getYcScore() {
		return ycScore;
	}
	public void setYcScore(YcScore ycScore) {
		this.ycScore = ycScore;
	}
	public String getVideoCover() {
		return videoCover;
	}
	public void setVideoCover(String videoCover) {
		this.videoCover = videoCover;
	}
	public List<YcDisclosureInfo> getDisclosureInfos() {
		return disclosureInfos;
	}
	public void setDisclosureInfos(List<YcDisclosureInfo> disclosureInfos) {
		this.disclosureInfos = disclosureInfos;
	}
	/*获取故事类型列表*/
	public String[] getStoryTypeList(){
		// Decodes stroryType into display names and caches them in storyTypelist, overwriting any
		// array set earlier. stroryType must be non-null and hold only integers separated by
		// commas with no spaces, because " 3" makes parseInt throw NumberFormatException. A code
		// with no matching YcStoryType makes valueOf return null, and getName then throws
		// NullPointerException. Example: "1,3" splits to ["1","3"], maps to COMDEY and LOVE, and
		// yields ["喜剧","爱情"].
		String[] type =  this.getStroryType().split(",");
		// A new array is built on every call, so a caller holding an earlier result keeps its old
		// array.
		this.storyTypelist= new String[type.length];
		for(int i=0;i<type.length;i++){
			this.storyTypelist[i]=YcStoryType.valueOf(Integer.parseInt(type[i])).getName();
		}
		// Returns the field itself, so changes the caller makes to the array show up in later
		// getStoryTypelist calls.
		return this.storyTypelist;
	}
	/*获取播出平台列表*/
	public String[] getPlateformTypeList(){
		// Decodes plateformType the same way as getStoryTypeList, but through YcPlateformType, and
		// caches the names in plateformTypelist. Example: "1,2" yields ["优酷","爱奇艺"]. The same
		// conditions apply: the string must be non-null, comma-separated integers without spaces,
		// and each code must match a constant.
		String[] type =  this.getPlateformType().split(",");
		this.plateformTypelist= new String[type.length];
		for(int i=0;i<type.length;i++){
			this.plateformTypelist[i]=YcPlateformType.valueOf(Integer.parseInt(type[i])).getName();
		}
		return this.plateformTypelist;
	}
	/**
	 * Plain getter that returns the cached array without decoding plateformType.
	 */
	public String[] getPlateformTypelist() {
		return plateformTypelist;
	}
	public void setPlateformTypelist(String[] plateformTypelist) {
		this.plateformTypelist = plateformTypelist;
	}
	/**
	 * Leaves every field at its default (0, 0.0 or null), so the list getters return null until
	 * something sets them.
	 */
	public YcMicrofilm() {
		super();
	}
	@Override
	public String toString() {
		// Arrays.toString shows array contents and prints "null" for an unset array. Lists and
		// nested objects use their own toString, so the output grows with the number of attached
		// records.
		return "YcMicrofilm [id=" + id + ", userId=" + userId + ", user=" + user + ", code=" + code + ", name=" + name
				+ ", director=" + director + ", stroryType=" + stroryType + ", storyTypelist="
				+ Arrays.toString(storyTypelist) + ", plateformType=" + plateformType + ", plateformTypelist="
				+ Arrays.toString(plateformTypelist) + ", preYield=" + preYield + ", completionRate=" + completionRate
				+ ", score=" + score + ", cover=" + cover + ", video=" + video + ", videoCover=" + videoCover
				+ ", detail=" + detail + ", detailUrl=" + detailUrl + ", type=" + type + ", creator=" + creator
				+ ", isOver=" + isOver + ", totalMoney=" + totalMoney + ", createtime=" + createtime + ", period="
				+ period + ", endTime=" + endTime + ", contactCode=" + contactCode + ", storyAbstract=" + storyAbstract
				+ ", discloseInfo=" + discloseInfo + ", disclosureInfos=" + disclosureInfos + ", isDeleted=" + isDeleted
				+ ", attentionList=" + attentionList + ", newsList=" + newsList + ", commentList=" + commentList
				+ ", levelsList=" + levelsList + ", payRecords=" + payRecords + ", ycScore=" + ycScore
				+ ", commentCount=" + commentCount + ", countMoney=" + countMoney + ", countJoin=" + countJoin
				+ ", announcementId=" + announcementId + ", applyId=" + applyId + ", profitList=" + profitList
				+ ", dividendRecord=" + dividendRecord + ", releaseTime=" + releaseTime + ", preYieldTime="
				+ preYieldTime + "]";
	}
	/**
	 * Assigns all 45 fields positionally with no checks and no derivation. Arrays and lists are
	 * stored by reference, not copied.
	 */
	public YcMicrofilm(int id, String userId, User user, String code, String name, String director, String stroryType,
			String[] storyTypelist, String plateformType, String[] plateformTypelist, int preYield, int completionRate,
			int score, String cover, String video, String videoCover, String detail, String detailUrl, int type,
			String creator, int isOver, float totalMoney, String createtime, int period, String endTime,
			String contactCode, String storyAbstract, String discloseInfo, List<YcDisclosureInfo> disclosureInfos,
			int isDeleted, List<YcAttention> attentionList, List<YcNews> newsList, List<YcComment> commentList,
			List<YcLevels> levelsList, List<YcPayRecord> payRecords, YcScore ycScore, int commentCount,
			float countMoney, int countJoin, int announcementId, int applyId, List<YcMicrofilmProfit> profitList,
			YcDividendRecord dividendRecord, String releaseTime, int preYieldTime) {
		super();
		this.id = id;
		this.userId = userId;
		this.user = user;
		this.code = code;
		this.name = name;
		this.director = director;
		this.stroryType = stroryType;
		// Stored as passed and not checked against stroryType, so the two can disagree until
		// getStoryTypeList rebuilds this array.
		this.storyTypelist = storyTypelist;
		this.plateformType = plateformType;
		this.plateformTypelist = plateformTypelist;
		this.preYield = preYield;
		this.completionRate = completionRate;
		this.score = score;
		this.cover = cover;
		this.video = video;
		this.videoCover = videoCover;
		this.detail = detail;
		this.detailUrl = detailUrl;
		this.type = type;
		this.creator = creator;
		this.isOver = isOver;
		this.totalMoney = totalMoney;
		this.createtime = createtime;
		this.period = period;
		this.endTime = endTime;
		this.contactCode = contactCode;
		this.storyAbstract = storyAbstract;
		this.discloseInfo = discloseInfo;
		this.disclosureInfos = disclosureInfos;
		this.isDeleted = isDeleted;
		this.attentionList = attentionList;
		this.newsList = newsList;
		this.commentList = commentList;
		this.levelsList = levelsList;
		this.payRecords = payRecords;
		this.ycScore = ycScore;
		this.commentCount = commentCount;
		this.countMoney = countMoney;
		this.countJoin = countJoin;
		this.announcementId = announcementId;
		this.applyId = applyId;
		this.profitList = profitList;
		this.dividendRecord = dividendRecord;
		this.releaseTime = releaseTime;
		this.preYieldTime = preYieldTime;
	}
	
}
