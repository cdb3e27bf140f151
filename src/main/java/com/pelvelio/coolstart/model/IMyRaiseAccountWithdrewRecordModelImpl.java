/*
 * Pages through the saved user's withdrawal records. Each request posts the user id plus the
 * caller's "endId" marker, forwarded untouched, so all paging state lives in the presenter.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的提现记录模型层。
 */
public class IMyRaiseAccountWithdrewRecordModelImpl implements IMyRaiseAccountWithdrewRecordModel {

	public IMyRaiseAccountWithdrewRecordModelImpl() {
	}

	/**
	 * presenter 传的是上一页最后一条记录的id（空串为第一页）。
	 */
	@Override
	public void loadMyRaiseAccountWithdrewRecord(final String endId, final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", App.getInstance().getSavedUserId());
		map.put("endId", endId);
		FacadeRequest.post("queryWithdrawalsApply.do", map, callBack);
	}
}
