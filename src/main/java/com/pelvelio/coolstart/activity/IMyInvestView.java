/*
 * Callbacks for my investments: raw list data, plus loading and error display.
 */
package com.pelvelio.coolstart.activity;

/**
 * 我的投资
 *
 */
public interface IMyInvestView {
    void setMyInvestData(String result);
    void showLoading();
    void hideLoading();
    void showError();
}
