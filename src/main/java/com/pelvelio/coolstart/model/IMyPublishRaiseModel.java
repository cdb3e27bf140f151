/*
 * Declares the one model call that submits a YcApplyFundraising application and reports through a
 * GetDataCallBack.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.common.pojo.YcApplyFundraising;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

public interface IMyPublishRaiseModel {
	
	/**
	 *我要发起
	 * @param getDataCallBack
	 */
	void setPublishRaise(YcApplyFundraising applyFundraising,GetDataCallBack getDataCallBack);
	
	
}
