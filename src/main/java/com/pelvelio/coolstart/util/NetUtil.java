/*
 * Blocking HTTP helpers built on HttpURLConnection, plus a connectivity check. Both request
 * methods apply TIMEOUT to connecting and reading, read the whole body through readBody, and parse
 * it as a JSONObject. They always disconnect in finally. Failures are logged under TAG instead of
 * thrown, so callers must check for null.
 */
package com.pelvelio.coolstart.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络工具：网络是否可用，以及同步的 GET/POST 请求（应答体为 JSON 对象）。
 * 请求在调用方的后台线程里执行，不能在主线程调用。
 */
public class NetUtil {

    private static final String TAG = "NetUtil";
    /**
     * In milliseconds, applied separately to connecting and to each blocking read.
     */
    private static final int TIMEOUT = 10000;

    private NetUtil() {
    }

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isConnnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which the check turns into false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * GET 请求，返回应答体解析出的 JSONObject；连接失败、非 2xx 或应答不是 JSON 对象时返回 null
     */
    public static JSONObject getResponseForGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            return new JSONObject(readBody(conn));
        } catch (IOException e) {
            Log.e(TAG, "GET " + url + " 出错", e);
        } catch (JSONException e) {
            Log.e(TAG, "GET " + url + " 应答不是JSON对象", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * 表单 POST 请求（application/x-www-form-urlencoded，UTF-8），返回应答体解析出的 JSONObject；
     * 连接失败、非 2xx 或应答不是 JSON 对象时返回 null
     */
    public static JSONObject getResponseForPost(String url, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair param : params) {
                // The separator goes before every pair except the first; for example, the pairs
                // (a, 1) and (b, "x y") give "a=1&b=x+y".
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getName(), "UTF-8"));
                form.append('=');
                // URLEncoder rejects a null value with a NullPointerException, which neither catch
                // handles, so it reaches the caller.
                form.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            // The body bytes are built before connecting, so their exact length is known for
            // fixed-length mode.
            byte[] body = form.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixing the length before getOutputStream sends a Content-Length header and streams
            // the body instead of buffering it in the connection.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return new JSONObject(readBody(conn));
        } catch (IOException e) {
            Log.e(TAG, "POST " + url + " 出错", e);
        } catch (JSONException e) {
            Log.e(TAG, "POST " + url + " 应答不是JSON对象", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * 读出应答体（UTF-8）。非 2xx 时 getInputStream 抛出 IOException。
     */
    private static String readBody(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4 KB chunks until read returns -1, then decodes all the bytes at once, so
            // multi-byte UTF-8 characters split across chunks stay intact.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            // Closed in finally, so the stream is released even if a read fails.
            in.close();
        }
    }
}
