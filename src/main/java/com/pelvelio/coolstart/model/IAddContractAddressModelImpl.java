/*
 * Builds form maps for the contract-address screen and passes each one, with its endpoint name and
 * the caller's callBack, to FacadeRequest.post. A new address is tied to the saved user id, while
 * an edit is identified by the address id instead, so the add and update forms differ only in that
 * first key.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.common.pojo.YcReceiptAddress;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加、修改合同地址的模型层：地址对象拆成表单字段上传。
 */
public class IAddContractAddressModelImpl implements IAddContractAddressModel {

	public IAddContractAddressModelImpl() {
	}

	@Override
	public void getAddContractAddressById(final String id, final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		FacadeRequest.post("queryReceiptAddressById.do", map, callBack);
	}

	@Override
	public void submitAddContractAddress(final YcReceiptAddress address, final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", App.getInstance().getSavedUserId());
		map.put("name", address.getName());
		map.put("contactCode", address.getContactCode());
		map.put("cityId", address.getCityId());
		map.put("address", address.getAddress());
		FacadeRequest.post("addReceiptAddress.do", map, callBack);
	}

	@Override
	public void updateContractAddress(final YcReceiptAddress address, final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		// The address id goes out as text through String.valueOf, and no userId is sent here,
		// unlike the add form.
		map.put("id", String.valueOf(address.getId()));
		map.put("name", address.getName());
		map.put("contactCode", address.getContactCode());
		map.put("cityId", address.getCityId());
		map.put("address", address.getAddress());
		FacadeRequest.post("updateReceiptAddress.do", map, callBack);
	}
}
