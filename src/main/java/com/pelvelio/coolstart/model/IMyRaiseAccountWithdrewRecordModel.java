/*
 * Declares one call that loads withdrawal records, given an endId and a callback.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.presenter.GetDataCallBack;

public interface IMyRaiseAccountWithdrewRecordModel {

	/**
	 * 我的提现记录
	 */
	void loadMyRaiseAccountWithdrewRecord(String endId, GetDataCallBack getDataCallBack);
	
}
