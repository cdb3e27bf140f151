/*
 * Loads the account's profit detail through a model it builds itself and hands the raw string to
 * the view. A loading indicator is shown before the request. An anonymous callback hides it on
 * both success and failure, then updates the view.
 */
package com.pelvelio.coolstart.presenter;

import com.pelvelio.coolstart.activity.IMyRaiseAccountProfitDetailView;
import com.pelvelio.coolstart.model.IMyRaiseAccountProfitDetailModel;
import com.pelvelio.coolstart.model.IMyRaiseAccountProfitDetailModelImpl;

public class MyRaiseAccountProfitDetailPresenterImpl implements MyRaiseAccountProfitDetailPresenter {

    private IMyRaiseAccountProfitDetailView profitDetailView;
    private IMyRaiseAccountProfitDetailModel profitDetailModel;

    public MyRaiseAccountProfitDetailPresenterImpl(IMyRaiseAccountProfitDetailView profitDetailView) {
        this.profitDetailView = profitDetailView;
        profitDetailModel = new IMyRaiseAccountProfitDetailModelImpl();
    }

    @Override
    public void getMyRaiseAccountProfitDetail(){
        profitDetailView.showLoading();
        // No argument is passed, so which account is loaded rests with the model.
        profitDetailModel.loadMyRaiseAccountProfitDetail(new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                profitDetailView.hideLoading();
                profitDetailView.setMyRaiseAccountProfitDetail(data);
            }

            @Override
            public void onError(Object error) {
                profitDetailView.hideLoading();
                profitDetailView.showError();
            }
        });
    }

}
