/*
 * Shows the chosen local photos full screen in a pager, with a row of dots marking the current
 * page, and lets the user delete them one at a time. The paths come from the photoPaths extra and
 * the starting page from the index extra. Each deletion updates the adapter, redraws the dots and
 * sets the remaining paths as the result, so the caller sees the current list however the screen
 * closes. Deleting the last photo closes the screen.
 */
package com.pelvelio.coolstart.myspace;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.discover.PhotoViewPager;

import java.util.ArrayList;

/**
 * 动态图片预览编辑
 */
public class ViewChoosePictureActivity extends CoolBaseActivity {

	@ViewById(R.id.discover_photos)
	private ViewPager photos;
	@ViewById(R.id.indexGroup)
	private LinearLayout indexGroup;
	@ViewById(R.id.veiw_close_bt)
	private ImageView closeBt;
	@ViewById(R.id.veiw_delete_bt)
	private ImageView deleteBt;

	private PhotoViewPager pageAdapter;

	/**
	 * Deletions edit this list in place, and it is what the result returns.
	 */
	private ArrayList<String> photoUrls;

	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cool_view_choose_pic);
		photoUrls = new ArrayList<String>();
		String[] photoPaths = getIntent().getStringArrayExtra("photoPaths");
		// 将选择路径赋值
		for(String dir : photoPaths){
			// Null entries are skipped, so positions here can differ from those in the caller's
			// array.
			if (dir!=null) {
				photoUrls.add(dir);
			}
		}
		index = getIntent().getExtras().getInt("index");
		ViewUtils.inject(this);
	}

	/**
	 * 删除图片
	 */
	@AfterCreate
	private void closeSwitch() {
		deleteBt.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// This local index is the current page and shadows the field.
					int index = photos.getCurrentItem();
					photoUrls.remove(index);
					pageAdapter.notifyDataSetChanged();
					Intent data = new Intent();
					data.putStringArrayListExtra("photoPaths", photoUrls);
					// The result is set on every deletion, so it always holds the list left after
					// the latest one.
					setResult(RESULT_OK, data);
					// Deleting the last photo finishes at once, with an empty list as the result.
					if (photoUrls.size() == 0) {
						ViewChoosePictureActivity.this.finish();
					} else {
						// 重新绘制点
						drawIndexGroup();
						// 重新设置背景颜色
						setPagerBackground(index > photoUrls.size() - 1 ? photoUrls
								.size() - 1 : index);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	/**
	 * 点击关闭图标，关闭页面
	 */
	@AfterCreate
	private void closeHandler(){
		closeBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Intent();
				ViewChoosePictureActivity.this.finish();
			}
		});
	}

	@AfterCreate(step = 1)
	private void drawIndexGroup() {
		// Old dots are removed first because this also runs after each deletion; one dot per path
		// is added with 5 px margins on each side.
		indexGroup.removeAllViews();
		for (int i = 0; i < photoUrls.size(); i++) {
			ImageView imageview = new ImageView(this);
			LayoutParams params = new LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			params.leftMargin = 5;
			params.rightMargin = 5;
			indexGroup.addView(imageview, params);
		}
	}

	@AfterCreate(step = 2)
	private void showPhotos() {
		pageAdapter = new PhotoViewPager(getApplicationContext(), photoUrls);
		photos.setAdapter(pageAdapter);
		// setPagerBackground colors only dots already in indexGroup, so drawIndexGroup must have
		// run before this.
		setPagerBackground(index);
		photos.setCurrentItem(index);
		photos.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setPagerBackground(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * The dot at position gets the white drawable and every other dot the black one; a position
	 * outside the range leaves all dots black.
	 */
	private void setPagerBackground(int position) {
		for (int i = 0; i < indexGroup.getChildCount(); i++) {
			View view = indexGroup.getChildAt(i);
			if (position == i) {
				view.setBackgroundResource(R.drawable.cool_dot_white);
			} else {
				view.setBackgroundResource(R.drawable.cool_dot_black);
			}
		}
	}
}
