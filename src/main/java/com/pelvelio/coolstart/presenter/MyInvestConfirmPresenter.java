/*
 * Presenter contract for the invest confirmation screen: loading the user's addresses and
 * submitting a payment record.
 */
package com.pelvelio.coolstart.presenter;

import com.pelvelio.coolstart.common.pojo.YcPayRecord;

public interface MyInvestConfirmPresenter {
    void getMyContractAddress();

    void submitMyInvestData(YcPayRecord ycPayRecord);
}
