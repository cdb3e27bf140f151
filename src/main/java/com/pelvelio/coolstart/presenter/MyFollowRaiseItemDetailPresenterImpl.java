/*
 * Reuses IArtRaiseDetailModelImpl to cancel or add a follow for MyFollowRaiseItemDetailView. The
 * class itself is the callback for cancel and reads the "result" field of the reply. Adding uses a
 * separate callback that ignores the reply body. Unlike ArtRaiseDetailPresenterImpl, a cancel
 * request that fails here does show an error.
 */
package com.pelvelio.coolstart.presenter;

import android.text.TextUtils;

import com.pelvelio.coolstart.activity.MyFollowRaiseItemDetailView;
import com.pelvelio.coolstart.model.IArtRaiseDetailModel;
import com.pelvelio.coolstart.model.IArtRaiseDetailModelImpl;
import com.pelvelio.coolstart.util.JsonUtil;

public class MyFollowRaiseItemDetailPresenterImpl implements MyFollowRaiseItemDetailPresenter, GetDataCallBack {
    private MyFollowRaiseItemDetailView myFollowRaiseItemDetailView;
    private IArtRaiseDetailModel detailModel;

    public MyFollowRaiseItemDetailPresenterImpl(MyFollowRaiseItemDetailView myFollowRaiseItemDetailView) {
        this.myFollowRaiseItemDetailView = myFollowRaiseItemDetailView;
        detailModel = new IArtRaiseDetailModelImpl();
    }

    @Override
    public void submitCancelFollow(String id) {
        // Passing this sends the reply to onSuccess and onError below, so those methods handle
        // only cancellation.
        detailModel.cancelFollowProject(id, this);
    }

    @Override
    public void submitAddFollow(String id, String userId, String content) {
        detailModel.addFollowProject(id, userId, content, new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                myFollowRaiseItemDetailView.showAddFollowSuccess();
            }

            @Override
            public void onError(Object anError) {
                myFollowRaiseItemDetailView.showAddFollowError();
            }
        });
    }

    @Override
    public void onSuccess(String data) {
        String result = JsonUtil.parseNote(data, "result");
        // "true" shows success and "false" shows an error; any other value, including null,
        // updates nothing on the view.
        if (TextUtils.equals(result, "true")) {
            myFollowRaiseItemDetailView.showCancelFollowSuccess();
        } else if (TextUtils.equals(result, "false")) {
            myFollowRaiseItemDetailView.showCancelFollowError();
        }
    }

    @Override
    public void onError(Object anError) {
        myFollowRaiseItemDetailView.showCancelFollowError();
    }
}
