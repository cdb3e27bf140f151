/*
 * Callbacks through which the account screen is told whether a withdrawal succeeded or failed.
 */
package com.pelvelio.coolstart.activity;

/**
 * 我的账户
 *
 */
public interface IMyRaiseAccountView {
    void showWithdrewSuccess();
    void showWithdrewError();
}
