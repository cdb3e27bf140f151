package com.pelvelio.coolstart.model;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.common.pojo.YcPayRecord;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单确认模型层：提交一条投资记录（项目、档位、份数、每份金额、合同地址）。
 */
public class IMyInvestConfirmModelImpl implements IMyInvestConfirmModel {

	public IMyInvestConfirmModelImpl() {
	}

	@Override
	public void addMyInvestData(final YcPayRecord myInvest, final GetDataCallBack callBack) {
		String url = "http://www.app-host.example/facade/addPayRecord.do";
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
				map.put("code", myInvest.getCode());
				map.put("levelsId", String.valueOf(myInvest.getLevelsId()));
				map.put("number", String.valueOf(myInvest.getNumber()));
				map.put("money", String.valueOf(myInvest.getMoney()));
				map.put("addressId", String.valueOf(myInvest.getAddress().getId()));
				return map;
			}
		};
		App.getInstance().addQueue(request);
	}
}
