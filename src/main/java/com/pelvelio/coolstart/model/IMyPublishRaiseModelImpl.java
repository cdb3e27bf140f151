/*
 * Flattens a YcApplyFundraising into form fields and posts them to one endpoint for both new and
 * edited applications. The only difference between the two is whether an "id" key is present.
 */
package com.pelvelio.coolstart.model;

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
		Map<String, String> map = new HashMap<String, String>();
		// 新发起的申请还没有id（0）；修改时带上原申请的id
		if (applyFundraising.getId() != 0) {
			map.put("id", String.valueOf(applyFundraising.getId()));
		}
		// The user id comes from the application object itself, not from the saved login, so the
		// caller must fill it in.
		map.put("userId", applyFundraising.getUserId());
		map.put("name", applyFundraising.getName());
		map.put("director", applyFundraising.getDirector());
		map.put("contactCode", applyFundraising.getContactCode());
		map.put("plateform", applyFundraising.getPlateform());
		// Period and money go out as their String.valueOf text.
		map.put("period", String.valueOf(applyFundraising.getPeriod()));
		map.put("money", String.valueOf(applyFundraising.getMoney()));
		map.put("storyAbstract", applyFundraising.getStoryAbstract());
		map.put("storyType", applyFundraising.getStoryType());
		FacadeRequest.post("addApplyFundraising.do", map, callBack);
	}
}
