package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.presenter.GetDataCallBack;

/*** 
 * 项目动态模型层
 *
 */
public interface IArtRaiseProDynamicModel {
	/***
	 * 获取项目动态数据
	 * @param projectId
	 * @param endTime
	 * @param callBack
	 */
	void loadArtRaiseProDynamicData(String projectId,String endTime,GetDataCallBack callBack);

}
