/*
 * Shows an image from the "filePath" extra full screen, lets the user drag it under a screen-wide
 * square frame centred vertically, and on confirm crops that square, saves it and returns the
 * saved path as the result. showImage decodes the file at a reduced size and sizes the view to the
 * bitmap's pixels. The touch listener moves the view with layout() and clamps it so the frame
 * stays covered. cutImage maps the view's screen position back to bitmap coordinates. dm is set
 * only in showImage and read by both the listener and cutImage, so both rely on showImage having
 * loaded a file.
 */
package com.pelvelio.coolstart.myspace;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.AfterCreate;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class CutImageActivity extends CoolBaseActivity {

	@ViewById(R.id.imageshow)
	private ImageView imageshow;
	@ViewById(R.id.cancel)
	private Button cancel;
	@ViewById(R.id.ok)
	private Button ok;
	private DisplayMetrics dm;
	private int left;
	private int top;
	private CoolDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_cut_image);
		// Runs after setContentView so the annotated fields can be looked up in the inflated
		// layout.
		ViewUtils.inject(this);
	}

	@AfterCreate
	private void showImage() {
		Bundle bundle = this.getIntent().getExtras();
		// With no extras the screen closes at once; extras without "filePath" leave the view empty
		// and dm unset.
		if (bundle == null) {
			this.finish();
			return;
		}
		try {
			if (bundle.getString("filePath") != null) {
				BitmapFactory.Options o = new BitmapFactory.Options();
				// The first pass only reads the dimensions into o, so a second stream is opened
				// for the real decode.
				o.inJustDecodeBounds = true;
				String filePath = bundle.getString("filePath");
				BitmapFactory.decodeStream(new FileInputStream(new File(
						filePath)), null, o);
				dm = getResources().getDisplayMetrics();
				// Picks a reduction factor from the file's dimensions and the 1200 by 1500 target.
				o.inSampleSize = FileUtils.calculateInSampleSize(o, 1200, 1500);
				o.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(
						new File(filePath)), null, o);
				imageshow.setImageBitmap(bitmap);
				ViewGroup.LayoutParams params = imageshow.getLayoutParams();
				// The view is sized to the bitmap's pixels so that view offsets can be used
				// directly as bitmap coordinates in cutImage.
				params.width = bitmap.getWidth();
				params.height = bitmap.getHeight();
				imageshow.setOnTouchListener(movingEventListener);
				imageshow.setLayoutParams(params);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@AfterCreate
	private void addOperationListener() {
		View.OnClickListener listener = new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancel:
					finish();
					break;
				case R.id.ok:
					dialog = CoolDialog.show(CutImageActivity.this, "请稍候",
							false, null);
					// Posting the work 50 ms later hands control back to the looper first, so the
					// progress dialog can draw before cropping and saving run on the same thread.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							BitmapDrawable drawable = (BitmapDrawable) imageshow
									.getDrawable();
							Bitmap bitmap = cutImage(drawable);
							String filePath = FileUtils.saveImageToFile(
									getApplicationContext(), bitmap);
							Intent data = new Intent();
							data.putExtra("filePath", filePath);
							setResult(RESULT_OK, data);
							finish();
							dialog.dismiss();
						}
					}, 50);
					break;
				default:
					break;

				}
			}
		};
		cancel.setOnClickListener(listener);
		ok.setOnClickListener(listener);

	}

	/**
	 * The frame's top edge sits at (heightPixels - widthPixels) / 2. On a 1080 by 1920 screen that
	 * is 420; with the view's top at 300 on screen, y is 420 - 300 = 120, and a view left of -200
	 * gives x = 200. The side is the smallest of bitmap width, bitmap height and screen width.
	 */
	private Bitmap cutImage(BitmapDrawable drawable) {
		Bitmap bitmap = drawable.getBitmap();
		int width = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int[] location = new int[2];
		imageshow.getLocationOnScreen(location);
		if (bitmap.getHeight() < dm.widthPixels) {
			location[1] = 0;
		} else {
			location[1] = (dm.heightPixels - dm.widthPixels) / 2 - location[1];
		}
		if (bitmap.getWidth() < dm.widthPixels) {
			location[0] = 0;
		} else {
			location[0] = 0 - location[0];
		}
		width = Math.min(width, dm.widthPixels);
		return Bitmap.createBitmap(bitmap, location[0], location[1], width,
				width);
	}

	/**
	 * lastX and lastY hold raw screen coordinates from the previous event, so each MOVE applies
	 * only the change since then.
	 */
	private View.OnTouchListener movingEventListener = new View.OnTouchListener() {

		int lastX, lastY;

		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes every event so MOVE events keep arriving after DOWN.
			v.performClick();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging is allowed only when the view is at least screen-wide or screen-tall.
				if (!(v.getMeasuredWidth() < dm.widthPixels && v
						.getMeasuredHeight() < dm.widthPixels)) {
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					// 等于0表示不移动
					int width = v.getMeasuredWidth();
					int height = v.getMeasuredHeight();
					left = v.getLeft() + dx;
					top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;

					// These clamps keep left at or below 0, right at or above the screen width,
					// top at or below the frame top, and bottom at or above the frame bottom. On a
					// 1080 by 1920 screen the frame spans 420 to 1500; a 1600 high view dragged to
					// top 500 is pulled back to top 420 and bottom 2020. When opposite clamps both
					// apply, the later one wins.
					if (left > 0) {
						left = 0;
						right = left + width;
					}
					if (right < dm.widthPixels) {
						right = dm.widthPixels;
						left = right - width;
					}
					if (bottom < (dm.widthPixels + (dm.heightPixels - dm.widthPixels) / 2)) {
						bottom = dm.widthPixels
								+ (dm.heightPixels - dm.widthPixels) / 2;
						top = bottom - height;
					}
					if (top > (dm.heightPixels - dm.widthPixels) / 2) {
						top = (dm.heightPixels - dm.widthPixels) / 2;
						bottom = top + height;
					}
					v.layout(left, top, right, bottom);
					// Updated only after a move, so the next delta is measured from this position.
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
				}
				break;
			}
			return true;
		}

	};
}
