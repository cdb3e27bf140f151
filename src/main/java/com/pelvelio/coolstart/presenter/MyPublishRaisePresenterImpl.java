/*
 * Submits what the publish view holds to a model it builds itself. Because this object is also the
 * model's callback, the view switches to a success or an error layout when the answer arrives.
 */
package com.pelvelio.coolstart.presenter;

import com.pelvelio.coolstart.activity.IMyPublishRaiseView;
import com.pelvelio.coolstart.model.IMyPublishRaiseModel;
import com.pelvelio.coolstart.model.IMyPublishRaiseModelImpl;

public class MyPublishRaisePresenterImpl implements MyPublishRaisePresenter,GetDataCallBack {

    private IMyPublishRaiseView myPublishRaiseView;
    private IMyPublishRaiseModel myPublishRaiseModel;

    public MyPublishRaisePresenterImpl(IMyPublishRaiseView myPublishRaiseView) {
        this.myPublishRaiseView = myPublishRaiseView;
        myPublishRaiseModel= new IMyPublishRaiseModelImpl();
    }

    @Override
    public void submitPublishRaise() {
        // Nothing is sent when the view returns null, and then neither layout is shown.
        if(myPublishRaiseView.getPublishRaise()!=null){
            myPublishRaiseModel.setPublishRaise(myPublishRaiseView.getPublishRaise(),this);
        }
    }

    @Override
    public void onSuccess(String data) {
        myPublishRaiseView.showSuccessLayout();
    }

    @Override
    public void onError(Object error) {
        myPublishRaiseView.showErrorLayout();
    }
}
