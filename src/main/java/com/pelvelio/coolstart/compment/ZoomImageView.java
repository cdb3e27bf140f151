/*
 * Shows an image fitted and centered, then lets the user pinch-zoom, double-tap zoom and drag it,
 * all through the image matrix. Every event goes to the scale detector; the scroll and double-tap
 * detector is skipped while a pinch is in progress. Every user change passes through
 * setCheckedMatrix, which recenters the image or removes empty margins before applying it.
 * fitImage recomputes baseScale whenever the drawable or the size changes, and getCurrentScale
 * reports zoom relative to it, so 1 means fitted. canScrollHorizontally tells a parent such as
 * ViewPager whether the image still extends past an edge.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片(看大图用)：图片先完整地居中显示；双指缩放(最大 4 倍)，
 * 双击在原大小和 2 倍之间切换，放大后可拖动。
 * 放在 ViewPager 里时，图片还能横向拖动就不翻页，拖到边缘后才翻页。
 */
public class ZoomImageView extends ImageView {

	/** 相对完整显示时的最大倍数 */
	private static final float MAX_SCALE = 4f;
	/** 双击放大的倍数 */
	private static final float DOUBLE_TAP_SCALE = 2f;

	// 完整显示时的缩放比例
	private float baseScale = 1f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float current = getCurrentScale();
				// Clamped to [1, MAX_SCALE], so a pinch never shrinks the image below the fitted
				// size. Example: current 3.5 and factor 1.5 give 5.25, clamped to 4, which is
				// applied as 4/3.5 around the focus point.
				float target = Math.max(1f, Math.min(MAX_SCALE, current * detector.getScaleFactor()));
				Matrix matrix = new Matrix(getImageMatrix());
				matrix.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
				setCheckedMatrix(matrix);
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Dragging moves the image only when zoomed in; at the fitted size the scroll is
				// consumed but nothing moves. The distances are old position minus new, hence the
				// negation.
				if (getCurrentScale() > 1f) {
					Matrix matrix = new Matrix(getImageMatrix());
					matrix.postTranslate(-distanceX, -distanceY);
					setCheckedMatrix(matrix);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 0.01 margin absorbs float rounding, so a fitted image counts as not zoomed.
				// At fit, a double-tap doubles the scale around the tap point; from any larger
				// scale it returns to fit.
				if (getCurrentScale() > 1.01f) {
					fitImage();
				} else {
					Matrix matrix = new Matrix(getImageMatrix());
					matrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
					setCheckedMatrix(matrix);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// fitImage returns early before layout; onSizeChanged fits the image once a size is known.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * 图片完整地居中显示
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		// Example: a 2000x1000 image in a 1000x1000 view gives baseScale 0.5, showing 1000x500 and
		// shifted 250 px down.
		baseScale = Math.min(getWidth() / (float) dw, getHeight() / (float) dh);
		Matrix matrix = new Matrix();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((getWidth() - dw * baseScale) / 2f, (getHeight() - dh * baseScale) / 2f);
		setImageMatrix(matrix);
	}

	/** 当前相对完整显示的倍数 */
	private float getCurrentScale() {
		float[] values = new float[9];
		getImageMatrix().getValues(values);
		// Divides by baseScale so the result is relative to the fitted size; this assumes the
		// matrix has no rotation.
		return values[Matrix.MSCALE_X] / baseScale;
	}

	/** 图片当前在控件中的位置，没有图片时为 null */
	private RectF getImageRect(Matrix matrix) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		// Mapping the intrinsic bounds through the matrix gives the image's on-screen rectangle.
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/**
	 * 修正位置后应用：比控件小的方向居中，比控件大的方向不留空边
	 */
	private void setCheckedMatrix(Matrix matrix) {
		RectF rect = getImageRect(matrix);
		if (rect == null) {
			return;
		}
		float dx = 0;
		float dy = 0;
		// Example: in a 1000 px wide view, an 800 px wide image with left 50 gets dx = 100 - 50 =
		// 50 and is centered. A wider image with left 30 gets dx = -30, closing the gap on the
		// left.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		// The correction is post-applied to the caller's matrix, which is then installed as is.
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// ViewPager 据此判断是否把横向拖动留给图片
		RectF rect = getImageRect(getImageMatrix());
		if (rect == null) {
			return false;
		}
		if (direction > 0) {
			// The half-pixel tolerance stops rounding errors from reporting an image flush with
			// the edge as still scrollable.
			return rect.right > getWidth() + 0.5f;
		}
		return rect.left < -0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1 && getParent() != null) {
			// 双指缩放时不让 ViewPager 翻页
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The scale detector must see every event, including single-finger ones, to keep its own
		// gesture state correct.
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Always consumes the event so that later moves and the double-tap's second tap reach this
		// view.
		return true;
	}
}
