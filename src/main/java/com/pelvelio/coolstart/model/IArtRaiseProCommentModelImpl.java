/*
 * Reads and posts project comments through FacadeRequest.post, both keyed by the project code
 * under "code". Paging is by id: the caller feeds back the id of the last comment it holds, and
 * this class forwards it untouched as "endId".
 */
package com.pelvelio.coolstart.model;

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
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", projectId);
		map.put("endId", endId);
		FacadeRequest.post("queryYcComment.do", map, callBack);
	}

	/**
	 * userid 是评论人（当前登录用户）。
	 */
	@Override
	public void addComments(final String projectId, final String userid, final String content, final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", projectId);
		// The author id comes from the caller, not from the saved user.
		map.put("userId", userid);
		map.put("content", content);
		FacadeRequest.post("addYcComment.do", map, callBack);
	}
}
