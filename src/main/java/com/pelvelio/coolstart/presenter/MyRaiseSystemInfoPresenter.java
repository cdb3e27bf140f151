/*
 * Declares one load taking page count, endId and message type.
 */
package com.pelvelio.coolstart.presenter;

public interface MyRaiseSystemInfoPresenter {

    void getMyRaiseSystemInfoData(String pageCount,String endId,int messageType);
}
