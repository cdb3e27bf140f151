/*
 * Saves and loads image files in two places. The instance methods use a CoolImage folder, on
 * external storage when it is mounted and otherwise under the app cache directory recorded by the
 * constructor. They write, read, test, size and clear files by name there. The static
 * saveImageToFile center-crops a bitmap to a square and writes it as a JPEG under a coolstar
 * folder in the public Pictures directory; getOutFile and getFilePath choose its time-stamped
 * name. calculateInSampleSize picks a decode scale for BitmapFactory options.
 */
package com.pelvelio.coolstart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private static String mSdRootPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * This field is static, so each new FileUtils overwrites it for all instances, and it stays
     * null until one is constructed.
     */
    private static String mDataRootPath = null;
    private final static String FOLDER_NAME = "/CoolImage";

    public FileUtils(Context context) {
        mDataRootPath = context.getCacheDir().getPath();
    }

    private String getStorageDirectory() {
        // Mount state is checked on every call, so the folder can differ between a save and a
        // later load if the state changes in between.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? mSdRootPath + FOLDER_NAME
                : mDataRootPath + FOLDER_NAME;
    }

    /**
     * Does nothing for a null bitmap. mkdir creates only the last folder level, and createNewFile
     * leaves an existing file in place, which the stream then overwrites.
     */
    public void savaBitmap(String fileName, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return;
        }
        String path = getStorageDirectory();
        File folderFile = new File(path);
        if (!folderFile.exists()) {
            folderFile.mkdir();
        }
        File file = new File(path + File.separator + fileName);
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
    }

    public Bitmap getBitmap(String fileName) {
        Bitmap bitmap;
        try {
            // Any exception, such as a missing file, gives null; decodeStream also returns null
            // when the data cannot be decoded as an image.
            bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(
                    getStorageDirectory() + File.separator + fileName)));
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    public boolean isFileExists(String fileName) {
        return new File(getStorageDirectory() + File.separator + fileName)
                .exists();
    }

    public long getFileSize(String fileName) {
        // File.length returns 0 for a file that does not exist.
        return new File(getStorageDirectory() + File.separator + fileName)
                .length();
    }

    /**
     * 用于清除缓存
     */
    public void deleteFile() {
        File dirFile = new File(getStorageDirectory());
        if (!dirFile.exists()) {
            return;
        }
        // Deletes only the direct children and then the folder itself; the folder delete fails if
        // any child could not be removed.
        if (dirFile.isDirectory()) {
            String[] children = dirFile.list();
            for (int i = 0; i < children.length; i++) {
                new File(dirFile, children[i]).delete();
            }
        }
        dirFile.delete();
    }

    /**
     * 将图片保存为文件
     */
    public static String saveImageToFile(Context context, Bitmap bitmap) {
        String path = null;

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos = null;
        // 如果宽和高不相等,先把他裁成正方形,再压缩
        try {
            // 判断宽和高,哪一个短就裁哪一个
            int size;
            if (bitmap.getWidth() > bitmap.getHeight()) {//可见是横版
                size = bitmap.getHeight();
            } else {//可见是竖版
                size = bitmap.getWidth();
            }
            // Center-crops to a square: 800x600 gives size 600 and a left offset of 100. For an
            // already square bitmap, createBitmap returns the same object, which stays the
            // caller's and is not recycled below.
            Bitmap source = bitmap;
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size)/2, (bitmap.getHeight() - size) / 2, size, size);
            // getOutFile returns null when external storage is removed or the picture folder
            // cannot be made.
            File file = getOutFile(context);
            if (file == null) {
                Toast.makeText(context,"文件创建失败,请检查SD卡读写权限", Toast.LENGTH_SHORT).show();
                return null;
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            baos = new ByteArrayOutputStream();
            /** 压缩质量 **/
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // The JPEG is compressed fully into memory first, and then its bytes are written to
            // the file in one call.
            byte[] buffer = baos.toByteArray();
            /** 写入到bos中 */
            bos.write(buffer);
            // 回收位图
            if(bitmap != source && !bitmap.isRecycled()){
                bitmap.recycle();
            }

            // path stays null if an IOException occurs, so callers get null for any failure as
            // well as for a missing output file.
            path = file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("fileinput", "保存文件失败", e);
            Toast.makeText(context,"文件创建失败", Toast.LENGTH_SHORT).show();
        }finally {
            // bos is closed before fos so that its buffered bytes are flushed into the still-open
            // file stream; closing fos afterwards does nothing more.
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * 得到一个 输出的全路径
     */
    public static File getOutFile(Context context) {
        File retFile = null;
        String SDState = Environment.getExternalStorageState();
        // Only the removed state is rejected; any other state goes on to the mkdirs attempt.
        if (Environment.MEDIA_REMOVED.equals(SDState)) {
            Toast.makeText(context,"oh,no, SD卡不存在", Toast.LENGTH_SHORT).show();
        } else {
            /**
             * 图片存储目录
             */
            File mediaStorageDir = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "coolstar");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.i("coolstar", "创建图片存储路径目录失败");
                    Log.i("coolstar", "mediaStorageDir : " + mediaStorageDir.getPath());
                    return null;
                }
            }
            // Builds the File from the folder and the time-stamped name chosen by getFilePath.
            retFile = new File(getFilePath(mediaStorageDir));
        }
        return retFile;
    }

    /**
     * 通过文件夹名打算得到文件路径
     */
    private static String getFilePath(File mediaStorageDir) {
        long timeStamp = System.currentTimeMillis();
        /**
         * File.separator是分隔符，在windows下是\，linux\mac下是/。
         */
        String filepath = mediaStorageDir.getPath() + File.separator;
        // The name is IMG_ plus the current milliseconds, so two saves in the same millisecond get
        // the same path.
        String filename = filepath + "IMG_" + timeStamp + ".jpg";
        Log.e("filepath",filename);
        return filename;
    }

    /**
     * 计算图片的缩放值
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        /*
         * Raw height and width of image
         */
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Scales only when both dimensions exceed the request, and otherwise returns 1. For
        // example, 4000x3000 requested at 800x600 gives ratios 5 and 5, so 5. A height of 1000 for
        // 300 and a width of 500 for 400 give 3 and 1, so 3.
        if (height > reqHeight && width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width
                    / (float) reqWidth);

            // Choose the largest ratio as inSampleSize value
            inSampleSize = Math.max(heightRatio, widthRatio);
        }

        return inSampleSize;
    }

}
