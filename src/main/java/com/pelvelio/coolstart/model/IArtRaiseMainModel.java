package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.presenter.GetDataCallBack;

/***
 * 项目列表数据获取模型层接口
 */
public interface IArtRaiseMainModel {
	/** 
	 * @获得项目列表数据
	 * @参数： pageCount 每次拉取的项目个数
	 * @参数：endTime 最新的时间
	 * @参数： getDataCallBack
	 */
	void loadArtRaiseMainData(String pageCount,String endTime,GetDataCallBack getDataCallBack);
	/** 
	 * @获得头部项目列表数据
	 * @参数： getDataCallBack
	 */
	void loadArtRaiseMainHead(GetDataCallBack getDataCallBack);
	
}
