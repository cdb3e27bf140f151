/*
 * Presenter contract for a project detail screen: the main detail data, a page of followers after
 * a given end time, and adding, checking and cancelling a follow on the project.
 */
package com.pelvelio.coolstart.presenter;

public interface ArtRaiseDetailPresenter {
    void getArtRaiseDetailData(String projectID);

    void getFollowedPeople(String projectID, String endTime);

    void submitFollowProject(String id, String userId, String content);

    void haveFollowProject(String id);

    void submitCancelFollowProject(String id);
}
