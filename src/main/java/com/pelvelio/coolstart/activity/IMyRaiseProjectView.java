/*
 * Callbacks for my projects: raw list data, loading and error display, and the outcomes of
 * deleting a project and adding a dynamic.
 */
package com.pelvelio.coolstart.activity;

/**
 * 我的项目
 *
 */
public interface IMyRaiseProjectView {
    void setMyRaiseProject(String result);
    void showLoading();
    void hideLoading();
    void showError();
    void showDeleteSuccess();
    void showDeleteError();
    void showAddDynamicSuccess();
    void showAddDynamicError();
}
