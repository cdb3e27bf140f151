/*
 * Declares the one model call that submits a YcPayRecord as a payment request, answering through a
 * GetDataCallBack.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.common.pojo.YcPayRecord;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

public interface IMyInvestConfirmModel {
	/**
	 * 确认支付提交支付请求信息
	 * @param myInvest
	 * @param getDataCallBack
	 */
	void addMyInvestData(YcPayRecord myInvest, GetDataCallBack getDataCallBack);
}
