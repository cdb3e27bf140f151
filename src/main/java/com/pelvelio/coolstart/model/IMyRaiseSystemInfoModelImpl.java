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
 * 艺筹系统消息模型层。
 */
public class IMyRaiseSystemInfoModelImpl implements IMyRaiseSystemInfoModel {

	public IMyRaiseSystemInfoModelImpl() {
	}

	/**
	 * presenter 按 (每页条数, 上一页最后一条消息的id, 消息类型) 的顺序传参。
	 */
	@Override
	public void loadMyRaiseSystemInfoData(final String pageCount, final String endId, final int type, final GetDataCallBack callBack) {
		String url = "http://www.app-host.example/facade/querySysMessage.do";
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
				map.put("pageCount", pageCount);
				map.put("endId", endId);
				map.put("type", String.valueOf(type));
				return map;
			}
		};
		App.getInstance().addQueue(request);
	}
}
