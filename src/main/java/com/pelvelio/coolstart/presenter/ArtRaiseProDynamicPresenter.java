/*
 * Presenter contract for loading a project's updates after a given end time.
 */
package com.pelvelio.coolstart.presenter;

public interface ArtRaiseProDynamicPresenter {
    void getArtRaiseProDynamicData(String projectID, String endTime);
}
