/*
 * Captures the current window of an Activity as a bitmap, crops off the strip above the visible
 * display frame, and writes the result as a PNG into the given file. shoot creates the parent
 * directory if it is absent, opens the stream, then calls takeScreenShot and compresses the bitmap
 * into the stream. It flushes and closes the stream in finally. takeScreenShot reads the decor
 * view's drawing cache and crops it to the display width by the display height minus the frame
 * top. It releases the cache before returning.
 */
package com.pelvelio.coolstart.myspace.modelcard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏
 */
public class ScreenShot {
    // 获取指定Activity的截屏，保存到png文件
    public static void shoot(Activity activity, File file) {
        // A null file makes the call a no-op: nothing is written and no error is reported.
        if (file == null) {
            return;
        }
        if (!file.getParentFile().exists()) { // 判断文件所在的目录是否存在,不存在为true
            file.getParentFile().mkdirs(); // 新建文件夹
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (null != fos) {
                Bitmap bitmap = takeScreenShot(activity);
                // PNG is lossless, so the quality value of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (FileNotFoundException e) {
            // A file that cannot be opened is only logged; the caller gets no signal that nothing
            // was saved.
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    // Flush and close run whether or not compression succeeded, so an opened
                    // stream is always released.
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 获取指定Activity的截屏
    private static Bitmap takeScreenShot(Activity activity) {// View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height. For example, a
        // frame top of 48 on a 1080x1920 display gives a 1080x1872 bitmap that starts at row 48 of
        // the cache.
        int statusBarHeight = frame.top;

        // 获取屏幕长和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // 去掉状态栏
        Bitmap bitmap = Bitmap.createBitmap(cache, 0, statusBarHeight, width, height
                - statusBarHeight);
        // The crop is made before the cache is destroyed, so the source pixels are still there
        // when they are read.
        view.destroyDrawingCache();
        return bitmap;
    }
}
