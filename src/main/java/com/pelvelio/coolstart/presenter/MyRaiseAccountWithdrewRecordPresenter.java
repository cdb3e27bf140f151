/*
 * Declares one action: loading withdrawal records, given an endId for the model.
 */
package com.pelvelio.coolstart.presenter;

public interface MyRaiseAccountWithdrewRecordPresenter {

    void getMyRaiseAccountWithdrewRecord(String endId);
}
