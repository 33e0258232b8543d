package com.zenlalio.yljt.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class ApkDownloadCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = "ApkDownloadCompleteRec";

    /**
     * Looks up the finished download by id; if the row is gone the cursor is empty and nothing is
     * shown.
     */
    private static void checkDownloadStatus(Context context, long id) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = dm.query(query);
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            // Defaults to the success message; a resource id of 0 means the string is not in this
            // package and no toast is shown.
            int msgRes = context.getResources().getIdentifier("complete_update",
                    "string", context.getPackageName());
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    // 安装APK
                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // Install is attempted only when the local URI is present; any failure while
                    // starting the install is logged and the success toast still shows.
                    if (uriString != null && uriString.length() > 0) {
                        try {
                            Log.d(TAG, "uriString = " + uriString);
                            String apkPath = Uri.parse(uriString).getPath();
                            Log.d(TAG, "apkPath2 = " + apkPath);
                            ApkUpdateUtils.startInstall(context, new File(apkPath));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Every status other than successful, including pending or paused, is reported as
                // a failed download.
                default:
                    msgRes = context.getResources().getIdentifier("ds_error_dload_failed",
                            "string", context.getPackageName());
                    break;
            }
            if (msgRes != 0) {

                Toast.makeText(context, msgRes, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        Log.d(TAG, "action = " + action);
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // Only the download whose id matches the one saved in DownloadPrefs is handled;
            // broadcasts for other downloads are ignored. Both default to -1, so an intent without
            // the extra matches when no id was saved.
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            long id = DownloadPrefs.getInstance(context)
                    .getLong("downloadId", Long.valueOf(-1));
            Log.d(TAG, "downloadApkId = " + downloadApkId + ", id = " + id);
            if (downloadApkId == id) {
                checkDownloadStatus(context, downloadApkId);
            }
        } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
        }
    }

}
