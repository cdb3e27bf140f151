/*
 * Callback the models use to return a request result: either the reply body as a string or an
 * error of unspecified type.
 */
package com.pelvelio.coolstart.presenter;

public interface GetDataCallBack {
    void onSuccess(String data);

    void onError(Object anError);
}
