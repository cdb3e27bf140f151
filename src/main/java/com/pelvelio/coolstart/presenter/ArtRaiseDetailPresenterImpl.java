/*
 * Forwards each detail-screen request to IArtRaiseDetailModelImpl and passes the reply on to
 * IArtRaiseDetailView. The class itself is the callback for the main detail load and hands the raw
 * string to the view. The follower list, follow check, add and cancel each use their own anonymous
 * callback. Errors are dropped without notice for the detail load, follower list, follow check and
 * cancel. Only adding a follow reports an error to the view.
 */
package com.pelvelio.coolstart.presenter;

import android.text.TextUtils;

import com.pelvelio.coolstart.activity.IArtRaiseDetailView;
import com.pelvelio.coolstart.model.IArtRaiseDetailModel;
import com.pelvelio.coolstart.model.IArtRaiseDetailModelImpl;
import com.pelvelio.coolstart.util.JsonUtil;

public class ArtRaiseDetailPresenterImpl implements ArtRaiseDetailPresenter, GetDataCallBack {
    private IArtRaiseDetailView artRaiseDetailView;
    private IArtRaiseDetailModel artRaiseDetailModel;

    public ArtRaiseDetailPresenterImpl(IArtRaiseDetailView artRaiseDetailView) {
        this.artRaiseDetailView = artRaiseDetailView;
        artRaiseDetailModel = new IArtRaiseDetailModelImpl();
    }

    @Override
    public void getArtRaiseDetailData(String projectID) {
        artRaiseDetailModel.loadArtRaiseMainData(projectID, this);
    }

    @Override
    public void getFollowedPeople(String projectID, String endTime) {
        artRaiseDetailModel.queryFollowedPeople(projectID, endTime, new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                // The raw follower reply is passed through unparsed; the view interprets it.
                artRaiseDetailView.setFollowedPeople(data);
            }

            @Override
            public void onError(Object anError) {

            }
        });
    }

    @Override
    public void submitFollowProject(String id, String userId, String content) {
        artRaiseDetailModel.addFollowProject(id, userId, content, new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                // Any successful reply counts as success here; unlike cancel, the body is not
                // checked for a result flag.
                artRaiseDetailView.showAddFollowSuccess();
            }

            @Override
            public void onError(Object anError) {
                artRaiseDetailView.showAddFollowError();
            }
        });
    }

    @Override
    public void haveFollowProject(String id) {
        artRaiseDetailModel.isFollowProject(id, new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                // The raw reply is handed over as is, so the view decides from the string whether
                // the project is followed.
                artRaiseDetailView.showIsFollowProject(data);
            }

            @Override
            public void onError(Object anError) {

            }
        });
    }

    @Override
    public void submitCancelFollowProject(String id) {
        artRaiseDetailModel.cancelFollowProject(id, new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                String result = JsonUtil.parseNote(data, "result");
                // Only "true" and "false" reach the view; any other result value, including null,
                // leaves the view unnotified.
                if (TextUtils.equals(result, "true")) {
                    artRaiseDetailView.showCancelFollowProjectSuccess();
                } else if (TextUtils.equals(result, "false")) {
                    artRaiseDetailView.showCancelFollowProjectError();
                }
            }

            @Override
            public void onError(Object anError) {

            }
        });
    }

    @Override
    public void onSuccess(String data) {
        // This callback serves only the main detail load, because only getArtRaiseDetailData
        // passes this.
        artRaiseDetailView.setArtRaiseDetailData(data);
    }

    @Override
    public void onError(Object anError) {

    }
}
