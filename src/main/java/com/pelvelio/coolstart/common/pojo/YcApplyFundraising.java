/*
 * Carries one crowdfunding application for a micro film: who applies, the film details, the target
 * amount and period, and the audit state. Platforms and story types travel as comma-separated
 * integer codes. The two list getters turn those codes into display names through YcStoryType and
 * YcPlateformType, keeping the order of the codes.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

/**
 * 众筹申请
 * The same object is sent when publishing and when modifying an application.
 */
public class YcApplyFundraising implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id; // ID
	private String flimCode; // 微电影编号
	private String userId; // 申请人ID
	private String name; // 片名
	private String director; // 导演
	private String contactCode; // 联系电话
	private String plateform; // 收益途径: 逗号分隔的 YcPlateformType 值
	private int period; // 众筹周期(天)
	/**
	 * Target in units of 10 000 yuan, so 50 means 500 000 yuan.
	 */
	private float money; // 众筹金额(万元)
	private String storyAbstract; // 故事概要
	private String storyType; // 故事类型: 逗号分隔的 YcStoryType 值
	private String createtime; // 申请时间
	private int auditStatus; // 0 审核中, 1 已通过, 2 未通过

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFlimCode() {
		return flimCode;
	}

	public void setFlimCode(String flimCode) {
		this.flimCode = flimCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getContactCode() {
		return contactCode;
	}

	public void setContactCode(String contactCode) {
		this.contactCode = contactCode;
	}

	public String getPlateform() {
		return plateform;
	}

	public void setPlateform(String plateform) {
		this.plateform = plateform;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public String getStoryAbstract() {
		return storyAbstract;
	}

	public void setStoryAbstract(String storyAbstract) {
		this.storyAbstract = storyAbstract;
	}

	public String getStoryType() {
		return storyType;
	}

	public void setStoryType(String storyType) {
		this.storyType = storyType;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(int auditStatus) {
		this.auditStatus = auditStatus;
	}

	/**
	 * Names of the story types in storyType, e.g. "1,3" gives ["喜剧", "爱情"].
	 */
	public String[] getStoryTypeList() {
		// storyType must be non-null and hold only integers separated by bare commas. Null throws
		// NullPointerException, and an empty string or a space as in "1, 3" makes Integer.parseInt
		// throw NumberFormatException.
		String[] type = storyType.split(",");
		String[] names = new String[type.length];
		for (int i = 0; i < type.length; i++) {
			// Each code is looked up through YcStoryType.valueOf(int); what happens for an unknown
			// code depends on that method.
			names[i] = YcStoryType.valueOf(Integer.parseInt(type[i])).getName();
		}
		return names;
	}

	/**
	 * Names of the platforms in plateform, parsed the same way as getStoryTypeList.
	 */
	public String[] getPlateformValList() {
		// Same preconditions as storyType above: non-null, with digits separated by commas and no
		// spaces.
		String[] type = plateform.split(",");
		String[] names = new String[type.length];
		for (int i = 0; i < type.length; i++) {
			names[i] = YcPlateformType.valueOf(Integer.parseInt(type[i])).getName();
		}
		return names;
	}
}
