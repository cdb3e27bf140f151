/*
 * Declares one action: submitting a withdrawal request for the account.
 */
package com.pelvelio.coolstart.presenter;

public interface MyRaiseAccountPresenter {

    void submitWithdrewApply();
}
