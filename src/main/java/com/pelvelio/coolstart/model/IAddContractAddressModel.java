/*
 * Declares the model calls for the receipt-address editor: fetch one address by id, submit a new
 * one, and update an existing one, each reporting back through a GetDataCallBack.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.common.pojo.YcReceiptAddress;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

public interface IAddContractAddressModel {
	
	/**
	 * 选择地址
	 */
	void getAddContractAddressById(String id,GetDataCallBack getDataCallBack);
	
	/**
	 * 提交收货地址
	 * @param address
	 * @param getDataCallBack
	 */
	void submitAddContractAddress(YcReceiptAddress address, GetDataCallBack getDataCallBack);
	
	/**
	 * 更新收货地址
	 * @param address
	 * @param getDataCallBack
	 */
	void updateContractAddress(YcReceiptAddress address, GetDataCallBack getDataCallBack);

}
