/*
 * Gives every activity shortcuts to the shared App state: the request queue, saved and validated
 * user ids, shared preference values, login checks and the bitmap helper, each reached through
 * getApplication on every call. It also offers two ways to store a picture in the app's picture
 * folder, from a Bitmap on the calling thread or from a URL on a new thread, and both ask the
 * media scanner to index the file so the gallery shows it.
 */
package com.pelvelio.coolstart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.util.FileUtils;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

/**
 * Base of the app's activities. The session and queue helpers are those of App; subclasses
 * inject their own views after setContentView.
 */
public class CoolBaseActivity extends Activity {

    /**
     * Not created here; subclasses create and show it.
     */
    protected CoolDialog coolDialog;

    /**
     * Copied once when the class loads.
     */
    protected static String modularTypeKey = App.modularTypeKey;

    private App app() {
        return (App) getApplication();
    }

    public <T> void addQueue(Request<T> request) {
        app().addQueue(request);
    }

    public String getSavedUserId() {
        return app().getSavedUserId();
    }

    public String getValidateUserId() {
        return app().getValidateUserId();
    }

    public String getKeyFromShare(String key) {
        return app().getKeyFromShare(key);
    }

    public void saveAsShare(Map<String, String> datas) {
        app().saveAsShare(datas);
    }

    public void deleteShare() {
        app().deleteShare();
    }

    public boolean checkLogin(ModularType modularType) {
        return app().checkLogin(modularType);
    }

    public BitmapUtils getBitmapUtils() {
        return app().getBitmapUtils();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True when the focused view is an EditText and the touch falls outside it.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Example: an EditText at window position (100, 200), 300 by 80 pixels; a touch at (150,
        // 250) is inside and gives false, one at (150, 300) is outside and gives true. The bounds
        // are strict, so a touch on an edge counts as outside; any other view gives false.
        if (v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            return !(event.getX() > l[0] && event.getX() < l[0] + v.getWidth()
                    && event.getY() > l[1] && event.getY() < l[1] + v.getHeight());
        }
        return false;
    }

    /**
     * Writes the bitmap as a JPEG into the app's picture folder and tells the gallery of it.
     */
    public File saveImageToGallery(Context context, Bitmap bmp) {
        File file = FileUtils.getOutFile(context);
        if (file == null) {
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality; on any failure null is returned and no scan
            // is asked for.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Tells the media scanner about the file so the gallery lists it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }

    /**
     * Downloads the picture at url into the app's picture folder in the background.
     */
    public void connectNetSaveFile(final String url) {
        // on the UI thread: it may show a toast
        final File file = FileUtils.getOutFile(CoolBaseActivity.this);
        new Thread() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    InputStream in = new URL(url).openStream();
                    // A null file from getOutFile throws here, is caught below and ends in the
                    // failure toast.
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String msg = saved ? "图片已保存到" + file.getParent() : "保存失败";
                // Toasts must be shown from the UI thread, so the message is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }
}
