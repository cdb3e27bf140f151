/*
 * Declares the model calls for investment data: one loads it for a project id, the other sends a
 * YcPayRecord for the detail view, and both answer through GetDataCallBack.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.common.pojo.YcPayRecord;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

public interface IMyInvestModel {

	/**
	 *我的投资数据
	 * @param getDataCallBack
	 */
	void loadMyInvestData(String projectId,GetDataCallBack getDataCallBack);
	/**
	 *我的投资详情数据
	 * @param getDataCallBack
	 */
	void setMyInvestData(YcPayRecord myInvest,GetDataCallBack getDataCallBack);
}
