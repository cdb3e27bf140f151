/* Stand-in for xUtils 2's image loader (com.lidroid.xutils.BitmapUtils), which no registry serves:
   downloads (or reads) the image on a background thread, decodes it and shows it on the view. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into views. An http(s) URI is downloaded with HttpURLConnection (so the JVM's proxy
 * setting applies), anything else is read as a local file path. The bitmap goes into an ImageView
 * as its image, into other views as their background; a view shows only the last URI asked for
 * it. A failed load leaves the view as it was.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The last URI asked for each view. */
    private final Map<View, String> requested = new WeakHashMap<View, String>();

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, new BitmapDisplayConfig());
    }

    public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config) {
        synchronized (requested) {
            requested.put(container, uri);
        }
        // Every call reads and decodes the image again, because nothing is cached here, unlike
        // xUtils, whose BitmapUtils keeps decoded bitmaps in a memory cache and downloaded files
        // in a disk cache.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = decode(read(uri), config);
                } catch (IOException e) {
                    Log.w(TAG, "cannot load " + uri, e);
                    return;
                }
                if (bitmap == null) {
                    Log.w(TAG, "cannot decode " + uri);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (requested) {
                            if (!uri.equals(requested.get(container))) {
                                return;
                            }
                            requested.remove(container);
                        }
                        if (container instanceof ImageView) {
                            ((ImageView) container).setImageBitmap(bitmap);
                        } else {
                            container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                });
            }
        });
    }

    private static byte[] read(String uri) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            in = connection.getInputStream(); // throws for an HTTP error status
        } else {
            in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
        }
        try {
            return in.readAllBytes();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Decodes with the config's pixel format, reduced by powers of two while it still covers the max size. */
    private static Bitmap decode(byte[] data, BitmapDisplayConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapSize max = config.getBitmapMaxSize();
        if (max != null && max.getWidth() > 0 && max.getHeight() > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= max.getWidth()
                    && options.outHeight / (sample * 2) >= max.getHeight()) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
        }
        options.inPreferredConfig = config.getBitmapConfig();
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
