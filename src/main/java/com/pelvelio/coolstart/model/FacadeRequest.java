/*
 * Builds a form POST to a facade path and queues it on the app-wide queue. Success passes the raw
 * body to onSuccess and failure passes the VolleyError to onError, with no parsing here.
 */
package com.pelvelio.coolstart.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.Map;

/**
 * 艺筹模型层的请求：表单 POST 到 facade 的一个接口，原始返回体交给回调（与 IArtRaiseMainModelIml 相同）。
 */
class FacadeRequest {

	static void post(String path, final Map<String, String> params, final GetDataCallBack callBack) {
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://www.app-host.example/facade/" + path,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						callBack.onSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.onError(error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// The caller's map is returned as given, so its entries become the form fields.
				return params;
			}
		};
		App.getInstance().addQueue(request);
	}
}
