/*
 * Drives the invest confirmation screen with two models: IMyContractAddressModelImpl for the
 * address list and IMyInvestConfirmModelImpl for submitting a YcPayRecord. Address replies come
 * through this class's onSuccess, and errors on that load are ignored. Submission uses its own
 * callback, which passes both the reply string and the raw error object to the view.
 */
package com.pelvelio.coolstart.presenter;

import com.pelvelio.coolstart.activity.IMyInvestConfirmView;
import com.pelvelio.coolstart.common.pojo.YcPayRecord;
import com.pelvelio.coolstart.model.IMyContractAddressModel;
import com.pelvelio.coolstart.model.IMyContractAddressModelImpl;
import com.pelvelio.coolstart.model.IMyInvestConfirmModel;
import com.pelvelio.coolstart.model.IMyInvestConfirmModelImpl;

public class MyInvestConfirmPresenterImpl implements MyInvestConfirmPresenter, GetDataCallBack {
    private IMyInvestConfirmView investConfirmView;
    private IMyContractAddressModel myContractAddressModel;
    private IMyInvestConfirmModel myInvestConfirmModel;

    public MyInvestConfirmPresenterImpl(IMyInvestConfirmView investConfirmView) {
        this.investConfirmView = investConfirmView;
        myContractAddressModel = new IMyContractAddressModelImpl();
        myInvestConfirmModel = new IMyInvestConfirmModelImpl();
    }

    @Override
    public void getMyContractAddress() {
        // This is the same address request that MyContractAddressPresenterImpl makes, with the
        // reply routed to this screen's view.
        myContractAddressModel.loadMyContractAddress(this);
    }

    @Override
    public void submitMyInvestData(YcPayRecord ycPayRecord) {
        myInvestConfirmModel.addMyInvestData(ycPayRecord, new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                // The raw reply string is forwarded so the view can read any details of the
                // created record.
                investConfirmView.showAddInvestDataSuccess(data);
            }

            @Override
            public void onError(Object anError) {
                // The error object is passed on unchanged; the view decides how to read it.
                investConfirmView.showAddInvestDataError(anError);
            }
        });
    }

    @Override
    public void onSuccess(String data) {
        investConfirmView.setMyContractAddress(data);
    }

    @Override
    public void onError(Object anError) {

    }
}
