/*
 * Declares one action: submitting the publish form that the view holds.
 */
package com.pelvelio.coolstart.presenter;

public interface MyPublishRaisePresenter {

    void submitPublishRaise();
}
