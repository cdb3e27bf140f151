/*
 * Lists and deletes the saved user's contract addresses through FacadeRequest.post. Both requests
 * carry the user id saved at call time.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的合同（收货）地址模型层：当前用户的地址列表和删除。
 */
public class IMyContractAddressModelImpl implements IMyContractAddressModel {

	public IMyContractAddressModelImpl() {
	}

	@Override
	public void loadMyContractAddress(final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", App.getInstance().getSavedUserId());
		FacadeRequest.post("queryReceiptAddress.do", map, callBack);
	}

	@Override
	public void submitDeleteMyContractAddress(final String id, final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// Deletion sends the address id together with the owner's user id, rather than the address
		// id alone.
		map.put("userId", App.getInstance().getSavedUserId());
		FacadeRequest.post("deleteReceiptAddress.do", map, callBack);
	}
}
