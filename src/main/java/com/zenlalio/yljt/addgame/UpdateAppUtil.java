/*
 * Checks the server for a newer build of this app, shows an optional or forced update dialog,
 * downloads the APK with the system DownloadManager into the public Downloads folder and hands it
 * to the package installer. dispose sends the version request whose callback calls
 * showUpdateDialog; the dialog buttons call downloadApk off the main thread, which either reuses a
 * tracked download or calls startDownload. startDownload stores the download id in preferences
 * under the file name and registers a completion receiver, and checkDownloadStatus unregisters it
 * on success and calls installApk, which installs only an APK with this app's package name and
 * signatures.
 */
package com.zenlalio.yljt.addgame;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.Version_appBean;
import com.zenlalio.game.R;
import com.zenlalio.yljt.ara40lhg.log.LogUtil;

import java.io.File;
import java.util.Arrays;

public class UpdateAppUtil {

    /**
     * Package-visible so VersionCheckCallback can log under the same tag.
     */
    String TAG = "UpdataAppUtil";
    private DownloadManager downloadManager;
    private View dialogView;
    private View completeDialogView;
    /**
     * Package-visible so VersionCheckCallback can read preferences and the installed version
     * through it.
     */
    Context context;

    /**
     * The start-up update check: the server's answer goes to VersionCheckCallback, which offers a
     * newer version (toggle "2" forces it).
     */
    public void dispose() {
        // The request carries the installed version code and name, both channel values, the
        // constant 64 and a device identifier; enqueue runs it asynchronously and returns at once.
        RetrofitClient.getServiceApi().getServerAppVersionCode(1, context.getPackageName(),
                String.valueOf(ApkInfo.getMainChannel(context)), String.valueOf(ApkInfo.getSubChannel(context)),
                String.valueOf(ApkInfo.getPackageVersionCode(context, context.getPackageName())),
                ApkInfo.getApkVersionName(context), String.valueOf(64), DeviceInfo.getImeiAuto(context))
                .enqueue(new VersionCheckCallback(this));
    }

    /**
     * For a forced update the back key casts this context to MainActivity, so only a MainActivity
     * context works in that case.
     */
    public UpdateAppUtil(Context context) {
        this.context = context;
    }


