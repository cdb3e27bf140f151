/*
 * Loads the followed-project list through IMyFollowRaiseModelImpl. It shows a loading indicator
 * before the request and hides it in both onSuccess and onError.
 */
package com.pelvelio.coolstart.presenter;

import com.pelvelio.coolstart.activity.IMyFollowRaiseView;
import com.pelvelio.coolstart.model.IMyFollowRaiseModel;
import com.pelvelio.coolstart.model.IMyFollowRaiseModelImpl;

public class MyFollowRaisePresenterImpl implements MyFollowRaisePresenter, GetDataCallBack {
    private IMyFollowRaiseView myFollowRaiseView;
    private IMyFollowRaiseModel myFollowRaiseModel;

    public MyFollowRaisePresenterImpl(IMyFollowRaiseView myFollowRaiseView) {
        this.myFollowRaiseView = myFollowRaiseView;
        myFollowRaiseModel = new IMyFollowRaiseModelImpl();
    }

    @Override
    public void getMyFollowRaiseData() {
        // The indicator is shown before the request starts, so even a callback that arrives at
        // once finds it showing and hides it.
        myFollowRaiseView.showLoading();
        myFollowRaiseModel.loadMyFollowRaiseData(this);
    }

    @Override
    public void onSuccess(String data) {
        // hideLoading runs before the data is set, and it also runs on error, so the indicator
        // does not stay up after a reply.
        myFollowRaiseView.hideLoading();
        myFollowRaiseView.setMyFollowRaise(data);
    }

    @Override
    public void onError(Object anError) {
        myFollowRaiseView.hideLoading();
        myFollowRaiseView.showError();
    }
}
