/*
 * Draws the view's drawable as a circle centered in the padded area and scales it to fill that
 * circle, cropping what overflows; when vip is set it also draws a small badge at the lower right.
 * onDraw turns the drawable into a bitmap only when the drawable object changes. It keeps that
 * bitmap and a clamping BitmapShader installed on bitmapPaint, then rebuilds only the shader's
 * local matrix from the current size on every draw. drawVip takes the circle's center and radius
 * that onDraw computed.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像)：图片居中裁成圆形显示；setVip(true) 时在右下角画一个 VIP 标记。
 */
public class RoundImageView extends ImageView {

	// VIP 标记的底色
	private static final int VIP_COLOR = 0xFFFFA800;

	/**
	 * Changed only through setVip, which redraws only when the value actually changes.
	 */
	private boolean vip = false;

	private Paint bitmapPaint;
	private Paint vipPaint;
	private Paint vipTextPaint;

	// 上次画的图片及其位图和着色器，图片没换时不再转换
	private Drawable lastDrawable;
	/**
	 * lastBitmap and shader are replaced together in onDraw, and the shader is always installed on
	 * bitmapPaint, so these three stay in step.
	 */
	private Bitmap lastBitmap;
	private BitmapShader shader;
	/**
	 * Reused on every draw instead of allocating; setScale replaces its contents each time, so
	 * earlier translations never accumulate.
	 */
	private final Matrix matrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor ends here, so the paints are never null by the time onDraw runs.
	 */
	private void init() {
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		vipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		vipTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		vipTextPaint.setColor(Color.WHITE);
		vipTextPaint.setTextAlign(Paint.Align.CENTER);
		vipTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * 是否显示 VIP 标记
	 */
	public void setVip(boolean vip) {
		if (this.vip != vip) {
			this.vip = vip;
			invalidate();
		}
	}

	/**
	 * Drawable 转成 Bitmap：BitmapDrawable 直接取其位图，其他的按固有大小
	 * (没有固有大小时按控件大小)画到新位图上
	 */
	public Bitmap drawableToBitamp(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size falls back to the view size, and to 1 px before
		// layout, because createBitmap rejects zero dimensions.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 画完恢复原来的边界，不影响别处使用这个 Drawable
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		drawable.setBounds(bounds);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		// The comparison is by identity: setting a different drawable rebuilds the cache, but the
		// same drawable object keeps its cached bitmap.
		if (drawable != lastDrawable || lastBitmap == null) {
			lastDrawable = drawable;
			lastBitmap = drawableToBitamp(drawable);
			shader = new BitmapShader(lastBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			bitmapPaint.setShader(shader);
		}
		Bitmap bitmap = lastBitmap;
		// The radius is half the shorter padded side; e.g. 200x100 content gives radius 50,
		// centered at paddingLeft + 100, paddingTop + 50.
		float radius = Math.min(width, height) / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		// 位图按 centerCrop 缩放到圆的直径
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(matrix);
		// The shader supplies bitmap pixels only inside the drawn circle, which gives the round
		// crop without clipping the canvas.
		canvas.drawCircle(cx, cy, radius, bitmapPaint);

		// Drawn after the image so the badge sits on top of it.
		if (vip) {
			drawVip(canvas, cx, cy, radius);
		}
	}

	/**
	 * 右下角(45 度方向的圆周上)的 VIP 标记：白边的橙色圆，中间一个"V"
	 */
	private void drawVip(Canvas canvas, float cx, float cy, float radius) {
		// Example: radius 50 gives a badge radius of 15, centered 35.36 px right of and below the
		// center, which is on the circle at 45 degrees.
		float markRadius = radius * 0.3f;
		float markX = cx + radius * 0.7071f;
		float markY = cy + radius * 0.7071f;
		// 标记不超出控件
		markX = Math.min(markX, getWidth() - markRadius);
		markY = Math.min(markY, getHeight() - markRadius);
		// A white disc with a colored disc 85% its size on top leaves a white ring 15% of the
		// badge radius wide.
		vipPaint.setColor(Color.WHITE);
		canvas.drawCircle(markX, markY, markRadius, vipPaint);
		vipPaint.setColor(VIP_COLOR);
		canvas.drawCircle(markX, markY, markRadius * 0.85f, vipPaint);
		vipTextPaint.setTextSize(markRadius * 1.2f);
		Paint.FontMetrics fm = vipTextPaint.getFontMetrics();
		// Shifting by half of ascent plus descent centers the glyph vertically on markY; CENTER
		// alignment already centers it horizontally.
		canvas.drawText("V", markX, markY - (fm.ascent + fm.descent) / 2f, vipTextPaint);
	}
}
