/*
 * Loads the saved user's profit details by posting a form whose only key is that user id, handing
 * the caller's callBack to FacadeRequest.post.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的账户收益明细模型层。
 */
public class IMyRaiseAccountProfitDetailModelImpl implements IMyRaiseAccountProfitDetailModel {

	public IMyRaiseAccountProfitDetailModelImpl() {
	}

	@Override
	public void loadMyRaiseAccountProfitDetail(final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", App.getInstance().getSavedUserId());
		FacadeRequest.post("queryDividendRecord.do", map, callBack);
	}
}
