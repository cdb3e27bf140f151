/*
 * Callbacks for a raise project detail screen: raw detail data, follow and unfollow outcomes, the
 * current follow state and followed-people data, all as strings.
 */
package com.pelvelio.coolstart.activity;

/**
 * 艺术集资
 *
 */
public interface IArtRaiseDetailView {
    void setArtRaiseDetailData(String result);
    void showAddFollowSuccess();
    void showAddFollowError();
    void showCancelFollowProjectSuccess();
    void showCancelFollowProjectError();
    void showIsFollowProject(String result);
    void setFollowedPeople(String result);
}
