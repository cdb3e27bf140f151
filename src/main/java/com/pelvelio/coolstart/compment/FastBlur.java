/*
 * Blurs by running a horizontal and then a vertical box blur three times over an int pixel array,
 * then writing the result back. blurLine keeps a running sum per channel, so each pixel costs the
 * same however large the radius.
 */
package com.pelvelio.coolstart.compment;

import android.graphics.Bitmap;

/**
 * 位图模糊：横向、纵向各做一次盒式模糊(滑动窗口求平均，边缘取边上的像素)，
 * 重复三次，效果接近高斯模糊。
 */
public class FastBlur {

	/** 盒式模糊重复的次数 */
	private static final int PASSES = 3;

	/**
	 * 模糊一张位图
	 * 
	 * @param sentBitmap 原图
	 * @param radius 模糊半径(像素)，小于 1 时不模糊
	 * @param canReuseInBitmap 为 true 且原图可修改时直接改原图，否则在副本上模糊
	 * @return 模糊后的位图
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			// Some bitmaps report no config; the copy then falls back to ARGB_8888.
			Bitmap.Config config = sentBitmap.getConfig() != null ? sentBitmap.getConfig()
					: Bitmap.Config.ARGB_8888;
			bitmap = sentBitmap.copy(config, true);
		}
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < PASSES; i++) {
			// The horizontal pass reads pixels into temp (rows of w, step 1), and the vertical
			// pass reads temp back into pixels (columns of h, step w), so each round ends in
			// pixels.
			blurLine(pixels, temp, w, h, 1, w, radius);
			blurLine(temp, pixels, h, w, w, 1, radius);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 沿一个方向做盒式模糊。lines 条线、每条 length 个像素；
	 * 线上相邻像素的下标差为 step，相邻两条线起点的下标差为 lineStep。
	 */
	private static void blurLine(int[] src, int[] dst, int length, int lines, int step,
			int lineStep, int radius) {
		int div = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Seeds the window for i = 0 using clamped indices. Radius 2 reads positions 0, 0, 0,
			// 1 and 2, so the edge pixel counts three times out of a div of 5.
			for (int i = -radius; i <= radius; i++) {
				int p = src[start + clamp(i, length) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				dst[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16)
						| ((sg / div) << 8) | (sb / div);
				// 窗口右移一个像素：加上新进的，减去移出的
				int in = src[start + clamp(i + radius + 1, length) * step];
				int out = src[start + clamp(i - radius, length) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
