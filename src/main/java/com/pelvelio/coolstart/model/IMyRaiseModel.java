/*
 * Declares calls that load the user's account earnings and the investment records, each through a
 * GetDataCallBack.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.presenter.GetDataCallBack;

public interface IMyRaiseModel {

	/**
	 * 我的收益数据
	 */
	void loadMyRaiseAccountData( GetDataCallBack getDataCallBack);
	
	/**
	 * 投资记录数据
	 */
	void loadInvestRecord(GetDataCallBack getDataCallBack);
}
