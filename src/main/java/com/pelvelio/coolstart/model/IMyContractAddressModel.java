/*
 * Declares the model calls for the user's receipt-address list: load the list, and delete one
 * address by id.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.presenter.GetDataCallBack;

public interface IMyContractAddressModel {

	/**
	 * 我的收货地址
	 */
	void loadMyContractAddress(GetDataCallBack getDataCallBack);
	
	/**
	 * 删除收货地址
	 */
	void submitDeleteMyContractAddress(String id, GetDataCallBack getDataCallBack);
}
