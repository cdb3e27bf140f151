/*
 * Loads the withdrawal record through a model it builds itself and hands the raw string to the
 * view, passing the caller's endId unchanged. The view's loading indicator is shown first. The
 * anonymous callback hides it on both success and failure, then shows the data or an error.
 */
package com.pelvelio.coolstart.presenter;

import com.pelvelio.coolstart.activity.IMyRaiseAccountWithdrewRecordView;
import com.pelvelio.coolstart.model.IMyRaiseAccountWithdrewRecordModel;
import com.pelvelio.coolstart.model.IMyRaiseAccountWithdrewRecordModelImpl;

public class MyRaiseAccountWithdrewRecordPresenterImpl implements MyRaiseAccountWithdrewRecordPresenter {

    private IMyRaiseAccountWithdrewRecordView withdrewRecordView;
    private IMyRaiseAccountWithdrewRecordModel withdrewRecordModel;

    public MyRaiseAccountWithdrewRecordPresenterImpl(IMyRaiseAccountWithdrewRecordView withdrewRecordView) {
        this.withdrewRecordView = withdrewRecordView;
        withdrewRecordModel = new IMyRaiseAccountWithdrewRecordModelImpl();
    }

    @Override
    public void getMyRaiseAccountWithdrewRecord(String endId) {
        withdrewRecordView.showLoading();
        // endId is not checked here, so a null or empty value reaches the model as given.
        withdrewRecordModel.loadMyRaiseAccountWithdrewRecord(endId, new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                withdrewRecordView.hideLoading();
                withdrewRecordView.setMyRaiseAccountWithdrewRecord(data);
            }

            @Override
            public void onError(Object error) {
                withdrewRecordView.hideLoading();
                withdrewRecordView.showError();
            }
        });
    }
}
