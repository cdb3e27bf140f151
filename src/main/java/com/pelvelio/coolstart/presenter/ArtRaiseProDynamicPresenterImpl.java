/*
 * Sends a request for a project's updates to IArtRaiseProDynamicModelImpl with this class as the
 * callback, and hands the raw reply string to the view. Errors reach onError, which does nothing,
 * so the view gets no signal on failure.
 */
package com.pelvelio.coolstart.presenter;

import com.pelvelio.coolstart.fragment.IArtRaiseProDynamicView;
import com.pelvelio.coolstart.model.IArtRaiseProDynamicModel;
import com.pelvelio.coolstart.model.IArtRaiseProDynamicModelImpl;

public class ArtRaiseProDynamicPresenterImpl implements ArtRaiseProDynamicPresenter, GetDataCallBack {
    private IArtRaiseProDynamicView proDynamicView;
    private IArtRaiseProDynamicModel proDynamicModel;

    public ArtRaiseProDynamicPresenterImpl(IArtRaiseProDynamicView proDynamicView) {
        this.proDynamicView = proDynamicView;
        proDynamicModel = new IArtRaiseProDynamicModelImpl();
    }

    @Override
    public void getArtRaiseProDynamicData(String projectID, String endTime) {
        proDynamicModel.loadArtRaiseProDynamicData(projectID, endTime, this);
    }

    @Override
    public void onSuccess(String data) {
        proDynamicView.setArtRaiseProDynamic(data);
    }

    @Override
    public void onError(Object anError) {

    }
}
