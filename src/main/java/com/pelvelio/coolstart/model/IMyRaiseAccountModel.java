/*
 * Declares the one model call that files an account withdrawal application.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.presenter.GetDataCallBack;

public interface IMyRaiseAccountModel {

	/**
	 * 账户提现申请
	 */
	void withdrewApply( GetDataCallBack getDataCallBack);
	
}
