/*
 * Full-screen pager for browsing a set of photos, opened at a given photo, with a row of dots
 * marking the current page. initData turns the "photoPaths" extra into a list without null entries
 * and adds one blank dot view per photo. initAdapter then binds the pager, jumps to the "index"
 * extra and keeps the dots in step as pages change. The order in onCreate matters because
 * setPageDot styles dots that initData must already have added.
 */
package com.pelvelio.coolstart.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.discover.PhotoViewPager;

import java.util.ArrayList;

/**
 * 查看当前新鲜事图片
 */
public class ViewProDynamicPicActivity extends CoolBaseActivity {

	
	@ViewById(R.id.viewPager)
	private ViewPager viewPager;
	@ViewById(R.id.ll_indexGroup)
	private LinearLayout ll_indexGroup;
	@ViewById(R.id.iv_back)
	private ImageView iv_back;
	private ArrayList<String> photoUrl;
	private PhotoViewPager adapter;
	private int index;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status bar for this screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_view_pro_dynamic_pic);
		ViewUtils.inject(this);
		initData();
		initEvent();
		initAdapter();
	}

	private void initData() {
		photoUrl = new ArrayList<String>();
		// The extra must be present. Null entries are dropped, so the "index" extra is applied to
		// the shortened list.
		String[] photoPaths = getIntent().getStringArrayExtra("photoPaths");
		for (String path : photoPaths) {
			if(path!=null){
				photoUrl.add(path);
			}
		}
		index =getIntent().getIntExtra("index",0);
		ll_indexGroup.removeAllViews();
		// The dots have no image or background until setPageDot styles them, and their margins are
		// in pixels.
		for (int i = 0; i < photoUrl.size(); i++) {// 有多少个图片,就初始化多少个点
			ImageView imageView = new ImageView(this);//迭代就是new出来的小点
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			params.leftMargin = 5;
			params.rightMargin = 5;
			ll_indexGroup.addView(imageView, params);
		}
		
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initAdapter() {
		adapter = new PhotoViewPager(this.getApplicationContext(),photoUrl);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(index);
		// The page listener is attached afterwards, so the dot for the start page is set directly
		// here.
		setPageDot(index);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
					setPageDot(position);
			}
		});
	}

	/**
	 * 设置当前页的指示点
	 * @param position
	 */
	private void setPageDot(int position) {
		// Position i gets the white dot and all others get black. A position with no matching dot
		// leaves every dot black.
		for (int i = 0; i < ll_indexGroup.getChildCount(); i++) {
			View view = ll_indexGroup.getChildAt(i);
			if (i == position) {
				view.setBackgroundResource(R.drawable.cool_dot_white);
			} else {
				view.setBackgroundResource(R.drawable.cool_dot_black);
			}
		}
	}
	
}
