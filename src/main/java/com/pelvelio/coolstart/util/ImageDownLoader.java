package com.pelvelio.coolstart.util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashSet;
import java.util.Set;

/**
 * 列表头像的异步下载器。记下自己启动的下载任务，列表退出时由 cancelTask() 取消尚未完成的任务。
 */
public class ImageDownLoader {

    private Context context;
    /** 正在进行的下载任务 */
    private Set<AsyncTask<?, ?, ?>> taskCollection = new HashSet<AsyncTask<?, ?, ?>>();

    public ImageDownLoader(Context context) {
        this.context = context;
    }

    /**
     * 取消所有正在下载或等待下载的任务
     */
    public void cancelTask() {
        for (AsyncTask<?, ?, ?> task : taskCollection) {
            task.cancel(false);
        }
        taskCollection.clear();
    }
}
