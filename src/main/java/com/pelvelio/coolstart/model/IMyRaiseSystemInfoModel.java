/*
 * Declares one call that loads system messages by page count, endId and an int type.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.presenter.GetDataCallBack;

public interface IMyRaiseSystemInfoModel {

	/**
	 * 获取系统消息
	 */
	void loadMyRaiseSystemInfoData(String pageCount,String endId,int type,GetDataCallBack getDataCallBack);
}
