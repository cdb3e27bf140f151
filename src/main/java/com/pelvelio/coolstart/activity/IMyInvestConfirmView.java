/*
 * Callbacks for order confirmation: raw address data and the add outcome, with an untyped error
 * payload.
 */
package com.pelvelio.coolstart.activity;

/**
 * 订单确认
 *
 */
public interface IMyInvestConfirmView {
    void setMyContractAddress(String response);
    void showAddInvestDataSuccess(String response);
    void showAddInvestDataError(Object object);
}
