/*
 * Fetches the user's addresses through IMyContractAddressModelImpl with this class as the callback
 * and passes the raw reply to the view; errors on that load are ignored. Deletion uses its own
 * callback and reports success or failure to the view.
 */
package com.pelvelio.coolstart.presenter;

import com.pelvelio.coolstart.activity.IMyContractAddressView;
import com.pelvelio.coolstart.model.IMyContractAddressModel;
import com.pelvelio.coolstart.model.IMyContractAddressModelImpl;

public class MyContractAddressPresenterImpl implements MyContractAddressPresenter, GetDataCallBack {
    private IMyContractAddressView myContractAddressView;
    private IMyContractAddressModel myContractAddressModel;

    public MyContractAddressPresenterImpl(IMyContractAddressView myContractAddressView) {
        this.myContractAddressView = myContractAddressView;
        myContractAddressModel = new IMyContractAddressModelImpl();
    }

    @Override
    public void getMyContractAddress() {
        myContractAddressModel.loadMyContractAddress(this);
    }

    @Override
    public void deleteMyContractAddress(String id) {
        myContractAddressModel.submitDeleteMyContractAddress(id, new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                // The reply body is not read, so the view is told of success whenever onSuccess
                // fires.
                myContractAddressView.deleteContractAddressSuccess();
            }

            @Override
            public void onError(Object anError) {
                myContractAddressView.deleteContractAddressError();
            }
        });
    }

    @Override
    public void onSuccess(String data) {
        myContractAddressView.setMyContractAddress(data);
    }

    @Override
    public void onError(Object anError) {

    }
}