    public void showUpdateDialog(Version_appBean bean) {
        // Toggle "1" shows the dismissable dialog and "2" the forced one; any other value shows
        // nothing.
        if (TextUtils.equals("1", bean.getToggle())) {
            showDownloadDialog(bean);
        } else if (TextUtils.equals("2", bean.getToggle())) {
            completeDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_comple_updata_view, null);
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            Window window = dialog.getWindow();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            if (completeDialogView != null) {
                window.setContentView(completeDialogView);
            }
            TextView tvComple_upData = window.findViewById(ResourceUtil2.getIdId("tv_comple_upData", context));
            tvComple_upData.setOnClickListener(new View.OnClickListener() {

                String unusedValue;

                @Override
                public void onClick(View v) {
                    // downloadApk does file and DownloadManager work, so it runs on the I/O pool;
                    // the forced dialog stays open meanwhile.
                    ThreadPools.executeIo(new Runnable() {
                        @Override
                        public void run() {
                            context.getPackageManager();
                            downloadApk(bean.getApp_url());
                        }
                    });
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Repeat count 0 limits this to the first key-down of a press; back closes
                    // both the dialog and the host activity, and returning false leaves the event
                    // unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        dialog.dismiss();
                        ((MainActivity) context).finish();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 下载dialog
     *
     * @param bean
     */
    public void showDownloadDialog(Version_appBean bean) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_updata_view, null);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.dialog_bg_color);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        if (dialogView != null) {
            window.setContentView(dialogView);
        }

        TextView tvFindNewsVirsionDesc = window.findViewById(R.id.tv_find_newVersion_desc1);
        String desc_str = bean.getApp_desc();
        // '#' in the server text marks line breaks, e.g. "Faster#Fixes" shows as two lines.
        if (desc_str.contains("#")) {
            desc_str = desc_str.replaceAll("#", "\n");
        }
        tvFindNewsVirsionDesc.setText(desc_str);

        TextView tvNextUpData = (TextView) window.findViewById(R.id.tv_findNewsVirsion_nextUpdata);
        tvNextUpData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here records nothing, so a later check can offer the same update
                // again.
                dialog.dismiss();
            }
        });
        TextView tvUpData = (TextView) window.findViewById(R.id.tv_findNewsVirsion_upData);
        final AlertDialog finalDialog = dialog;
        tvUpData.setOnClickListener(new View.OnClickListener() {
            String unusedValue;

            @Override
            public void onClick(View v) {
                //下载
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        context.getPackageManager().getInstalledPackages(0);
                        // The dialog closes only after downloadApk returns, which may include
                        // enqueueing the download.
                        downloadApk(bean.getApp_url());
                        finalDialog.dismiss();
                    }
                }).start();
            }
        });
    }

    /**
     * Reuses an earlier download of the same file name when its id is stored and DownloadManager
     * still has that download and it has not failed; otherwise deletes any stale file and enqueues
     * a new download.
     */
    private void downloadApk(String serverUrl) {
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        Uri uri = Uri.parse(serverUrl);
        // The name is the last segment of the URL path, e.g. path "/files/app_v2.apk" gives
        // "app_v2.apk" with any query left out; an empty path falls back to the raw URL's text
        // after its last slash.
        String fileName = uri.getPath();
        Log.d(TAG, "downLoadApk: " + fileName);
        if (TextUtils.isEmpty(fileName)) {
            fileName = serverUrl.substring(serverUrl.lastIndexOf("/") + 1);
        } else {
            int index = fileName.lastIndexOf("/");
            if (index != -1) {
                fileName = fileName.substring(index + 1);
            }
        }
        if (fileName.length() > 50) {
            fileName = fileName.substring(0, 51);
        }
        File file = new File(filePath + "/" + fileName);
        if (file.exists() && file.isFile()) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // startDownload stores the id under this same file name; 0 is treated as no stored id.
            Long downloadId = PrefsUtil.getLong2(context, fileName);
            Log.d(TAG, downloadId + "");
            // -1 means no stored id or no matching row; any other non-failed status (pending,
            // paused, running or successful) goes to checkDownloadStatus, which reacts to running
            // and successful only.
            int status = downloadId != 0 ? queryDownloadStatus(downloadId) : -1;
            if (status != -1 && status != DownloadManager.STATUS_FAILED) {
                checkDownloadStatus(downloadId, downloadManager, fileName);
            } else {
                // The old record and file are removed before enqueueing again so the new download
                // writes to the same name that installApk later opens.
                if (downloadId != 0) {
                    downloadManager.remove(downloadId);
                }
                file.delete();
                startDownload(serverUrl, fileName);
            }
        } else {
            startDownload(serverUrl, fileName);
        }

    }

    /**
     * Returns the status column of the first row, or -1 when the cursor is null or empty; the
     * finally block closes the cursor on both returns.
     */
    private int queryDownloadStatus(long downloadId) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    private void startDownload(String serverUrl, String fileName) {

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(serverUrl));
        LogUtil.debug(TAG + "appurl = ", serverUrl);
        // Either Wi-Fi or mobile data may carry the download, and its notification stays after
        // completion.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        request.setTitle("超级双开助手");
        request.setDescription("正在下载，请耐心等待...");
        request.setMimeType("application/vnd.android.package-archive");
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Makes sure the public Downloads folder exists before it is set as the destination.
        file.mkdir();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        //这个long id：就是我们下载的那个任务的id，根据这个id，我们才能找到任务，才能去查看任务,也能去删除任务
        long id = downloadManager.enqueue(request);
        // Stored under the file name so a later downloadApk call for the same URL can find and
        // reuse this download.
        PrefsUtil.putLong(context, fileName, id);
        ToastUtils.showToast(context, "开始下载：" + "超级双开助手");
        final long downloadId = id;
        registerDownloadReceiver(downloadId, fileName);
    }

    private BroadcastReceiver downloadReceiver;
    /**
     * Each call replaces downloadReceiver, so only the most recently registered receiver can be
     * unregistered later; the preference flag marks that one is registered.
     */
    private void registerDownloadReceiver(long downloadId, String fileName) {
        //系统判断是不是下载完成了广播
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The completion broadcast arrives for every download on the device, so only the
                // id captured at registration triggers the check.
                long refrenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (refrenceId == downloadId) {
                    checkDownloadStatus(downloadId, downloadManager, fileName);
                }
            }
        };
        context.registerReceiver(downloadReceiver, intentFilter);
        PrefsUtil.putBoolean(context, "SPKEY_ISREGISTERRECEIVER", true);
    }

    /**
     * Acts on the first row only: running shows a wait message, successful unregisters the
     * receiver and installs, failed shows a retry message, and pending or paused do nothing.
     */
    private void checkDownloadStatus(long downloadId, DownloadManager downloadManager, String fileName) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            switch (status) {
                case DownloadManager.STATUS_RUNNING:
                    //正在下载
                    ToastUtils.showToast(context, "任务正在下载，请等待");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    ToastUtils.showToast(context, "超级双开助手下载完成");
                    // Both the flag and the field are cleared after unregistering, so a second
                    // successful check does not try to unregister again.
                    boolean is_registerReceiver = PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISREGISTERRECEIVER");
                    if (is_registerReceiver) {
                        if (downloadReceiver != null) {
                            context.unregisterReceiver(downloadReceiver);
                            downloadReceiver = null;
                        }
                        PrefsUtil.putBoolean(context, "SPKEY_ISREGISTERRECEIVER", false);
                    }
                    installApk(fileName);
                    break;
                case DownloadManager.STATUS_FAILED:
                    ToastUtils.showToast(context, "下载失败，请重试!");
                    break;
            }
        }
        cursor.close();

    }


    private void installApk(String fileName) {
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        File file = new File(filePath + "/" + fileName);
        //安装apk
        Log.d(TAG, "file = " + file.getAbsolutePath());
        // A file that fails the signature check is deleted and reported as a failed download
        // instead of being installed.
        if (!isSignedAsThisApp(file)) {
            file.delete();
            ToastUtils.showToast(context, "下载失败，请重试!");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 对目标应用临时授权该Uri所代表的文件
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = getApkUri(context, file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // A failure to start the installer, such as no handler for the intent, is only logged.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
    }


    /**
     * True only when the archive parses with signatures, declares this app's package name, and its
     * signature array equals the installed app's element by element.
     */
    private boolean isSignedAsThisApp(File apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Uri getApkUri(Context context, File apkFile) {
        // The authority is the package name plus ".fileProvider" and has to match a FileProvider
        // declared for this app or getUriForFile throws.
        Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
        return apkUri;
    }

    //打开应用商店
    public void openMarket(String appId, String packagePath) {
        try {
            // A null or empty appId returns without doing anything; a non-empty packagePath limits
            // the intent to that store app, and any exception, such as no store installed, is
            // swallowed.
            if (TextUtils.isEmpty(appId)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + appId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(packagePath)) {
                intent.setPackage(packagePath);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
