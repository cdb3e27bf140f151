/*
 * Declares one call that loads the user's followed projects.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.presenter.GetDataCallBack;

public interface IMyFollowRaiseModel {

	/**
	 * 我的关注
	 */
	void loadMyFollowRaiseData(GetDataCallBack getDataCallBack);
}
