/*
 * Loads a project's investment levels by its code, and submits investments by reusing the
 * order-confirmation model.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.common.pojo.YcPayRecord;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 我要投资模型层：项目的投资档位。
 */
public class IMyInvestModelImpl implements IMyInvestModel {

	public IMyInvestModelImpl() {
	}

	/**
	 * presenter 传来的是项目编号（YcMicrofilm 的 code），按它查询投资档位。
	 */
	@Override
	public void loadMyInvestData(final String projectId, final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", projectId);
		FacadeRequest.post("queryLevels.do", map, callBack);
	}

	/**
	 * 提交投资记录，与订单确认的提交相同。
	 */
	@Override
	public void setMyInvestData(YcPayRecord myInvest, GetDataCallBack callBack) {
		// A fresh confirm model is made on each call because it holds no state; any change to the
		// addMyInvestData form changes this submission too.
		new IMyInvestConfirmModelImpl().addMyInvestData(myInvest, callBack);
	}
}
