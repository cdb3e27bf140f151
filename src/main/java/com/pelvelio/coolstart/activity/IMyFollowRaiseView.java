/*
 * Callbacks for followed raises: raw list data, plus loading and error display.
 */
package com.pelvelio.coolstart.activity;

/**
 * 我的关注
 *
 */
public interface IMyFollowRaiseView {
    void setMyFollowRaise(String result);
    void showLoading();
    void hideLoading();
    void showError();
}
