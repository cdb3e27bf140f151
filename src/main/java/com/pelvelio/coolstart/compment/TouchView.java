/*
 * Shows an image that can be dragged with one finger and pinch-zoomed with two by editing the
 * image matrix directly (scale type MATRIX). The display size comes from the constructor, not from
 * layout; setImageDrawable uses it to fit and center the image and to record baseScale.
 * onTouchEvent is a small state machine: DRAG on the first finger, ZOOM when a second finger lands
 * far enough away, NONE when any finger lifts. Each pinch step is computed from the matrix
 * captured at the start of the pinch.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、可双指缩放的图片(拍照确认页显示选来的图片)。
 * 构造时给出显示区域的宽高，图片先完整地居中显示在这个区域里；可缩小到一半、放大到 4 倍。
 */
public class TouchView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 4f;

	// 显示区域
	private int viewWidth;
	private int viewHeight;
	// 完整显示时的缩放比例
	private float baseScale = 1f;

	private int mode = NONE;
	private float lastX;
	private float lastY;
	// 双指开始时的距离、中点和矩阵
	private float startDistance;
	private float midX;
	private float midY;
	private Matrix startMatrix = new Matrix();

	/**
	 * The width and height must match the space the view really occupies, because the fit and
	 * centering use them instead of getWidth and getHeight.
	 */
	public TouchView(Context context, int width, int height) {
		super(context);
		this.viewWidth = width;
		this.viewHeight = height;
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (drawable == null || viewWidth == 0 || viewHeight == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		// Example: a 1000x500 image in a 500x500 area gives min(0.5, 1.0) = 0.5, so it shows at
		// 500x250, shifted 125 px down.
		baseScale = Math.min(viewWidth / (float) dw, viewHeight / (float) dh);
		Matrix matrix = new Matrix();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((viewWidth - dw * baseScale) / 2f, (viewHeight - dh * baseScale) / 2f);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			// Fingers less than 10 px apart are ignored so the later division by startDistance
			// stays stable; the mode then stays DRAG.
			if (startDistance > 10f) {
				mode = ZOOM;
				midX = (event.getX(0) + event.getX(1)) / 2f;
				midY = (event.getY(0) + event.getY(1)) / 2f;
				// Kept so that each move scales from the pinch's starting state rather than
				// compounding over successive move events.
				startMatrix.set(getImageMatrix());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				Matrix matrix = new Matrix(getImageMatrix());
				// Moves by the change since the previous event, then makes this event's position
				// the new reference.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
				lastX = event.getX();
				lastY = event.getY();
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float[] values = new float[9];
				startMatrix.getValues(values);
				// Reading MSCALE_X as the scale holds only because this matrix is never rotated or
				// skewed.
				float startScale = values[Matrix.MSCALE_X];
				// 总倍数限制在 MIN_SCALE 到 MAX_SCALE(相对完整显示)之间
				float target = startScale * distance(event) / startDistance;
				target = Math.max(baseScale * MIN_SCALE, Math.min(baseScale * MAX_SCALE, target));
				Matrix matrix = new Matrix(startMatrix);
				matrix.postScale(target / startScale, target / startScale, midX, midY);
				setImageMatrix(matrix);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松开一指后不接着拖动，免得图片跳到剩下那根手指的位置
			mode = NONE;
			break;
		default:
			break;
		}
		// Consuming every event keeps the following move and up events coming to this view.
		return true;
	}

	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
