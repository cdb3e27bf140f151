/*
 * Shows a swipeable gallery of the "photoList" URLs from the intent, opened at index "count".
 * photoUrl follows the selected page, so the status bar's right button saves the photo currently
 * shown.
 */
package com.pelvelio.coolstart;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.compment.StatusBar;

import java.util.List;

/**
 * 图片详细，滑动
 */

public class PhotoShowActivity extends CoolBaseActivity{
	@ViewById(R.id.photos_show)
	private ViewPager photos;
	@ViewById(R.id.photos_show_top)
	private StatusBar statusBar;
	private String photoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cool_photo_show_activity);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		final List<String> listPhoto = bundle.getStringArrayList("photoList");	
		int count=bundle.getInt("count");
		
		// count must be a valid index into the list, or this get throws.
		photoUrl=listPhoto.get(count);
		// The application context is passed because PhotoShowAdapter casts it to App.
		photos.setAdapter(new PhotoShowAdapter(getApplicationContext(), listPhoto));
		
		// Without this the pager would open at the first photo.
		photos.setCurrentItem(count);
		
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {

			@Override
			public boolean onBack(View v) {
				PhotoShowActivity.this.finish();
				return true;
			}
		});

		statusBar.setOnRightEvent(new StatusBar.OnRightEventListener() {

			@Override
			public boolean goRight(View view) {
				connectNetSaveFile(photoUrl);
				return true;
			}
		});
	    photos.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	
			@Override
			public void onPageSelected(int count) {
				// Keeps the save target in step with the visible page.
				photoUrl=listPhoto.get(count);
			}		
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				Log.e("", "");
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

}
