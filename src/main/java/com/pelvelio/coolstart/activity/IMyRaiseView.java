/*
 * Callbacks for the personal raise page: raw invest record and account data, plus loading and
 * error display.
 */
package com.pelvelio.coolstart.activity;

/**
 * 我的项目
 *
 */
public interface IMyRaiseView {
    void setInvestRecord(String result);
    void setMyAccount(String result);
    void showLoading();
    void hideLoading();
    void showError();
}
