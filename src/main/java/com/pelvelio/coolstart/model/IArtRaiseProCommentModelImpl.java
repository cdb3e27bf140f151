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
 * 项目评论模型层：按最后一条评论的id分页拉取评论，发表评论。
 */
public class IArtRaiseProCommentModelImpl implements IArtRaiseProCommentModel {

	public IArtRaiseProCommentModelImpl() {
	}

	/**
	 * presenter 传的第二个参数是上一页最后一条评论的id（第一页为"0"）。
	 */
	@Override
	public void loadArtRaiseProCommentData(final String projectId, final String endId, final GetDataCallBack callBack) {
		String url = "http://www.app-host.example/facade/queryYcComment.do";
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
				map.put("code", projectId);
				map.put("endId", endId);
				return map;
			}
		};
		App.getInstance().addQueue(request);
	}

	/**
	 * userid 是评论人（当前登录用户）。
	 */
	@Override
	public void addComments(final String projectId, final String userid, final String content, final GetDataCallBack callBack) {
		String url = "http://www.app-host.example/facade/addYcComment.do";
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
				map.put("code", projectId);
				map.put("userId", userid);
				map.put("content", content);
				return map;
			}
		};
		App.getInstance().addQueue(request);
	}
}
