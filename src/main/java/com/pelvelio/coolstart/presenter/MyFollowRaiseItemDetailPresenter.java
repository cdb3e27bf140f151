/*
 * Presenter contract for cancelling or adding a follow on a project from the followed-item detail
 * screen.
 */
package com.pelvelio.coolstart.presenter;

public interface MyFollowRaiseItemDetailPresenter {
    void submitCancelFollow(String id);

    void submitAddFollow(String id, String userId, String content);
}
