/*
 * Shows the photos of one dynamic full screen in a pager, with the poster's icon, VIP mark and
 * nickname, and a row of dots marking the current page. The dynamic and the starting index come
 * from the intent. Photo URLs are built from the poster's id and each photo's name. Dots are added
 * one per photo and recolored on every page change, and the close button finishes the screen when
 * the finger lifts.
 */
package com.pelvelio.coolstart.myspace;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.Photo;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.discover.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

public class ViewPictureActivity extends CoolBaseActivity {

	@ViewById(R.id.discover_photos)
	private ViewPager photos;
	@ViewById(R.id.indexGroup)
	private LinearLayout indexGroup;
	@ViewById(R.id.veiw_close_bt)
	private ImageView closeBt;
	@ViewById(R.id.detail_icon)
	private RoundImageView icon;
	@ViewById(R.id.nickname)
	private TextView nickname;

	/**
	 * Read from the dynamic extra; every other method reads its user and photo list, so it must be
	 * present.
	 */
	private Dynamic dynamic;

	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cool_view_album);

		dynamic = (Dynamic) getIntent().getSerializableExtra("dynamic");
		// The page shown first and the dot highlighted first.
		index = getIntent().getExtras().getInt("index");
		ViewUtils.inject(this);
	}

	@AfterCreate
	private void showUserInfo() {
		// The icon URL is the fixed server prefix plus the user's icon path for the Icon.M
		// pattern.
		getBitmapUtils().display(
						icon,
						"http://www.app-server.example/facade/"
								+ dynamic.getUser().getIconUrl(
										ImagePattern.Icon.M.getValue()));
		// A null VIP flag counts as not VIP.
		icon.setVip(dynamic.getUser().getIsVip() == null ? false : dynamic
				.getUser().getIsVip());
		nickname.setText(dynamic.getUser().getNickName());
	}

	@AfterCreate
	private void closeSwitch() {
		closeBt.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				switch (event.getAction()) {
				// Only lifting the finger closes; other touch events are consumed with no effect.
				case MotionEvent.ACTION_UP:
					ViewPictureActivity.this.finish();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	@AfterCreate(step = 1)
	private void drawIndexGroup() {
		// Dots are added without clearing because this runs only once, one per photo with 5 px
		// margins.
		for (int i = 0; i < dynamic.getPhotoList().size(); i++) {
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
		List<String> photoUrls = new ArrayList<String>();
		for (Photo photo : dynamic.getPhotoList()) {
			// URLs keep the photo list order, so page i matches dot i.
			photoUrls.add(getImageUrl(dynamic.getUser().getId(), photo));
		}
		photos.setAdapter(new PhotoViewPager(getApplicationContext(), photoUrls));

		// Only dots already in indexGroup get colored, so drawIndexGroup must have run first.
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
	 * Joins prefix, userId, "dynamic", the Dynamic.L pattern value and the photo name; if building
	 * throws, the error is printed and null is returned.
	 */
	private String getImageUrl(String userId, Photo photo) {
		String url = null;
		try {
			url = "http://www.app-server.example/facade/" + userId
					+ "/dynamic/" + ImagePattern.Dynamic.L.getValue() + "/"
					+ photo.getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * White drawable for the dot at position and black for the rest.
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
