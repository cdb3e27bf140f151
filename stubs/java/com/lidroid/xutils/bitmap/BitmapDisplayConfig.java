/* Stand-in for xUtils 2's display settings (com.lidroid.xutils.bitmap.BitmapDisplayConfig), which no
   registry serves. */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

/** How BitmapUtils decodes an image: pixel format and the size to decode down to. */
public class BitmapDisplayConfig {

    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private BitmapSize bitmapMaxSize;

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    /** Null: decode at full size. */
    public BitmapSize getBitmapMaxSize() {
        return bitmapMaxSize;
    }

    /**
     * The image is decoded at the smallest power-of-two reduction that still covers this size, so
     * large images are not loaded at full resolution.
     */
    public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }
}
