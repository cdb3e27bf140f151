/*
 * Declares one call that loads the profit data of every project in the user's account.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.presenter.GetDataCallBack;

public interface IMyRaiseAccountProfitDetailModel {

	/**
	 * 加载我的账户所有项目收益数据
	 */
	void loadMyRaiseAccountProfitDetail( GetDataCallBack getDataCallBack);
	
}
