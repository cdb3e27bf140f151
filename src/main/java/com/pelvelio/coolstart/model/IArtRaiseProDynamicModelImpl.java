/*
 * Fetches a project's news feed by posting the project code and an endTime paging marker, both
 * passed through unchanged, to FacadeRequest.post.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 项目动态模型层。
 */
public class IArtRaiseProDynamicModelImpl implements IArtRaiseProDynamicModel {

	public IArtRaiseProDynamicModelImpl() {
	}

	@Override
	public void loadArtRaiseProDynamicData(final String projectId, final String endTime, final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", projectId);
		map.put("endTime", endTime);
		FacadeRequest.post("queryYcNews.do", map, callBack);
	}
}
