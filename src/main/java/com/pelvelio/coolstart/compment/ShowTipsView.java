/*
 * Draws a translucent mask over the whole layout with a transparent square in the middle whose
 * side equals the shorter side of the canvas. The mask is painted into an off-screen bitmap, the
 * square is wiped out of it with a CLEAR transfer mode, and the bitmap is then drawn over the
 * layout's own content.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelvelio.coolstart.R;

/**
 * describe:新手提醒的布局，透明
 */
public class ShowTipsView extends RelativeLayout {
	// 透明MASK
	private Paint paint = new Paint();
	// 透明部分
	private Paint transparentPaint;
	private PorterDuffXfermode porterDuffXfermode;

	// 临时目标图片绘制
	private Bitmap bitmap;
	private Canvas temp;

	public ShowTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		transparentPaint = new Paint();
		// CLEAR makes every pixel it covers fully transparent, whatever the paint's color.
		porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Sized from the first canvas and reused on every later draw, cleared first so the
		// translucent mask is not laid over the last frame's.
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(canvas.getWidth(),
					canvas.getHeight(), Bitmap.Config.ARGB_8888);
			temp = new Canvas(bitmap);
		}
		temp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		paint.setColor(getResources().getColor(R.color.camera_mask));
		temp.drawRect(0, 0, temp.getWidth(), temp.getHeight(), paint);

		transparentPaint.setColor(getResources().getColor(R.color.cool_white));
		transparentPaint.setXfermode(porterDuffXfermode);
		// Example: a 1080 by 1920 canvas gives a side of 1080 and a hole from (0, 420) to (1080,
		// 1500).
		int width = temp.getWidth() > temp.getHeight() ? temp.getHeight() : temp
				.getWidth();
		temp.drawRect((temp.getWidth()-width)/2, (temp.getHeight()-width)/2, (temp.getWidth()+width)/2, (temp.getHeight()+width)/2, transparentPaint);

		// Composing off-screen matters, because CLEAR drawn straight onto the view's canvas would
		// also erase what is already drawn there.
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}
}
