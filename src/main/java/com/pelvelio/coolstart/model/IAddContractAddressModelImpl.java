package com.pelvelio.coolstart.model;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.common.pojo.YcReceiptAddress;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加、修改合同地址的模型层：地址对象拆成表单字段上传。
 */
public class IAddContractAddressModelImpl implements IAddContractAddressModel {

	public IAddContractAddressModelImpl() {
	}

	@Override
	public void getAddContractAddressById(final String id, final GetDataCallBack callBack) {
		String url = "http://www.app-host.example/facade/queryReceiptAddressById.do";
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
				return map;
			}
		};
		App.getInstance().addQueue(request);
	}

	@Override
	public void submitAddContractAddress(final YcReceiptAddress address, final GetDataCallBack callBack) {
		String url = "http://www.app-host.example/facade/addReceiptAddress.do";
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
				map.put("name", address.getName());
				map.put("contactCode", address.getContactCode());
				map.put("cityId", address.getCityId());
				map.put("address", address.getAddress());
				return map;
			}
		};
		App.getInstance().addQueue(request);
	}

	@Override
	public void updateContractAddress(final YcReceiptAddress address, final GetDataCallBack callBack) {
		String url = "http://www.app-host.example/facade/updateReceiptAddress.do";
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
				map.put("id", String.valueOf(address.getId()));
				map.put("name", address.getName());
				map.put("contactCode", address.getContactCode());
				map.put("cityId", address.getCityId());
				map.put("address", address.getAddress());
				return map;
			}
		};
		App.getInstance().addQueue(request);
	}
}
