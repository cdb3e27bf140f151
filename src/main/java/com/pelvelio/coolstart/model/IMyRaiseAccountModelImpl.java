/*
 * Submits a withdrawal request for the saved user. The form holds nothing but that user id, so no
 * amount or account detail is sent from here.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的账户模型层：提现申请。
 */
public class IMyRaiseAccountModelImpl implements IMyRaiseAccountModel {

	public IMyRaiseAccountModelImpl() {
	}

	@Override
	public void withdrewApply(final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", App.getInstance().getSavedUserId());
		FacadeRequest.post("addWithdrawalsApply.do", map, callBack);
	}
}
