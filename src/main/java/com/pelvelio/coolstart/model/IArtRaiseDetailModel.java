package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.presenter.GetDataCallBack;

/***
 * 项目详情界面数据获取模型层接口
 */
public interface IArtRaiseDetailModel {
	/** 
	 * @获得项目详情数据
	 * @参数：projectId 项目ID
	 * @参数： getDataCallBack
	 */
	void loadArtRaiseMainData(String projectId,GetDataCallBack getDataCallBack);
	/** 
	 * @关注项目
	 * @参数： projectId 项目编号
	 */
	void addFollowProject(String projectId,String userId,String follow, GetDataCallBack getDataCallBack);
	/** 
	 * @取消关注项目
	 * @参数： projectId 项目编号
	 */
	void cancelFollowProject(String projectId, GetDataCallBack getDataCallBack);
	/**
	 * @查询是否已经关注
	 * @param projectId 项目编号
	 */
	void isFollowProject(String projectId, GetDataCallBack getDataCallBack);
	/** 
	 * @查询已经关注过该项目的人数
	 * @参数： getDataCallBack
	 */
	void queryFollowedPeople(String projectId,String endTime, GetDataCallBack getDataCallBack);
}
