/*
 * Callbacks a comment view takes from its presenter: data and add results.
 */
package com.pelvelio.coolstart.fragment;

public interface IArtRaiseProCommentView {
	void setArtRaiseProCommentData(String response);
	
	void showAddCommentsSuccess();
	
	void showAddCommentsError();
}
