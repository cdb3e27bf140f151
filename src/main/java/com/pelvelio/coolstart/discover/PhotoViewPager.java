/*
 * Pages through full-size photos by URL. It creates a new ZoomImageView for each page and loads it
 * through the App's bitmap utilities, decoded as RGB_565 and capped at screen size.
 * notifyDataSetChanged and getItemPosition work together so that a data change rebuilds the pages
 * on screen.
 */
package com.pelvelio.coolstart.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.compment.ZoomImageView;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

/**
 * 大图片查看
 *
 */
public class PhotoViewPager extends PagerAdapter {
	private List<String> photos;	// 图片URL地址
	private App mcontext;			// 上下文
	private int mChildCount = 0;	// 查看图片个数
	
	/** 构造方法 */
	public PhotoViewPager(Context context,List<String> photos) {
		// The context must be the App instance, whose bitmap utilities load each page.
		this.mcontext = (App)context;
		this.photos = photos;
	}
	
    @Override  
    public int getCount() {  
        return photos.size();  
    }  
    
    @Override  
    public boolean isViewFromObject(View view, Object photo) { 
        return view == photo;
    }  
      
    @Override  
    public Object instantiateItem(ViewGroup container, int position) {
    	ZoomImageView im = new ZoomImageView(mcontext);
        BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
        bigPicDisplayConfig.setBitmapConfig( Bitmap.Config.RGB_565);
        bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(mcontext));
        String photoUrl = photos.get(position);
        mcontext.getBitmapUtils().display(im,photoUrl,bigPicDisplayConfig);
        container.addView(im);
        return im;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	((ViewPager) container).removeView((ZoomImageView)object);
    }
    
    @Override  
    public void notifyDataSetChanged() {
        // Records how many later getItemPosition calls should answer POSITION_NONE after this
        // change.
        mChildCount = getCount();
        super.notifyDataSetChanged();  
    }  
    
    @Override  
    public int getItemPosition(Object object) {
        // Makes the pager discard and recreate pages: with 3 photos, the next three calls return
        // POSITION_NONE and later ones fall back to the default.
        if ( mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
}
