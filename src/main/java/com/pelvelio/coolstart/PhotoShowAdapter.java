/*
 * Builds one zoomable image view per photo URL for a ViewPager, loading each through the App's
 * bitmap loader. The view itself serves as the page key.
 */
package com.pelvelio.coolstart;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pelvelio.coolstart.compment.ZoomImageView;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class PhotoShowAdapter extends PagerAdapter{

	
	private App mcontext;
	private List<String> photos;
	public PhotoShowAdapter(Context context, List<String> photos) {
		super();
		// Throws unless the context is the App instance.
		mcontext = (App) context;
		this.photos = photos;
	}
	@Override
	public int getCount() {
		return photos.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object photo) {
		// instantiateItem returns the view itself, so a page matches by identity.
		return  view == photo;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ZoomImageView im = new ZoomImageView(mcontext);
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
        // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, and decoding is capped at the
        // screen size.
        bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
        bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(mcontext));		
        mcontext.getBitmapUtils().display(im,photos.get(position), bigPicDisplayConfig);
        container.addView(im);
		return im;
	}

	@Override
	public void destroyItem(ViewGroup container, int position,Object object) {
		container.removeView((View) object);
	}
	
	
}
