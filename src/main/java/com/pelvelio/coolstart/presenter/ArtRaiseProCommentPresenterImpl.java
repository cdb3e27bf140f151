/*
 * Loads project comments through IArtRaiseProCommentModelImpl and posts new ones. Loaded data
 * comes back through this class's onSuccess, which passes the raw string to the view; load errors
 * are ignored. Posting uses its own callback, which shows success on any successful reply and
 * shows an error otherwise.
 */
package com.pelvelio.coolstart.presenter;

import com.pelvelio.coolstart.fragment.IArtRaiseProCommentView;
import com.pelvelio.coolstart.model.IArtRaiseProCommentModel;
import com.pelvelio.coolstart.model.IArtRaiseProCommentModelImpl;

public class ArtRaiseProCommentPresenterImpl implements ArtRaiseProCommentPresenter, GetDataCallBack {
    private IArtRaiseProCommentView proCommentView;
    private IArtRaiseProCommentModel proCommentModel;

    public ArtRaiseProCommentPresenterImpl(IArtRaiseProCommentView proCommentView) {
        this.proCommentView = proCommentView;
        proCommentModel = new IArtRaiseProCommentModelImpl();
    }

    @Override
    public void getArtRaiseProCommentData(String projectID, String endId) {
        // endId marks where the next page continues and is passed on unchanged.
        proCommentModel.loadArtRaiseProCommentData(projectID, endId, this);
    }

    @Override
    public void onSuccess(String data) {
        proCommentView.setArtRaiseProCommentData(data);
    }

    @Override
    public void onError(Object anError) {

    }

    @Override
    public void submitComments(String projectID, String creatorID, String content) {
        proCommentModel.addComments(projectID, creatorID, content, new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                // The reply body is not inspected; any onSuccess counts as a posted comment.
                proCommentView.showAddCommentsSuccess();
            }

            @Override
            public void onError(Object anError) {
                proCommentView.showAddCommentsError();
            }
        });
    }
}
