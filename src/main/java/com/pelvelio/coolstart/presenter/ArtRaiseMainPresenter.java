/*
 * Presenter contract for the main project list: paged list data and the header data.
 */
package com.pelvelio.coolstart.presenter;

public interface ArtRaiseMainPresenter {
    void getArtRaiseMainData(String pageCount, String endTime);

    void getArtRaiseHeadData();
}
