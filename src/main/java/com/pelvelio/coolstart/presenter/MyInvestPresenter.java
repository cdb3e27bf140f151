/*
 * Presenter contract for loading investment data for a given project id.
 */
package com.pelvelio.coolstart.presenter;

public interface MyInvestPresenter {
    void getMyInvestData(String projectID);
}
