/*
 * Both the constructor and cancelTask have empty bodies, so creating an instance or cancelling has
 * no effect.
 */
package com.pelvelio.coolstart.util;

import android.content.Context;

/**
 * 列表头像的异步下载器。列表退出时调用 cancelTask() 取消尚未完成的下载；
 * 现在的列表都由图片加载器显示头像，不经它启动下载，所以没有要取消的任务。
 */
public class ImageDownLoader {

    public ImageDownLoader(Context context) {
    }

    /**
     * 取消所有正在下载或等待下载的任务
     */
    public void cancelTask() {
    }
}
