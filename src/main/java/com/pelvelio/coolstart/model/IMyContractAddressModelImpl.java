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
 * 我的合同（收货）地址模型层：当前用户的地址列表和删除。
 */
public class IMyContractAddressModelImpl implements IMyContractAddressModel {

	public IMyContractAddressModelImpl() {
	}

	@Override
	public void loadMyContractAddress(final GetDataCallBack callBack) {
		String url = "http://www.app-host.example/facade/queryReceiptAddress.do";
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
	public void submitDeleteMyContractAddress(final String id, final GetDataCallBack callBack) {
		String url = "http://www.app-host.example/facade/deleteReceiptAddress.do";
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
				map.put("id", id);
				map.put("userId", App.getInstance().getUserId_2());
				return map;
			}
		};
		App.getInstance().addQueue(request);
	}
}
