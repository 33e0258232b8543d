/*
 * Drives an in-app APK update. It enqueues a download through DownloadHelper and remembers the
 * download id in DownloadPrefs. On a later call it checks that download's status, file hash and
 * package version, then either launches the system installer or downloads again. downloadOrInstall
 * is the entry point, and startDownload, getDownloadedUri, getArchiveInfo, isNewerVersion and
 * startInstall are the steps it chains. Two dialog builders inflate the "dialog_update_eg" layout
 * by resource name, fill it from a Bundle, and route its buttons to a
 * NoticeDialogUtil.ButtonListener. getApkSignatureMd5 stands alone and hashes an archive's first
 * signing certificate.
 */
package com.zenlalio.yljt.download;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlalio.yljt.GameUtilExt;
import com.zenlalio.yljt.addgame.ResourceUtil2;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @des 更新工具类
 */
public class ApkUpdateUtils {

    public static final String TAG = "ApkUpdateUtils";

    /**
     * Preference key for the id of the last download enqueued by startDownload. downloadOrInstall
     * reads it, and -1 means no download has been recorded.
     */
    private static final String DOWNLOAD_ID_KEY = "downloadId";

    /**
     * Installs the previously downloaded APK when it passes every check, and otherwise enqueues
     * url again. The stored download must have STATUS_SUCCESSFUL and a row in DownloadManager. The
     * value GameUtilExt.computeFileMd5 returns for the file must equal the string saved under
     * "MD5". The archive must be this same package with a higher versionCode. A failed hash or
     * version check removes the old DownloadManager entry before startDownload runs.
     */
    public static void downloadOrInstall(Context context, String url) {

        Log.d(TAG, "download");

        int stringId = context.getResources().getIdentifier("file_error",
                "string", context.getPackageName());
        String error_message = (String) context.getResources().getText(
                stringId);
        long downloadId = DownloadPrefs.getInstance(context).getLong(
                DOWNLOAD_ID_KEY, -1L);
        Log.d(TAG, "downloadId = " + downloadId);
        // Read under key "MD5", with the literal "MD5" as the fallback. Nothing in this class
        // writes that key.
        String downloadMd5 = DownloadPrefs.getInstance(context).getString(
                "MD5", "MD5");
        if (downloadId != -1L) {
            DownloadHelper downloadHelper = DownloadHelper
                    .getInstance(context);

            int downloadStatus = downloadHelper.getStatus(downloadId);
            Log.d(TAG, "status = " + downloadStatus);
            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                Uri uri = getDownloadedUri(context, downloadId);
                if (uri != null) {
                    // Despite its name, path holds the value computed from the file contents, not
                    // a file path. A null result is handled like a mismatch.
                    String path = GameUtilExt.getIntance()
                            .computeFileMd5(uri.getPath());
                    Log.d(TAG, "path = " + path);
                    if (path != null) {
                        if (path.equals(downloadMd5)) {
                            String apkPath = uri.getPath();
                            Log.d(TAG, "apkPath = " + apkPath);
                            PackageInfo pInfo = getArchiveInfo(context, apkPath);
                            // isNewerVersion also returns false for a null PackageInfo, so an
                            // archive the PackageManager cannot parse is downloaded again instead
                            // of installed.
                            if (isNewerVersion(pInfo, context)) {
                                startInstall(context, new File(apkPath));
                            } else {
                                // Removing the stale entry also lets DownloadManager delete its
                                // file. startDownload then overwrites the stored id with the new
                                // one.
                                downloadHelper.getManager().remove(downloadId);
                                startDownload(context, url);
                            }
                        } else {
                            downloadHelper.getManager().remove(downloadId);
                            startDownload(context, url);
                        }
                    } else {
                        downloadHelper.getManager().remove(downloadId);
                        startDownload(context, url);
                    }
                } else {
                    // No row matched the stored id. The old id is simply replaced by the new
                    // download's id.
                    startDownload(context, url);
                }
            } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                startDownload(context, url);
            } else {
                // Pending, running and paused downloads also reach this branch, so a call made
                // while a download is in progress enqueues a second one.
                Log.d(TAG, "else status = " + downloadStatus);
                startDownload(context, url);
            }
        } else {
            startDownload(context, url);
        }
    }

    /**
     * Enqueues url through DownloadHelper and saves the returned id under DOWNLOAD_ID_KEY,
     * replacing any earlier id. The next downloadOrInstall call inspects this id.
     */
    public static void startDownload(Context context, String url) {

        DownloadHelper downloadHelper = DownloadHelper.getInstance(context);

        long downloadId = downloadHelper.enqueue(url);
        DownloadPrefs.getInstance(context).putLong2(DOWNLOAD_ID_KEY,
                downloadId);
    }

    /**
     * Opens the system package installer for file through an ACTION_VIEW intent. It does nothing
     * when context or file is null or the file does not exist. A failure to start the activity is
     * logged, not thrown.
     */
    public static void startInstall(Context context, File file) {

        Log.d(TAG, "startInstall ");
        if (context == null || file == null || !file.exists()) {
            return;
        }
        Log.d(TAG, "file = " + file.getAbsolutePath());

        Intent install = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) { // 注意7.0以上处理
            // setFlags replaces the whole flag set, so it has to run before addFlags. Swapping the
            // two lines would drop FLAG_ACTIVITY_NEW_TASK.
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK lets the installer start from a context that is not an Activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName()
                    + ".fileProvider", file);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        try {
            context.startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
    }

    /**
     * Queries DownloadManager for downloadId and returns the first matching row's COLUMN_LOCAL_URI
     * parsed as a Uri. It returns null when no row matches.
     */
    public static Uri getDownloadedUri(Context context, Long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            String uriString = cursor.getString(cursor
                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            return Uri.parse(uriString);
        }
        return null;
    }

    /**
     * Parses the archive at apkPath and returns the PackageManager's PackageInfo as is. That
     * result is null when the file is not a readable package.
     */
    private static PackageInfo getArchiveInfo(Context context, String apkPath) {
        PackageInfo pInfo = context.getPackageManager().getPackageArchiveInfo(
                apkPath, PackageManager.GET_ACTIVITIES);
        if (pInfo != null) {
            return pInfo;
        }
        return null;
    }

    /**
     * True only when the archive has this app's package name and a strictly higher versionCode
     * than the installed copy. For example, 450 against an installed 449 is newer, while equal
     * codes or a different package return false.
     */
    private static boolean isNewerVersion(PackageInfo pInfo, Context context) {
        if (pInfo == null) {
            return false;
        }
        String localPackageName = context.getPackageName();
        if (pInfo.packageName.equals(localPackageName)) {
            try {
                PackageInfo localPInfo = context.getPackageManager()
                        .getPackageInfo(localPackageName, 0);
                if (pInfo.versionCode > localPInfo.versionCode) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the first signature in the archive at path.
     * The initial empty string is returned when the MD5 algorithm is unavailable.
     */
    public static String getApkSignatureMd5(Context context, String path) {
        String sig = "";
        PackageInfo pinfo = context.getPackageManager()
                .getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);

        try {
            Signature signature = pinfo.signatures[0];
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(signature.toByteArray());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair.
                // For example, byte 0x0A becomes 0x10A, then "10a", then "0a".
                hexString.append(Integer.toString(
                        (digest[i] & 0xFF) + 0x100, 16).substring(1));
            }
            sig = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sig;
    }

    /**
     * Builds, but does not show, the optional update dialog from the bundle keys "size",
     * "showDialog", "content" and "verName". context must be an Activity, because it is cast to
     * check isFinishing. Null is returned for a null context, a missing layout or a finishing
     * activity.
     */
    public static Dialog createUpdateDialog(final Context context,
                                            final Bundle bundle, final NoticeDialogUtil.ButtonListener listener) {
        if (context == null) {
            Log.d(TAG, "getNoticeDialog context is null");
            return null;
        }
        float size = 0f;
        View viewLayout = ResourceUtil2.inflateView(context, "dialog_update_eg");
        if (viewLayout == null) {
            return null;
        }
        int style = ResourceUtil2.getStyleId(context, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(context, style);

        if (((Activity) context).isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }
        // Bundle.getFloat returns 0 for a missing key, which leaves the size suffix off the
        // subtitle.
        size = bundle.getFloat("size");
        String showDialog = (String) bundle.get("showDialog");
        String content = (String) bundle.get("content");
        // time picks the button layout below and the suffix of the no-Wi-Fi string name.
        // showDialog "3" sets time to 1 and selects "new_no_wifi_version_update1". Any other value
        // keeps 0 and selects "new_no_wifi_version_update0".
        int time = 0;
        if (TextUtils.equals(showDialog, "2")) {

        } else if(TextUtils.equals(showDialog, "3")){
            time = 1;
        }
        final String verName = (String) bundle.get("verName");

        int id = ResourceUtil2.getId(context, "tv_subtitle");
        if (id != 0) {
            TextView textView = (TextView) viewLayout.findViewById(id);
            StringBuilder sb = new StringBuilder();
            sb.append("V");
            sb.append(verName);
            // size is treated as a byte count. For example, 5242880 / 1048576 = 5.0, so the
            // subtitle reads "V" + verName + "(5.0MB)". Any value under 102.4 is shown as 0.1.
            if(size > 0){
                if (size < 102.4f) {
                    size = 0.1f;
                } else {
                    size = size/(1024*1024);
                }
                sb.append("(");
                sb.append(String.format("%.1f", size));
                sb.append("MB)");
            }
            textView.setText(sb.toString());
        }

        int idContent = ResourceUtil2.getId(context, "tv_content");
        if (idContent != 0) {
            TextView textView = (TextView) viewLayout
                    .findViewById(idContent);
            // Blank or missing notes fall back to a string resource chosen by whether Wi-Fi is
            // connected. Supplied notes use "#" as the line break.
            if (content == null || "".equals(content.trim())) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = manager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo.isConnected()) {
                    int nameId = context.getResources().getIdentifier(
                            "new_version_update", "string",
                            context.getPackageName());
                    if (nameId != 0) {
                        textView.setText(nameId);
                    }
                } else {
                    int nameId = context.getResources().getIdentifier(
                            "new_no_wifi_version_update" + time, "string",
                            context.getPackageName());
                    if (nameId != 0) {
                        textView.setText(nameId);
                    }
                }
            } else {
                content = content.replaceAll("#", "\n");
                textView.setText(content);
            }
        }

        // With time 1 the left button is hidden, so only the right button's onRightClick remains.
        if (time == 1) {
            int noID = ResourceUtil2.getId(context, "tv_left");
            if (noID != 0) {
                View cancelButton = viewLayout.findViewById(noID);
                cancelButton.setVisibility(View.GONE);
            }
        }
        // With time 0 the never-remind row and the left button are both shown.
        if (time == 0) {
            int isCheckedId = ResourceUtil2.getId(context,
                    "ll_check_box_never_remind");
            if (isCheckedId != 0) {
                final View llCheckUpdate = viewLayout
                        .findViewById(isCheckedId);
                int checkBoxId = ResourceUtil2.getId(context,
                        "check_box_never_remind");
                if (checkBoxId != 0) {
                    final CheckBox checkUpdate = (CheckBox) viewLayout
                            .findViewById(checkBoxId);
                    if (llCheckUpdate != null && checkUpdate != null) {
                        llCheckUpdate.setVisibility(View.VISIBLE);
                        // The whole row toggles the box, so taps beside the CheckBox itself count
                        // too.
                        llCheckUpdate
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        checkUpdate.setChecked(!checkUpdate
                                                .isChecked());
                                    }
                                });
                        // When the box is ticked, verName is stored under "isCheckVn" however the
                        // dialog is dismissed.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (checkUpdate.isChecked()) {
                                    Log.d(TAG, "verName = " + verName);
                                    DownloadPrefs.getInstance(context)
                                            .putString2("isCheckVn", verName);
                                }
                            }
                        });
                    }
                }
            }

            int noID = ResourceUtil2.getId(context, "tv_left");
            if (noID != 0) {
                View noButton = viewLayout.findViewById(noID);
                if (noButton != null) {
                    noButton.setVisibility(View.VISIBLE);
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onLeftClick(dialog);
                        }
                    });
                }
            }
        }
        int changeButtonID = ResourceUtil2.getId(context, "tv_right");
        if (changeButtonID != 0) {
            View changeButton = viewLayout.findViewById(changeButtonID);
            if (changeButton != null) {
                changeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRightClick(dialog);
                    }
                });
            }
        }

        dialog.setContentView(viewLayout);
        // The dialog is not cancelable, so the back key and outside taps do not close it. Closing
        // is left to the listener callbacks, which receive the dialog.
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(context.getResources()
                .getIdentifier("dialog_bg_color", "color", context.getPackageName()));
        Window window = dialog.getWindow();
        // Sets full width, content height and centred gravity. The attributes take effect only
        // once they are written back with setAttributes.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;// 对齐方式
        window.setAttributes(lp);

        return dialog;
    }

    /**
     * Built the same way as createUpdateDialog but with no "showDialog" key. The never-remind row
     * is always hidden and no dismiss listener is set. The left button is always shown, and the
     * no-Wi-Fi text always uses the 0 suffix. The same Activity, null and finishing rules apply.
     */
    public static Dialog createForcedUpdateDialog(final Context context,
                                                  Bundle bundle, final NoticeDialogUtil.ButtonListener listener) {

        if (context == null) {
            Log.d(TAG, "getNoticeDialog context is null");
            return null;
        }
        float size = 0f;
        View viewLayout = ResourceUtil2.inflateView(context, "dialog_update_eg");
        if (viewLayout == null) {
            return null;
        }
        int style = ResourceUtil2.getStyleId(context, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(context, style);

        if (((Activity) context).isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }
        size = bundle.getFloat("size");

        String content = (String) bundle.get("content");
        final String verName = (String) bundle.get("verName");

        int id = ResourceUtil2.getId(context, "tv_subtitle");
        if (id != 0) {
            TextView textView = (TextView) viewLayout.findViewById(id);
            StringBuilder sb = new StringBuilder();
            sb.append("V");
            sb.append(verName);
            // Same size rule as createUpdateDialog: a byte count shown in MB with one decimal, and
            // values under 102.4 shown as 0.1.
            if(size > 0){
                if (size < 102.4f) {
                    size = 0.1f;
                } else {
                    size = size/(1024*1024);
                }
                sb.append("(");
                sb.append(String.format("%.1f", size));
                sb.append("MB)");
            }
            textView.setText(sb.toString());
        }

        int idContent = ResourceUtil2.getId(context, "tv_content");
        if (idContent != 0) {
            TextView textView = (TextView) viewLayout
                    .findViewById(idContent);
            if (content == null || "".equals(content.trim())) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = manager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo.isConnected()) {
                    int nameId = context.getResources().getIdentifier(
                            "new_version_update", "string",
                            context.getPackageName());
                    if (nameId != 0) {
                        textView.setText(nameId);
                    }
                } else {
                    int nameId = context.getResources().getIdentifier(
                            "new_no_wifi_version_update" + 0, "string",
                            context.getPackageName());
                    if (nameId != 0) {
                        textView.setText(nameId);
                    }
                }
            } else {
                content = content.replaceAll("#", "\n");
                textView.setText(content);
            }
        }

        int isCheckedId = ResourceUtil2.getId(context,
                "ll_check_box_never_remind");
        if (isCheckedId != 0) {
            View llCheckUpdate = viewLayout
                    .findViewById(isCheckedId);
            // Because this row is hidden, this dialog never stores anything under "isCheckVn".
            llCheckUpdate.setVisibility(View.GONE);
        }

        int noID = ResourceUtil2.getId(context, "tv_left");
        if (noID != 0) {
            View noButton = viewLayout.findViewById(noID);
            if (noButton != null) {
                noButton.setVisibility(View.VISIBLE);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onLeftClick(dialog);
                    }
                });
            }
        }
        int changeButtonID = ResourceUtil2.getId(context, "tv_right");
        if (changeButtonID != 0) {
            View changeButton = viewLayout.findViewById(changeButtonID);
            if (changeButton != null) {
                changeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRightClick(dialog);
                    }
                });
            }
        }

        dialog.setContentView(viewLayout);
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(context.getResources()
                .getIdentifier("dialog_bg_color", "color",
                        context.getPackageName()));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;// 对齐方式
        window.setAttributes(lp);
        return dialog;
    }
}
