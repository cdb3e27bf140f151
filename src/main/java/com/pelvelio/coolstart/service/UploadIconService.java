/*
 * Uploads a profile photo in one multipart POST. onHandleIntent reads the user id, part name and
 * file path from the intent, then downsamples the file for a 960 by 960 target and JPEG-encodes
 * it. It adds modular=headPhoto and the user id and puts the request on the app's queue. When the
 * response body is anything but the text null, the local file is deleted; if encoding fails, the
 * error is posted to the log endpoint through sendlog.
 */
package com.pelvelio.coolstart.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.pojo.CoolLog;
import com.pelvelio.coolstart.util.FileUtils;
import com.pelvelio.coolstart.util.MultipartEntity;
import com.pelvelio.coolstart.util.MultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传头像
 */
public class UploadIconService extends IntentService {

    public UploadIconService() {
        super("uploadIconService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String realFilePath;
        App app = (App) getApplicationContext();

        final String userId = intent.getStringExtra("userId");
        final String iconName = intent.getStringExtra("iconName");
        // A null filePath extra makes new File throw NullPointerException, which nothing here
        // catches.
        realFilePath = intent.getStringExtra("filePath");
        File f = new File(realFilePath);

        // A missing file is only logged; the decode below then fails with FileNotFoundException,
        // which the catch turns into a remote log entry.
        if (!f.exists()) {
             Log.e("uploadIcon","没有找到文件");
        }

        MultipartEntity multipartEntity = new MultipartEntity();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, options);
            options.inSampleSize = FileUtils.calculateInSampleSize(options,960,960);
            options.inJustDecodeBounds = false;
            // The second pass decodes the pixels at the computed sample size; the first stream
            // served only to read the bounds.
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(realFilePath)), null, options);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            multipartEntity.addBinaryPart(iconName, out.toByteArray());
            // The text parts are added only after the image part succeeds, so on any failure the
            // request still goes out, with an empty entity.
            multipartEntity.addStringPart("modular","headPhoto");
            multipartEntity.addStringPart("userId", userId);
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            CoolLog coolLog=new CoolLog("uploadIcon",e.getMessage(),userId, Build.MANUFACTURER,Build.MODEL);
            sendlog(coolLog);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String uploadUrl = "http://www.server.example/facade/uploadHeadPhotoByIos.do";
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, uploadUrl,
                multipartEntity, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Any body except the literal text null, including an empty one, counts as success
                // and deletes the source file.
                if (!"null".equals(s)) {
                    //删除文件
                    File file = new File(realFilePath);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
            }
        });
        app.addQueue(multipartRequest);
    }

    /**
     * Posts a CoolLog to the log endpoint as form fields userId, tag and message; Volley calls
     * getParams when it builds the POST body. The reply is ignored, and a network error shows a
     * toast.
     */
    private void sendlog(final CoolLog coolLog) {
        String url = "http://www.server.example/userweb/addLog";
        StringRequest signRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId",coolLog.getUserId());
                params.put("tag", coolLog.getTag());
                params.put("message", coolLog.getMessage());
                return params;
            }
        };
        App app = (App) getApplicationContext();
        app.addQueue(signRequest);
    }

}
