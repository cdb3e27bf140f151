/*
 * Runs the project screen's three requests through one model it builds itself. Loading the project
 * list uses this object as its callback, so the onSuccess and onError at the bottom belong only to
 * that load and manage the loading indicator. Deleting a project and adding a dynamic each use
 * their own anonymous callback, which reads the reply's result field and picks the view message
 * from it.
 */
package com.pelvelio.coolstart.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.pelvelio.coolstart.activity.IMyRaiseProjectView;
import com.pelvelio.coolstart.model.IMyRaiseProjectModel;
import com.pelvelio.coolstart.model.IMyRaiseProjectModelImpl;
import com.pelvelio.coolstart.util.JsonUtil;

import java.util.LinkedList;

public class MyRaiseProjectPresenterImpl implements MyRaiseProjectPresenter,GetDataCallBack {

    private IMyRaiseProjectView myRaiseProjectView;
    private IMyRaiseProjectModel myRaiseProjectModel;

    public MyRaiseProjectPresenterImpl(IMyRaiseProjectView myRaiseProjectView) {
        this.myRaiseProjectView = myRaiseProjectView;
        myRaiseProjectModel = new IMyRaiseProjectModelImpl();
    }

    @Override
    public void getMyRaiseProject() {
        myRaiseProjectView.showLoading();
        myRaiseProjectModel.loadMyRaiseProject(this);
    }

    @Override
    public void submitDeleteMyRaiseProject(String projectID) {
        myRaiseProjectModel.deleteMyRaiseProject(projectID, new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                // Only the exact texts true and false lead to a message; any other result value
                // shows nothing.
                String isDelete = JsonUtil.parseNote(data,"result");
                if(TextUtils.equals(isDelete,"true")){
                    myRaiseProjectView.showDeleteSuccess();
                }else if(TextUtils.equals(isDelete,"false")){
                    myRaiseProjectView.showDeleteError();
                }
            }

            @Override
            public void onError(Object error) {

            }
        });
    }

    @Override
    public void submitMyRaiseProjectDynamic(String projectID,String content,LinkedList<String> pathList) {
        myRaiseProjectModel.addMyRaiseProjectDynamic(projectID,content,pathList,new GetDataCallBack() {
            @Override
            public void onSuccess(String data) {
                String result = JsonUtil.parseNote(data,"result");
                if(TextUtils.equals(result,"true")){
                    myRaiseProjectView.showAddDynamicSuccess();
                }else if(TextUtils.equals(result,"false")){
                    myRaiseProjectView.showAddDynamicError();
                }else if(TextUtils.equals("",data)||TextUtils.equals("[]",data)){
                    myRaiseProjectView.showAddDynamicError();
                }
                // Logs the raw reply whichever branch was taken.
                Log.d("aaa",data);
            }

            @Override
            public void onError(Object error) {
                myRaiseProjectView.showAddDynamicError();
            }
        });
    }

    @Override
    public void onSuccess(String data) {
        myRaiseProjectView.hideLoading();
        myRaiseProjectView.setMyRaiseProject(data);
    }

    @Override
    public void onError(Object error) {
        myRaiseProjectView.hideLoading();
        myRaiseProjectView.showError();
    }
}
