/*
 * Declares two loads: the account data and the invest record.
 */
package com.pelvelio.coolstart.presenter;

public interface MyRaisePresenter {

    void getMyRaiseAccountData();

    void getInvestRecord();

}
