/*
 * Uploads each image of a post as its own multipart POST on the app's request queue.
 * onHandleIntent reads the post id, the user id, and parallel lists of file paths and part names
 * from the intent. Each file is downsampled and JPEG-encoded through getMutipartEntity, then the
 * id, user, total count, app version and order fields are added. Responses are ignored, and a
 * network error shows a toast.
 */
package com.pelvelio.coolstart.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.util.FileUtils;
import com.pelvelio.coolstart.util.MultipartEntity;
import com.pelvelio.coolstart.util.MultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 发表大图
 * */
public class SendPicService extends IntentService {

    public SendPicService() {
        super("SendPicService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            final App app =  (App) getApplicationContext();
            // 添加图片的接口
            String addUrl = "http://www.server.example/facade/addAndroidPhotos.do";
            long dynamicId = intent.getLongExtra("dynamicId", 0);
            final String userId = intent.getStringExtra("userId");
            ArrayList<String> photos = intent.getStringArrayListExtra("photos");
            ArrayList<String> names = intent.getStringArrayListExtra("photoNames");
            // Index into names, advanced once per photo; photos and names must be the same length,
            // or names.get throws and the remaining photos are not sent.
            int i = 0;
            Log.e("发送大图", "已经在发送大图了");
            for (String filePath : photos) {
                MultipartEntity mutipartEntity = getMutipartEntity(960, 1280, filePath, names.get(i++));
                mutipartEntity.addStringPart("id", "" + dynamicId);
                mutipartEntity.addStringPart("userId", userId);
                mutipartEntity.addStringPart("total", "" + photos.size());
                PackageInfo info = app.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                mutipartEntity.addStringPart("version",info.versionName);
                // i was already incremented by names.get(i++), so order runs from 1 to n: with
                // three photos the parts carry order 1, 2 and 3 while total is 3.
                mutipartEntity.addStringPart("order",""+i);
                MultipartRequest largRequest = new MultipartRequest(Request.Method.POST, addUrl,
                        mutipartEntity, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
                    }
                });
                // The request is only queued; onHandleIntent does not wait for its response before
                // moving on to the next photo.
                app.addQueue(largRequest);
            }
        }catch (Exception e){
            // Any exception, such as a null photos extra or a failed package lookup, ends the
            // loop, so photos after the failing one are not sent.
            Log.e("tag","上传大图出错",e);
        }
    }


    /**
     * Decodes filePath in two passes: first only the bounds, so FileUtils.calculateInSampleSize
     * can pick a sample size from height and width, then the pixels at that size as RGB_565. The
     * bitmap is re-encoded as JPEG at quality 100 and added as a binary part named realFileName.
     * On any failure the trace is printed and the entity comes back without an image part, so the
     * caller still sends the text fields.
     */
    private MultipartEntity getMutipartEntity(int height, int width, String filePath, String realFileName) {
        MultipartEntity multipartEntity = new MultipartEntity();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode returns no bitmap; it just fills outWidth and outHeight in
            // options.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            BitmapFactory.decodeStream(new FileInputStream(new File(filePath)), null, options);
            options.inSampleSize = FileUtils.calculateInSampleSize(options, height, width);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(filePath)), null, options);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            multipartEntity.addBinaryPart(realFileName, out.toByteArray());
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return multipartEntity;
    }

}
