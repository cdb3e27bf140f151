/*
 * Callbacks for withdrawal records: raw record data, plus loading and error display.
 */
package com.pelvelio.coolstart.activity;

/**
 * 我的账户 收益明细 提现记录
 *
 */
public interface IMyRaiseAccountWithdrewRecordView {
    void showError();
    void setMyRaiseAccountWithdrewRecord(String result);
    void showLoading();
    void hideLoading();
}
