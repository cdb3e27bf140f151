/*
 * Drives the invest screen by asking a model it builds itself for one project's data, then
 * relaying the model's answer back to the view as either a raw string or a failure.
 */
package com.pelvelio.coolstart.presenter;

import com.pelvelio.coolstart.activity.IMyInvestView;
import com.pelvelio.coolstart.model.IMyInvestModel;
import com.pelvelio.coolstart.model.IMyInvestModelImpl;

public class MyInvestPresenterImpl implements MyInvestPresenter,GetDataCallBack {

    private IMyInvestView investView;
    private IMyInvestModel investModel;

    public MyInvestPresenterImpl(IMyInvestView investView) {
        this.investView = investView;
        investModel = new IMyInvestModelImpl();
    }

    @Override
    public void getMyInvestData(String projectID) {
        investView.showLoading();
        // Passes itself as the callback, so onSuccess or onError below ends the loading indicator
        // shown just before.
        investModel.loadMyInvestData(projectID,this);
    }

    @Override
    public void onSuccess(String data) {
        investView.hideLoading();
        investView.setMyInvestData(data);
    }

    @Override
    public void onError(Object error) {
        investView.hideLoading();
        investView.showError();
    }
}
