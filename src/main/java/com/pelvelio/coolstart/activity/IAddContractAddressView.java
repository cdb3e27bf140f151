/*
 * Callbacks for the add or edit address screen: loaded address data as a raw string, and the
 * success or failure of adding and updating.
 */
package com.pelvelio.coolstart.activity;

/**
 * 添加收货地址
 *
 */
public interface IAddContractAddressView {
    void setContractAddress(String response);
    void showAddContractAddressSuccess(String response);
    void showAddContractAddressError();
    void showUpdateContractAddressSuccess();
    void showUpdateContractAddressError();
}
