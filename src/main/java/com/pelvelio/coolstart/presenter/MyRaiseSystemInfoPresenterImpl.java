/*
 * Loads system info through a model it builds itself, passing page count, endId and message type
 * unchanged. It acts as the model's callback, so a successful reply reaches the view as a raw
 * string.
 */
package com.pelvelio.coolstart.presenter;

import com.pelvelio.coolstart.activity.IMyRaiseSystemInfoView;
import com.pelvelio.coolstart.model.IMyRaiseSystemInfoModel;
import com.pelvelio.coolstart.model.IMyRaiseSystemInfoModelImpl;

public class MyRaiseSystemInfoPresenterImpl implements MyRaiseSystemInfoPresenter,GetDataCallBack {

    private IMyRaiseSystemInfoView systemInfoView;
    private IMyRaiseSystemInfoModel systemInfoModel;

    public MyRaiseSystemInfoPresenterImpl(IMyRaiseSystemInfoView systemInfoView) {
        this.systemInfoView = systemInfoView;
        systemInfoModel = new IMyRaiseSystemInfoModelImpl();
    }

    @Override
    public void getMyRaiseSystemInfoData(String pageCount, String endId,int messageType) {
        // No loading indicator is shown around this request.
        systemInfoModel.loadMyRaiseSystemInfoData(pageCount,endId,messageType,this);
    }

    @Override
    public void onSuccess(String data) {
        systemInfoView.setMyRaiseSystemInfoData(data);
    }

    @Override
    public void onError(Object error) {

    }
}
