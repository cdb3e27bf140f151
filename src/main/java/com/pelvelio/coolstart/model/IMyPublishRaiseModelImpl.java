package com.pelvelio.coolstart.model;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.common.pojo.YcApplyFundraising;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 发起（或修改）众筹的模型层：申请对象拆成表单字段上传，修改时带上申请的id。
 */
public class IMyPublishRaiseModelImpl implements IMyPublishRaiseModel {

	public IMyPublishRaiseModelImpl() {
	}

	@Override
	public void setPublishRaise(final YcApplyFundraising applyFundraising, final GetDataCallBack callBack) {
		String url = "http://www.app-host.example/facade/addApplyFundraising.do";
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
				// 新发起的申请还没有id（0）；修改时带上原申请的id
				if (applyFundraising.getId() != 0) {
					map.put("id", String.valueOf(applyFundraising.getId()));
				}
				map.put("userId", applyFundraising.getUserId());
				map.put("name", applyFundraising.getName());
				map.put("director", applyFundraising.getDirector());
				map.put("contactCode", applyFundraising.getContactCode());
				map.put("plateform", applyFundraising.getPlateform());
				map.put("period", String.valueOf(applyFundraising.getPeriod()));
				map.put("money", String.valueOf(applyFundraising.getMoney()));
				map.put("storyAbstract", applyFundraising.getStoryAbstract());
				map.put("storyType", applyFundraising.getStoryType());
				return map;
			}
		};
		App.getInstance().addQueue(request);
	}
}
