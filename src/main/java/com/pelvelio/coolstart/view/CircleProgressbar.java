/*
 * Custom view that draws a grey full ring, then a coloured arc over it sized by progress, then the
 * percent text centred inside. setProgress stores the value in a volatile field and calls
 * postInvalidate, so onDraw later repaints from the latest value.
 */
package com.pelvelio.coolstart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelvelio.coolstart.R;

/**
 * 圆环进度条：灰色圆环上从顶部顺时针画出进度，中间显示百分数。
 * setProgress 可在任意线程调用。
 */
public class CircleProgressbar extends View {

	private static final int MAX = 100;
	private static final int RING_COLOR = 0xFFDDDDDD;

	private volatile int progress = 0;

	private Paint ringPaint;
	private Paint progressPaint;
	private Paint textPaint;
	private RectF oval = new RectF();

	public CircleProgressbar(Context context) {
		super(context);
		init();
	}

	public CircleProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleProgressbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A stroke width of 4 dp, converted to pixels for this screen and shared by the ring and
		// the arc.
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
		int color = getResources().getColor(R.color.cool_bar_background);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(stroke);
		ringPaint.setColor(RING_COLOR);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(color);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(color);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 设置进度(百分数)；超过 100 时圆环画满，文字照实显示
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = ringPaint.getStrokeWidth();
		// Subtracting the stroke keeps the half of the stroke that lies outside the oval inside
		// the view.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		oval.set(left, top, left + size, top + size);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// Read once, so the arc and the text come from the same value even if another thread
		// changes it mid-draw.
		int current = progress;
		// Starts at -90 degrees, which is the top; for example, progress 25 sweeps 360 × 25 / 100
		// = 90 degrees, a quarter turn clockwise.
		canvas.drawArc(oval, -90, 360f * Math.min(current, MAX) / MAX, false, progressPaint);
		textPaint.setTextSize(size / 4f);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Because ascent is negative, shifting by half of ascent plus descent puts the text's
		// vertical middle on the view centre.
		canvas.drawText(current + "%", getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2f,
				textPaint);
	}
}
