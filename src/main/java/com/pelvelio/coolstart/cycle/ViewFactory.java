/*
 * Builds carousel page views: each ImageView crops to fill its bounds and requests its image
 * through the App's shared image loader and display options.
 */
package com.pelvelio.coolstart.cycle;

import android.content.Context;
import android.widget.ImageView;

import com.pelvelio.coolstart.App;

/**
 * 轮播图用的 ImageView
 */
public class ViewFactory {

	/**
	 * 新建一个铺满的 ImageView，并开始加载 url 的图片
	 */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		App.getInstance().getImageLoader().displayImage(url, imageView,
				App.getInstance().getImageLoaderOptions());
		return imageView;
	}
}
