package com.pelvelio.coolstart.model;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的艺筹模型层：账户收益和投资记录。
 */
public class IMyRaiseModelImpl implements IMyRaiseModel {

	public IMyRaiseModelImpl() {
	}

	@Override
	public void loadMyRaiseAccountData(final GetDataCallBack callBack) {
		String url = "http://www.app-host.example/facade/queryAccount.do";
		StringRequest request = new StringRequest(Request.Method.POST, url,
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
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", App.getInstance().getUserId_2());
				return map;
			}
		};
		App.getInstance().addQueue(request);
	}

	@Override
	public void loadInvestRecord(final GetDataCallBack callBack) {
		String url = "http://www.app-host.example/facade/queryMyInvestMicrofilm.do";
		StringRequest request = new StringRequest(Request.Method.POST, url,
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
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", App.getInstance().getUserId_2());
				return map;
			}
		};
		App.getInstance().addQueue(request);
	}
}
