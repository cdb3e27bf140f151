/*
 * Callbacks for picking an address: raw address data, plus loading and error display.
 */
package com.pelvelio.coolstart.activity;

/**
 * 选择收货地址
 *
 */
public interface IChooseContractAddressView {
    void setContractAddress(String response);
    void showLoading();
    void hideLoading();
    void showError();
}
