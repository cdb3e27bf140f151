/*
 * Callback through which the presenter hands dynamics JSON to its view.
 */
package com.pelvelio.coolstart.fragment;

public interface IArtRaiseProDynamicView {
	/**
	 * Description: 设置数据源 <br>
	 */
	void setArtRaiseProDynamic(String response);
}
