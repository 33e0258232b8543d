package com.zenlalio.yljt.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

/**
 * A thin wrapper of the system DownloadManager: queue a url into the public Downloads folder and
 * read a download's status.
 */
public class DownloadHelper {

    private static DownloadHelper instance;
    private final DownloadManager manager;

    private DownloadHelper(Context context) {
        manager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static synchronized DownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadHelper(context);
        }
        return instance;
    }

    public DownloadManager getManager() {
        return manager;
    }

    /** Queues the url, named after its last path segment; returns the download id. */
    public long enqueue(String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        return manager.enqueue(request);
    }

    /** The DownloadManager status of the download, or -1 when it is unknown. */
    public int getStatus(long downloadId) {
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : -1;
        } finally {
            cursor.close();
        }
    }
}
