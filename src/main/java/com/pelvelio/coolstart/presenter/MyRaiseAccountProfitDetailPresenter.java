/*
 * Declares one action: loading the profit detail for the account.
 */
package com.pelvelio.coolstart.presenter;

public interface MyRaiseAccountProfitDetailPresenter {

    void getMyRaiseAccountProfitDetail();
}
