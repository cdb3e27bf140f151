/* Stand-in for xUtils 2's bitmap helpers (com.lidroid.xutils.bitmap.BitmapCommonUtils), which no
   registry serves. */
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lidroid.xutils.bitmap.core.BitmapSize;

/** Helpers for sizing bitmaps. */
public class BitmapCommonUtils {

    /** The screen's size in pixels. */
    public static BitmapSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new BitmapSize(metrics.widthPixels, metrics.heightPixels);
    }
}
