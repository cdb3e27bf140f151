/*
 * Presenter contract for loading a project's comments after a given id and posting a new comment.
 */
package com.pelvelio.coolstart.presenter;

public interface ArtRaiseProCommentPresenter {
    void getArtRaiseProCommentData(String projectID, String endId);

    void submitComments(String projectID, String creatorID, String content);
}
