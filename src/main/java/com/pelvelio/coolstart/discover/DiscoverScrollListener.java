/*
 * Holds two position-indexed sparse arrays, one of page images and one of avatars, and has no
 * behaviour of its own.
 */
package com.pelvelio.coolstart.discover;

import android.util.SparseArray;
import android.widget.ImageView;

import com.pelvelio.coolstart.compment.RoundImageView;

public class DiscoverScrollListener {

	public SparseArray<ImageView> images;// 页面图片
	public SparseArray<RoundImageView> icons;// 页面头像

}
