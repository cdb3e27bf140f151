/*
 * Volley request that sends a MultipartEntity as its body and returns the response text. The
 * entity supplies both the Content-Type with its boundary and the body bytes.
 */
package com.pelvelio.coolstart.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 以 multipart/form-data 提交 MultipartEntity 的 Volley 请求，应答按字符串交给 listener。
 * 上传可能较慢，超时放宽到 30 秒且不重发，以免服务端重复创建动态。
 */
public class MultipartRequest extends Request<String> {

    private static final int TIMEOUT_MS = 30000;

    private final MultipartEntity entity;
    private Response.Listener<String> listener;

    public MultipartRequest(int method, String url, MultipartEntity entity,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.entity = entity;
        this.listener = listener;
        setShouldCache(false);
        // Zero retries means Volley makes a single attempt and reports a timeout as an error.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public String getBodyContentType() {
        return entity.getContentType();
    }

    @Override
    public byte[] getBody() {
        return entity.getBody();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the response's Content-Type header, with Volley's ISO-8859-1
            // default when it is absent; an unknown charset name falls back to the platform
            // default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cleared after super.cancel, so deliverResponse, which checks for null, cannot reach a
        // cancelled caller.
        listener = null;
    }
}
