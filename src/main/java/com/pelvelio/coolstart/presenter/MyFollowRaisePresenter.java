/*
 * Presenter contract for loading the list of projects the user follows.
 */
package com.pelvelio.coolstart.presenter;

public interface MyFollowRaisePresenter {
    void getMyFollowRaiseData();
}
