/*
 * Callbacks for the address list: raw address data and the delete outcome;
 * MyContractAddressActivity implements them.
 */
package com.pelvelio.coolstart.activity;

/**
 * 地址管理
 *
 */
public interface IMyContractAddressView {
    void setMyContractAddress(String result);
    void deleteContractAddressSuccess();
    void deleteContractAddressError();
}
