/*
 * Serves the account summary and the investment record list for the saved user. The two loaders
 * build the same one-key form holding only the saved user id, and differ only in the endpoint they
 * post it to.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的艺筹模型层：账户收益和投资记录。
 */
public class IMyRaiseModelImpl implements IMyRaiseModel {

	public IMyRaiseModelImpl() {
	}

	@Override
	public void loadMyRaiseAccountData(final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", App.getInstance().getSavedUserId());
		FacadeRequest.post("queryAccount.do", map, callBack);
	}

	@Override
	public void loadInvestRecord(final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", App.getInstance().getSavedUserId());
		FacadeRequest.post("queryMyInvestMicrofilm.do", map, callBack);
	}
}
