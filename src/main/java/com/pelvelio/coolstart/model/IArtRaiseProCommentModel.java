package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.presenter.GetDataCallBack;

/***
 * 项目详情界面评论模块接口
 */
public interface IArtRaiseProCommentModel {
	/*** 
	 * @获取项目评论
	 * @param projectId
	 * @param endId
	 * @param getDataCallBack
	 */
	void loadArtRaiseProCommentData(String projectId,String endId,GetDataCallBack getDataCallBack);
	/**
	 * @发表评论
	 * @param projectId
	 * @param userid
	 * @param content
	 * @param getDataCallBack
	 */
	void addComments(String projectId,String userid,String content,GetDataCallBack getDataCallBack);
}
