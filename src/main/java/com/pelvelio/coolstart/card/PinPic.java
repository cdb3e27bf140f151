/*
 * Lays photos into polygon slots taken from a Model's image point lists and lets the user drag,
 * swap and pinch-resize them. setCarModel builds per-slot state: each bitmap's draw origin at its
 * polygon's bounding-box corner, the box size, the decoded bitmaps and their unscaled copies.
 * setRegions then turns each polygon into a Region in screen coordinates, which touch handling
 * hit-tests against raw event coordinates. onDraw clips each slot's bitmap to its polygon and
 * strokes the polygon's edges. One-finger events drive dragging and swapping, two-finger events
 * drive scaling, and both need setCarModel and setRegions to have run first.
 */
package com.pelvelio.coolstart.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.myspace.modelcard.Image;
import com.pelvelio.coolstart.myspace.modelcard.Model;
import com.pelvelio.coolstart.myspace.modelcard.Point;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class PinPic extends View implements ScaleGestureDetector.OnScaleGestureListener {

	/**
	 * Per-slot top-left position where the bitmap is drawn; starts at the polygon's bounding-box
	 * minimum, moves with drags and is reset when photos are swapped.
	 */
	private Point[] origns;

	/**
	 * Per-slot bounding-box width (x) and height (y) of the polygon; the width is the target width
	 * when bitmaps are rebuilt or made blank.
	 */
	private Point[] sizes;

	private Model model;
	/**
	 * Per-slot polygon hit areas, shifted by the view's screen position so they match
	 * getRawX/getRawY.
	 */
	private Region[] regions;

	/**
	 * Slot that drags, pinches and swaps act on; kept unchanged when a press lands outside every
	 * slot.
	 */
	private int currentIndex;

	private Paint strokePaint;

	/**
	 * Shared scratch path, reset and rebuilt by getCloseBlock and clipBitmap; it is created in
	 * initPaint, so setCarModel must run before setRegions.
	 */
	private Path path;

	private float dx = 0;
	private float dy = 0;
	/**
	 * Raw position of the last accepted drag point; it moves forward only when a move is accepted,
	 * so a rejected step is retried with the whole offset from that point.
	 */
	private float lastX;

	private float lastY;

	/**
	 * This view's screen position, filled by setRegions and used to shift drag checks into screen
	 * space.
	 */
	int[] location;
	private Paint normalPaint;
	private Bitmap[] bitmaps;
	/**
	 * Size the next onScale step resizes the copy to; 0 means the slot has not been pinched yet.
	 */
	private int[] saveW = null;
	private int[] saveH = null;

	// 图片原图
	private Bitmap[] bitmapcopy;
	private float[] scales;

	public PinPic(Context context) {
		super(context);
	}

	/**
	 * Creates the tap/drag and pinch detectors that onTouchEvent feeds, and asks the app's image
	 * loader to clear its memory cache.
	 */
	public PinPic(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetectorCompat(getContext(),
				new PinGestureListener());
		// 缩放
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		App app = (App) context.getApplicationContext();
		app.getImageLoader().clearMemoryCache();
	}

	/**
	 * Photos are matched to slots by index in model.getPhotos(). Files are decoded on the first
	 * call; later calls reuse the kept copies, so w and h then have no effect.
	 */
	public void setCarModel(App context, Model model, int w, int h) {
		initPaint();
		this.model = model;

		origns = new Point[model.getImageList().size()];
		scales = new float[model.getImageList().size()];
		sizes = new Point[model.getImageList().size()];
		for (int i = 0; i < model.getImageList().size(); i++) {
			List<Point> points = model.getImageList().get(i).getPointList();
			origns[i] = getOrignPoint(points);
			sizes[i] = getImageSize(points);
			scales[i] = 1;
		}

		for (int i = 0; i < origns.length; i++) {
			Log.e("原点", origns[i].getX() + "---" + origns[i].getY());
		}
		// 获取图片Bitmap对象

		if (bitmaps == null) {
			bitmaps = new Bitmap[model.getImageList().size()];
			bitmapcopy = new Bitmap[model.getImageList().size()];
			saveW = new int[model.getImageList().size()];
			saveH = new int[model.getImageList().size()];

			for (int i = 0; i < bitmaps.length; i++) {
				try {
					// Two passes: the first reads only the image bounds so a sample size can be
					// chosen before any pixels are decoded.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(new FileInputStream(new File(
							model.getPhotos().get(i))), null, opts);
					opts.inSampleSize = calculateInSampleSize(opts, w, h);

					// RGB_565 uses two bytes per pixel, half of ARGB_8888, at the cost of
					// transparency.
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inJustDecodeBounds = false;

					bitmaps[i] = BitmapFactory.decodeStream(
							new FileInputStream(new File(model.getPhotos()
									.get(i))), null, opts);
					// A second, separate decode keeps an unscaled copy that scaling and rebuilding
					// read from, so repeated resizes don't degrade the shown image.
					bitmapcopy[i] = BitmapFactory.decodeStream(
							new FileInputStream(new File(model.getPhotos()
									.get(i))), null, opts);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A missing or unreadable photo leaves its slot blank: a clear square as wide as the
				// slot, so drawing, moving, swapping and scaling still have a bitmap.
				if (bitmaps[i] == null || bitmapcopy[i] == null) {
					bitmaps[i] = bitmapcopy[i] = Bitmap.createBitmap((int) sizes[i].x,
							(int) sizes[i].x, Bitmap.Config.ARGB_8888);
				}
			}
		} else {
			// Later calls rebuild the drawn bitmaps from the kept copies, scaled to the slot's
			// width and keeping their shape, e.g. a 400x300 copy in a slot 500 wide becomes
			// 500x375.
			bitmaps = new Bitmap[model.getImageList().size()];
			for (int i = 0; i < bitmapcopy.length; i++) {
				bitmaps[i] = bitmapcopy[i];
				int bitmapcopyW = bitmapcopy[i].getWidth();
				int bitmapcopyH = bitmapcopy[i].getHeight();
				// Both branches make the new width equal the slot width (the added and subtracted
				// terms cancel); a copy already that wide is used as is.
				if (bitmapcopyW < (int) sizes[i].x) {
					bitmaps[i] = Bitmap.createScaledBitmap(bitmapcopy[i],
							bitmapcopyW + ((int) sizes[i].x - bitmapcopyW),
							bitmapcopyH * (int) sizes[i].x / bitmapcopyW,
							false);
				}
				if (bitmapcopyW > (int) sizes[i].x) {
					bitmaps[i] = Bitmap.createScaledBitmap(bitmapcopy[i],
							bitmapcopyW - (bitmapcopyW - (int) sizes[i].x),
							bitmapcopyH * (int) sizes[i].x / bitmapcopyW,
							false);
				}
			}
		}

		invalidate();
	}

	/**
	 * Scales through a matrix to the exact size asked for, e.g. a 200x100 bitmap to 100x100 uses
	 * factors 0.5 and 1.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}

	/**
	 * Same two-pass decode as setCarModel for a single photo; any failure is swallowed and null is
	 * returned.
	 */
	private Bitmap updateBitmap(int index, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		try {
			BitmapFactory.decodeStream(new FileInputStream(new File(model
					.getPhotos().get(index))), null, opts);
			opts.inSampleSize = calculateInSampleSize(opts, w, h);

			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(model
					.getPhotos().get(index))), null, opts);
		} catch (Exception e) {

		}
		return bitmap;
	}

	/**
	 * Each ratio is rounded, so the result can shrink one side slightly below the target. Example:
	 * 4000x3000 for 1000x1000 gives ratios 4 and 3, so 3; a 400x300 photo gives 0 and 0, raised to
	 * 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int width = options.outWidth;
		final int height = options.outHeight;
		int inSampleSize = 1;

		// 计算出实际宽高和目标宽高的比率
		final int widthRatio = Math.round((float) width / reqWidth);
		final int heightRatio = Math.round((float) height / reqHeight);
		// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
		// 一定都会大于等于目标的宽和高。
		inSampleSize = Math.min(widthRatio, heightRatio);
		if (inSampleSize < 1) {
			inSampleSize = 1;
		}

		return inSampleSize;
	}

	/**
	 * The passed array is overwritten with this view's screen position and kept for drag checks,
	 * so the caller's values are only logged.
	 */
	public void setRegions(int[] location) {
		Log.e("location[0]", location[0] + "");
		Log.e("location[1]", location[1] + "");
		this.location = location;
		regions = new Region[model.getImageList().size()];

		// 获取当前布局的坐标
		getLocationOnScreen(location);
		for (int i = 0; i < model.getImageList().size(); i++) {
			List<Point> points = model.getImageList().get(i).getPointList();
			regions[i] = getCloseBlock(points);
			regions[i].translate(location[0], location[1]);
			Log.e("regions[i]", regions[i] + "");
		}
	}

	/**
	 * Builds the polygon as a Region clipped to its bounding box; Region rectangles exclude their
	 * right and bottom edges, so points on the far edges of the box fall outside.
	 */
	private Region getCloseBlock(List<Point> points) {
		Region region = new Region();
		// 找最小和最大的点
		float minX = points.get(0).x;
		float minY = points.get(0).y;
		float maxX = points.get(0).x;
		float maxY = points.get(0).y;

		for (int i = 1; i < points.size(); i++) {
			if (!(minX < points.get(i).x)) {
				minX = points.get(i).x;
			}
			if (!(minY < points.get(i).y)) {
				minY = points.get(i).y;
			}
			if (!(maxX > points.get(i).x)) {
				maxX = points.get(i).x;
			}
			if (!(maxY > points.get(i).y)) {
				maxY = points.get(i).y;
			}
		}

		path.reset();
		path.moveTo(points.get(0).x, points.get(0).y);
		for (int i = 1; i < points.size(); i++) {
			path.lineTo(points.get(i).x, points.get(i).y);
		}
		path.lineTo(points.get(0).x, points.get(0).y);
		path.close();

		// 多边形区域，限制在外接矩形内
		region.setPath(path, new Region((int) minX, (int) minY, (int) maxX,
				(int) maxY));
		return region;
	}

	/**
	 * strokePaint keeps FILL style, but Canvas.drawLines ignores the paint's style and draws with
	 * its stroke width.
	 */
	private void initPaint() {
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setStrokeWidth(getResources()
				.getDimension(R.dimen.carmodelhalfstroke));
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(getResources().getColor(R.color.cool_car_line));

		normalPaint = new Paint();
		normalPaint.setStyle(Paint.Style.FILL);
		normalPaint.setAntiAlias(true);
		normalPaint.setColor(Color.WHITE);

		// 将重叠部分擦出
		clearPaint = new Paint();
		clearPaint.setStyle(Paint.Style.FILL);
		clearPaint.setAntiAlias(true);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		path = new Path();
	}

	/**
	 * Slots are drawn in list order, each image then its outline, so later slots paint over
	 * earlier ones where they overlap.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (model != null) {
			for (int i = 0; i < model.getImageList().size(); i++) {
				// 剪切区域
				clipBitmap(i, canvas, origns[i]);
				// 绘制多边形边边
				drawStorke(canvas, model.getImageList().get(i));
			}
		}
	}

	/**
	 * pts holds four floats per edge, and the last point pairs with the first to close the shape,
	 * e.g. a triangle A, B, C gives lines AB, BC and CA in 12 floats.
	 */
	private void drawStorke(Canvas canvas, Image image) {
		canvas.save();
		List<Point> points = image.getPointList();
		float[] pts = new float[image.getPointList().size() * 4];

		for (int i = 0; i < points.size(); i++) {
			Point first = points.get(i);
			pts[i * 4 + (0)] = first.x;
			pts[i * 4 + (1)] = first.y;

			Point second = null;
			if (i == image.getPointList().size() - 1) {
				second = points.get(0);
			} else {
				second = points.get(i + 1);
			}

			pts[i * 4 + (2)] = second.x;
			pts[i * 4 + (3)] = second.y;
		}

		canvas.drawLines(pts, strokePaint);
		canvas.restore();
	}

	/**
	 * REPLACE makes the polygon the entire clip, dropping the earlier empty-path clip; the bitmap
	 * is drawn at its origin, so only the part over the polygon shows, and save/restore removes
	 * the clip afterwards.
	 */
	private void clipBitmap(int index, Canvas canvas, Point point) {
		// 遍历所有的点
		canvas.save();
		List<Point> points = model.getImageList().get(index).getPointList();

		path.reset();

		canvas.clipPath(path);
		path.moveTo(points.get(0).x, points.get(0).y);
		for (int i = 1; i < points.size(); i++) {
			path.lineTo(points.get(i).x, points.get(i).y);
		}
		path.lineTo(points.get(0).x, points.get(0).y);

		path.close();
		canvas.clipPath(path, Region.Op.REPLACE);
		canvas.drawBitmap(bitmaps[index], point.x, point.y, normalPaint);
		canvas.restore();
	}

	/**
	 * Turns one-finger gestures into slot selection, dragging and tap swaps, all using raw screen
	 * coordinates to match regions.
	 */
	class PinGestureListener extends GestureDetector.SimpleOnGestureListener {

		int tempIndex;

		@Override
		public boolean onDown(MotionEvent e) {
			// Presses outside every slot keep the previous current slot, so a drag there moves the
			// last picked photo.
			lastX = e.getRawX();
			lastY = e.getRawY();
			tempIndex = getCurrentIndex((int) e.getRawX(), (int) e.getRawY());
			currentIndex = tempIndex == -1 ? currentIndex : tempIndex;
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// The offset is measured from the last accepted point, not taken from the framework's
			// per-event distances.
			dx = e2.getRawX() - lastX;
			dy = e2.getRawY() - lastY;

			Point point = origns[currentIndex];
			int right = (int) (origns[currentIndex].x + dx)
					+ bitmaps[currentIndex].getWidth() - 50;
			int buttom = (int) (origns[currentIndex].y + dy)
					+ bitmaps[currentIndex].getHeight() - 50;

			// point is read before the origin changes, so the test rectangle runs from the old
			// top-left to the moved bottom-right, inset 50 px; e.g. origin (0,0), a 300x300 bitmap
			// and a (10,10) step give (50,50)-(260,260) before the screen shift. The move is
			// accepted while that rectangle's bounds meet the slot's bounds.
			Region picRegion = new Region((int) point.x + 50,
					(int) point.y + 50, right, buttom);
			picRegion.translate(location[0], location[1]);

			if (!regions[currentIndex].quickReject(picRegion)) {
				origns[currentIndex].x += dx;
				origns[currentIndex].y += dy;

				lastX = e2.getRawX();
				lastY = e2.getRawY();
				Log.e("ydddd", regions[currentIndex].getBounds() + "");
				Log.e("移动", "移动移动移动");
				// 更新当前的点
				invalidate();
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 获取当前点,改变当前的位置
			changImagePosition((int) e.getRawX(), (int) e.getRawY());
			return super.onSingleTapUp(e);
		}
	}

	private GestureDetectorCompat mDetector;

	/**
	 * Returning true keeps the whole touch stream coming to this view; one-pointer events reach
	 * the gesture detector and the rest the pinch detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		if (pointerCount == 1) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
				// Runs before the gesture detector sees the release, so a drag ending over another
				// slot swaps photos; a tap then finds the new current slot already under the
				// finger and its onSingleTapUp swap does nothing.
				changImagePosition((int) event.getRawX(),
						(int) event.getRawY());
				List<Point> p = new ArrayList<Point>();
				p.add(origns[0]);
				Region r = getCloseBlock(p);
				Rect rect = new Rect();
				rect.set((int) origns[0].x, (int) origns[0].y, bitmaps[0]
						.getWidth(), bitmaps[0].getHeight());
				Region region = new Region(rect);
				region.translate(location[0], location[1]);

				Rect slotRect = new Rect(regions[0].getBounds());
				Log.e("图片区域", r.getBounds() + "");
				Log.e("图片底部区域", slotRect + "");
				Log.e("origns[0]", region.quickContains(slotRect) + "");
				break;
			}

			this.mDetector.onTouchEvent(event);
		} else {
			// 先获取当前图片id 大小，然后进行放大机缩小
			mScaleGestureDetector.onTouchEvent(event);

		}
		return true;
	}

	/**
	 * Swaps bitmaps, copies and saved scale sizes together so each photo keeps its own scale
	 * state; both origins return to their bounding-box corners, dropping earlier drags. Making the
	 * hit slot current stops a second call at the same point from swapping back.
	 */
	private boolean changImagePosition(int x, int y) {
		int tempIndex = getCurrentIndex(x, y);
		Log.e("tempIndex", tempIndex + "");
		Log.e("currentIndex", currentIndex + "");

		if (tempIndex != -1 && tempIndex != currentIndex) {
			// 交换图片
			Bitmap temp = bitmaps[tempIndex];
			bitmaps[tempIndex] = bitmaps[currentIndex];
			bitmaps[currentIndex] = temp;

			Bitmap tempcopy = bitmapcopy[tempIndex];
			bitmapcopy[tempIndex] = bitmapcopy[currentIndex];
			bitmapcopy[currentIndex] = tempcopy;

			int wtemp = saveW[tempIndex];
			saveW[tempIndex] = saveW[currentIndex];
			saveW[currentIndex] = wtemp;

			int htemp = saveH[tempIndex];
			saveH[tempIndex] = saveH[currentIndex];
			saveH[currentIndex] = htemp;

			// 重新加载原点的重新赋值
			origns[currentIndex] = getOrignPoint(model.getImageList().get(
					currentIndex).getPointList());
			origns[tempIndex] = getOrignPoint(model.getImageList()
					.get(tempIndex).getPointList());

			currentIndex = tempIndex;

			invalidate();

			return true;
		}

		return false;
	}

	/**
	 * The first containing region wins, so overlapping slots resolve to the lower index; -1 means
	 * no slot was hit. Needs setRegions to have run.
	 */
	private int getCurrentIndex(int x, int y) {
		int id = -1;
		for (int i = 0; i < regions.length; i++) {
			Region region = regions[i];
			if (region.contains(x, y)) {
				id = i;
				break;
			}
		}

		return id;
	}

	/**
	 * Minimum x and y are taken separately, so the result need not be a vertex, e.g. (10,40) and
	 * (30,5) give (10,5).
	 */
	private Point getOrignPoint(List<Point> points) {
		// 找最小的点
		float minX = points.get(0).x;
		float minY = points.get(0).y;

		for (int i = 1; i < points.size(); i++) {
			if (!(minX < points.get(i).x)) {
				minX = points.get(i).x;
			}
			if (!(minY < points.get(i).y)) {
				minY = points.get(i).y;
			}
		}

		return new Point(minX, minY);
	}

	/**
	 * Returns the bounding-box width and height, e.g. corners (0,0), (100,0), (100,80), (0,80)
	 * give (100,80).
	 */
	private Point getImageSize(List<Point> points) {
		// 找最小的点
		float minX = points.get(0).x;
		float minY = points.get(0).y;

		// 找最大的点
		float maxX = points.get(0).x;
		float maxY = points.get(0).y;

		for (int i = 1; i < points.size(); i++) {
			if (!(minX < points.get(i).x)) {
				minX = points.get(i).x;
			}
			if (!(minY < points.get(i).y)) {
				minY = points.get(i).y;
			}
			if (!(maxX > points.get(i).x)) {
				maxX = points.get(i).x;
			}
			if (!(maxY > points.get(i).y)) {
				maxY = points.get(i).y;
			}
		}

		return new Point(maxX - minX, maxY - minY);
	}

	private Paint clearPaint;
	// *** 缩放
	private ScaleGestureDetector mScaleGestureDetector = null;

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scale = detector.getScaleFactor();
		Log.e("比例", scale + "");

		// 获取比例，对比例进行修改
		Bitmap currentMap = bitmapcopy[currentIndex];

		// 根据比例换成bitmap大小
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		if (saveW[currentIndex] == 0) {
			currentMap = Bitmap.createScaledBitmap(currentMap,
					(int) (currentMap.getWidth() * scale),
					(int) (currentMap.getHeight() * scale), false);
		} else {
			currentMap = Bitmap.createScaledBitmap(currentMap,
					saveW[currentIndex], saveH[currentIndex],
					false);
		}

		saveW[currentIndex] = (int) (currentMap.getWidth() * scale);
		saveH[currentIndex] = (int) (currentMap.getHeight() * scale);

		bitmaps[currentIndex] = currentMap;
		Log.e("start", "onscrolling");
		invalidate();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		Bitmap currentMap = bitmapcopy[currentIndex];
		// 可能发生的情况，大，小。超过限度，取初始值。但是这样又会改变图片的大小
		int w = currentMap.getWidth();
		int h = currentMap.getHeight();

		// 放大范围
		if (saveW[currentIndex] > (w * 2)) {
			currentMap = Bitmap.createScaledBitmap(currentMap, w * 2, h * 2,
					false);
			saveW[currentIndex] = w * 2;
			saveH[currentIndex] = h * 2;
		}

		// 缩小范围
		if (saveW[currentIndex] < (w / 1.5)) {
			currentMap = Bitmap.createScaledBitmap(currentMap,
					(int) (w / 1.5), (int) (h / 1.5), false);
			saveW[currentIndex] = (int) (w / 1.5);
			saveH[currentIndex] = (int) (h / 1.5);
		}
		// Within the range the bitmap onScale made stays; only a clamped size replaces it.
		if (currentMap != bitmapcopy[currentIndex]) {
			bitmaps[currentIndex] = currentMap;
		}
		invalidate();
	}
}
