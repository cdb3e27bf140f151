/*
 * Turns a YcPayRecord into the form for one investment and posts it with the saved user id;
 * numeric fields are converted to text with String.valueOf.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.common.pojo.YcPayRecord;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单确认模型层：提交一条投资记录（项目、档位、份数、每份金额、合同地址）。
 */
public class IMyInvestConfirmModelImpl implements IMyInvestConfirmModel {

	public IMyInvestConfirmModelImpl() {
	}

	@Override
	public void addMyInvestData(final YcPayRecord myInvest, final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", App.getInstance().getSavedUserId());
		map.put("code", myInvest.getCode());
		map.put("levelsId", String.valueOf(myInvest.getLevelsId()));
		map.put("number", String.valueOf(myInvest.getNumber()));
		map.put("money", String.valueOf(myInvest.getMoney()));
		// Only the address id is sent, so the record must already hold an address; a null address
		// throws here before any request is made.
		map.put("addressId", String.valueOf(myInvest.getAddress().getId()));
		FacadeRequest.post("addPayRecord.do", map, callBack);
	}
}
