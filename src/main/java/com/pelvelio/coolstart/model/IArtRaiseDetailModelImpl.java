/*
 * Sends project-detail requests through FacadeRequest.post, each keyed by the project code under
 * "code". The follow, unfollow and follow-status calls pair that code with a user id.
 * addFollowProject takes that id from its caller, while cancelFollowProject and isFollowProject
 * read the saved user id themselves. The follower list pages by an endTime marker that is passed
 * through unchanged.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.HashMap;
import java.util.Map;

/***
 * 项目详情界面数据获取模型层：项目详情、关注、取消关注、是否关注、关注的人。
 * 项目编号（projectId）即 YcMicrofilm 的 code。
 */
public class IArtRaiseDetailModelImpl implements IArtRaiseDetailModel {

	public IArtRaiseDetailModelImpl() {
	}

	@Override
	public void loadArtRaiseMainData(final String projectId, final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", projectId);
		// 未登录也能看项目详情，只有登录时才带上用户
		String userId = App.getInstance().getSavedUserId();
		// When no user is saved, the "userId" key is left out of the map entirely rather than
		// being mapped to null.
		if (userId != null) {
			map.put("userId", userId);
		}
		FacadeRequest.post("queryMicrofilmByCode.do", map, callBack);
	}

	/**
	 * 两个 presenter 都按 (项目编号, 用户id, 内容) 的顺序传参。
	 */
	@Override
	public void addFollowProject(final String projectId, final String userId, final String follow,
			final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", projectId);
		map.put("userId", userId);
		// The follow text travels under "content", the same key the comment model uses for comment
		// text.
		map.put("content", follow);
		FacadeRequest.post("addAttention.do", map, callBack);
	}

	@Override
	public void cancelFollowProject(final String projectId, final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", projectId);
		map.put("userId", App.getInstance().getSavedUserId());
		FacadeRequest.post("deleteAttention.do", map, callBack);
	}

	@Override
	public void isFollowProject(final String projectId, final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", projectId);
		map.put("userId", App.getInstance().getSavedUserId());
		FacadeRequest.post("isAttention.do", map, callBack);
	}

	/**
	 * presenter 按 (项目编号, endTime) 的顺序传参。
	 */
	@Override
	public void queryFollowedPeople(final String projectId, final String endTime,
			final GetDataCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", projectId);
		// endTime is sent exactly as given, so the first-page value is whatever the presenter
		// chooses.
		map.put("endTime", endTime);
		FacadeRequest.post("queryAttentionUser.do", map, callBack);
	}
}
