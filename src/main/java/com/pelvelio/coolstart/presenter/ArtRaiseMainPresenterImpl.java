/*
 * Requests the project list and the header from IArtRaiseMainModelIml and hands each raw reply
 * string to IArtRaiseMainView. List replies come back through this class's own onSuccess and
 * onError, while the header uses a separate callback. Both paths call showError on failure.
 */
package com.pelvelio.coolstart.presenter;

import com.pelvelio.coolstart.activity.IArtRaiseMainView;
import com.pelvelio.coolstart.model.IArtRaiseMainModel;
import com.pelvelio.coolstart.model.IArtRaiseMainModelIml;

public class ArtRaiseMainPresenterImpl implements ArtRaiseMainPresenter, GetDataCallBack {
    private IArtRaiseMainView mainView;
    private IArtRaiseMainModel mainModel;

    public ArtRaiseMainPresenterImpl(IArtRaiseMainView mainView) {
        this.mainView = mainView;
        mainModel = new IArtRaiseMainModelIml();
    }

    @Override
    public void getArtRaiseMainData(String pageCount, String endTime) {
        // pageCount and endTime are passed on unchanged as strings; the presenter does no paging
        // arithmetic.
        mainModel.loadArtRaiseMainData(pageCount, endTime, this);
    }

    @Override
    public void getArtRaiseHeadData() {
        mainModel.loadArtRaiseMainHead(new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                mainView.setArtRaiseMainHead(data);
            }

            @Override
            public void onError(Object anError) {
                mainView.showError();
            }
        });
    }

    @Override
    public void onSuccess(String data) {
        mainView.setArtRaiseMainData(data);
    }

    @Override
    public void onError(Object anError) {
        mainView.showError();
    }
}
