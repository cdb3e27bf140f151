/*
 * Reacts to a download-finished broadcast by launching the package installer for the downloaded
 * file. It does so only when the broadcast's download id equals the id stored under key coolstar
 * in the downloadCoolstar preferences.
 */
package com.pelvelio.coolstart.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * 下载更新包广播接收器
 */
public class DownLoadBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        SharedPreferences prefs = context.getSharedPreferences("downloadCoolstar", Context.MODE_PRIVATE);
        // The defaults differ (-1 for the extra, 0 for the preference), so a missing extra never
        // matches a missing stored id.
        long refernece = prefs.getLong("coolstar", 0);
        if (refernece == myDwonloadID) {
            String serviceString = Context.DOWNLOAD_SERVICE;
            DownloadManager dManager = (DownloadManager) context.getSystemService
                    (serviceString);
            Intent install = new Intent(Intent.ACTION_VIEW);
            Uri downloadFileUri = dManager.getUriForDownloadedFile(myDwonloadID);
            install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
            // NEW_TASK is required to start an activity from a receiver's context, and the read
            // grant lets the installer open the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }

}
