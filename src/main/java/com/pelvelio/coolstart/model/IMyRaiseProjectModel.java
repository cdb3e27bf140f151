/*
 * Declares the model calls for the user's own projects: load them, add a dynamic update made of
 * text plus a LinkedList of strings, and cancel a project by id during the background check.
 */
package com.pelvelio.coolstart.model;

import com.pelvelio.coolstart.presenter.GetDataCallBack;

import java.util.LinkedList;

public interface IMyRaiseProjectModel {

	/**
	 *我的项目
	 * @param getDataCallBack
	 */
	void loadMyRaiseProject(GetDataCallBack getDataCallBack);
	
	/**
	 *添加项目动态
	 * @param getDataCallBack
	 */
	void addMyRaiseProjectDynamic(String projectId,String content,LinkedList<String> list,GetDataCallBack getDataCallBack);
	
	/**
	 * 项目流程－>背景调查－>取消项目
	 * @param getDataCallBack
	 */
	void deleteMyRaiseProject(String projectId,GetDataCallBack getDataCallBack);
	
}
