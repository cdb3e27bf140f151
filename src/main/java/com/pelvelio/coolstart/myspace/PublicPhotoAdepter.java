/*
 * Backs a grid with a fixed array of photo addresses given at construction, one cell per entry.
 * Each cell is inflated from cool_space_photo and made a square photoWidth pixels wide, with the
 * width truncated to int, so 240.7 gives 240×240.
 */
package com.pelvelio.coolstart.myspace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvelio.coolstart.R;

/**
 * 动态内照片适配器
 *
 */
public class PublicPhotoAdepter extends BaseAdapter{
	/**
	 * 图片宽度
	 */
	private float photoWidth;
	
	/**
	 * 图片地址集合
	 */
	private String[] photoUrls;
	
	private Context context;
	
	/**
	 * The caller's array is kept, not copied, so any later change to it shows on the next getCount
	 * or getItem.
	 */
	public PublicPhotoAdepter(Context context,String[] photoUrls,float width) {
		this.photoUrls =photoUrls;
		this.photoWidth = width;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return photoUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return photoUrls[position];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int postion, View photo, ViewGroup parent) {
		// A recycled cell is reused. getView only sizes it; photoUrls is read just by getCount
		// and getItem.
		if(photo == null)
		{
			LayoutInflater inflater=LayoutInflater.from(context);
			photo= inflater.inflate(R.layout.cool_space_photo, parent, false);
		}
		// The cell's own params object is changed in place to the square size.
		ViewGroup.LayoutParams params = photo.getLayoutParams();
		
		photo.setLayoutParams(params);
		params.width=(int)photoWidth;
		params.height=(int)photoWidth;
		return photo;
	}
}
