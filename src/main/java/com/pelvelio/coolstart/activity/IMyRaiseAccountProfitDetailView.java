/*
 * Callbacks for account income and expense records: raw record data, plus loading and error
 * display.
 */
package com.pelvelio.coolstart.activity;

/**
 * 我的账户 收益明细 收支记录
 *
 */
public interface IMyRaiseAccountProfitDetailView {
    void showError();
    void setMyRaiseAccountProfitDetail(String result);
    void showLoading();
    void hideLoading();
}
