package com.velnovex.nts.downloader.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Hands downloads to the system DownloadManager.
 */
public class downloaderFile {

    /**
     * Enqueues link for download into the file at path, with its notification shown or hidden,
     * and returns the DownloadManager id.
     */
    public static long notificationDownloader(Context context, String link, String path, boolean showNotification) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
        request.setDestinationUri(Uri.fromFile(new File(path)));
        request.setNotificationVisibility(showNotification
                ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_HIDDEN);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
