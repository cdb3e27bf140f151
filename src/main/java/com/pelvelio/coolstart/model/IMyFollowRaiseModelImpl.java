/*
 * Fetches the projects followed by the saved user by passing a one-key form, holding that user id,
 * to FacadeRequest.post along with the caller's callBack.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的关注模型层：当前用户关注的项目。
 */
public class IMyFollowRaiseModelImpl implements IMyFollowRaiseModel {

	public IMyFollowRaiseModelImpl() {
	}

	@Override
	public void loadMyFollowRaiseData(final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", App.getInstance().getSavedUserId());
		FacadeRequest.post("queryMyAttention.do", map, callBack);
	}
}
