/*
 * Callbacks through which MyFollowRaiseItemDetailActivity receives follow and cancel-follow
 * results.
 */
package com.pelvelio.coolstart.activity;

/**
 * 关注/投资项目详情
 *
 */
public interface MyFollowRaiseItemDetailView {
    void showAddFollowSuccess();
    void showAddFollowError();
    void showCancelFollowSuccess();
    void showCancelFollowError();
}
