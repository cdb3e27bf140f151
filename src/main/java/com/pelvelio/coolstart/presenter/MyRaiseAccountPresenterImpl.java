/*
 * Sends a withdrawal request through a model it builds itself and tells the view whether it
 * worked. The server reply is read by an anonymous callback rather than by the presenter itself.
 */
package com.pelvelio.coolstart.presenter;

import android.text.TextUtils;

import com.pelvelio.coolstart.activity.IMyRaiseAccountView;
import com.pelvelio.coolstart.model.IMyRaiseAccountModel;
import com.pelvelio.coolstart.model.IMyRaiseAccountModelImpl;
import com.pelvelio.coolstart.util.JsonUtil;

public class MyRaiseAccountPresenterImpl implements MyRaiseAccountPresenter {

    private IMyRaiseAccountView myRaiseAccountView;
    private IMyRaiseAccountModel myRaiseAccountModel;

    public MyRaiseAccountPresenterImpl(IMyRaiseAccountView myRaiseAccountView) {
        this.myRaiseAccountView = myRaiseAccountView;
        myRaiseAccountModel = new IMyRaiseAccountModelImpl();
    }

    @Override
    public void submitWithdrewApply() {
        myRaiseAccountModel.withdrewApply(new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                // A reply counts as success only when its result field is exactly the text true.
                // Any other value or a missing field shows the error, as does a failed request.
                String result = JsonUtil.parseNote(data,"result");
                if(TextUtils.equals("true",result)){
                    myRaiseAccountView.showWithdrewSuccess();
                }else {
                    myRaiseAccountView.showWithdrewError();
                }
            }

            @Override
            public void onError(Object error) {
                myRaiseAccountView.showWithdrewError();
            }
        });
    }
}
