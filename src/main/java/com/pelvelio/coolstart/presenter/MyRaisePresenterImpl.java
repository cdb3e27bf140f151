/*
 * Serves two independent loads for the raise screen from one model it builds itself. Account data
 * comes back through an anonymous callback with no loading indicator. The invest record uses this
 * object as its callback, so the onSuccess and onError below belong only to that load.
 */
package com.pelvelio.coolstart.presenter;

import com.pelvelio.coolstart.activity.IMyRaiseView;
import com.pelvelio.coolstart.model.IMyRaiseModel;
import com.pelvelio.coolstart.model.IMyRaiseModelImpl;

public class MyRaisePresenterImpl implements MyRaisePresenter,GetDataCallBack {
    private IMyRaiseView myRaiseView;
    private IMyRaiseModel myRaiseModel;

    public MyRaisePresenterImpl(IMyRaiseView myRaiseView) {
        this.myRaiseView = myRaiseView;
        myRaiseModel = new IMyRaiseModelImpl();
    }

    @Override
    public void getMyRaiseAccountData() {
        myRaiseModel.loadMyRaiseAccountData(new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                myRaiseView.setMyAccount(data);
            }

            @Override
            public void onError(Object error) {

            }
        });
    }

    @Override
    public void getInvestRecord() {
        // Shown before the request; onSuccess below hides it.
        myRaiseView.showLoading();
        myRaiseModel.loadInvestRecord(this);
    }

    @Override
    public void onSuccess(String data) {
        myRaiseView.hideLoading();
        myRaiseView.setInvestRecord(data);
    }

    @Override
    public void onError(Object error) {
        myRaiseView.showError();
    }
}
