/*
 * Pages through the saved user's system messages, posting the page size, the last-seen message id
 * and a numeric type. The first two are forwarded as given, and the type is turned into text.
 */
package com.pelvelio.coolstart.model;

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
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", App.getInstance().getSavedUserId());
		map.put("pageCount", pageCount);
		map.put("endId", endId);
		map.put("type", String.valueOf(type));
		FacadeRequest.post("querySysMessage.do", map, callBack);
	}
}
