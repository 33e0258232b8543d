/*
 * Decides whether the device and the current process are 64-bit and, when an installed app fails
 * Arm64Utils.isArmMatch, looks up a newer build of that app in an ABI config and offers to
 * download and reinstall it. The config is cached in the static abiConfig field. It is loaded
 * lazily from shared preferences as JSON, or stored by setAbiConfig. isAppAbi64Installed either
 * uses the cached config or pulls a new one from the server on an IO thread, then findPkg64Bean
 * picks the matching entry and showUpdateDialog asks the user. The dialog's button hands off to
 * downloadMultiApk, which reuses a verified local APK or downloads to a .tmp file, checks its MD5,
 * renames it and runs the install callback.
 */
package com.zenlalio.yljt.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.android.downloadmodule.Downloader;
import com.torsarix.nui.yhsuper.bean.AbiConfigBean;
import com.google.gson.Gson;
import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.game.VersionManager;
import com.zenlalio.game.R;
import com.zenlalio.yljt.addgame.Arm64Utils;
import com.zenlalio.yljt.addgame.DeviceInfo;
import com.zenlalio.yljt.addgame.Md5Util;
import com.zenlalio.yljt.addgame.SpManager;
import com.zenlalio.yljt.addgame.ThreadPools;
import com.zenlalio.yljt.addgame.ToastUtils;
import com.zenlalio.yljt.ara40lhg.config.FilePaths;
import com.zenlalio.yljt.widget.DownloadDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import com.zenlalio.yljt.ara40lhg.log.LogUtil;
import com.zenlalio.yljt.addgame.NetworkUtil;

public class AbiManager {

    private static final String TAG = "AbiManager";
    /**
     * Result cached by detectIs64BitProcess; it stays false until a check sets it, and also stays
     * false when the detection throws.
     */
    private static boolean is64BitProcess = false;
    /**
     * Set at the end of detectIs64BitProcess so later calls return the cached value; the early
     * return for a null SUPPORTED_64_BIT_ABIS leaves it unset, so that path runs again on every
     * call.
     */
    private static boolean abiChecked = false;
    /**
     * Process-wide cache of the ABI config; null until getAbiConfig parses stored JSON or
     * setAbiConfig stores a bean.
     */
    private static AbiConfigBean abiConfig ;

    /*检测是否64位手机*/
    public static boolean isIs64Phone(Context context) {
        // The property is non-empty when the device lists any 64-bit ABI; getSystemProperty
        // returns an empty string on any failure, so an error makes the phone count as not 64-bit.
        String abi64 = getSystemProperty("ro.product.cpu.abilist64");
        LogUtil.debug(TAG, "isIs64Phone: abi64 = " + abi64);
        boolean is64Phone = !TextUtils.isEmpty(abi64);
        LogUtil.debug(TAG, "isIs64Phone: " + is64Phone);
        return is64Phone;
    }

    /**
     * 判断进程是不是64位的
     */
    public static boolean checkIsAbi64() {
        LogUtil.debug(TAG, "checkIsAbi64: start ");
        boolean aBoolean = AbiManager.detectIs64BitProcess();
        LogUtil.debug(TAG, "checkIsAbi64: end = " + aBoolean);
        return aBoolean;
    }

    /**
     * 通过系统 api 来判断进程是否为 64 位
     *
     * @return 当前进程是否运行与 64 位
     */
    public static boolean detectIs64BitProcess() {
        // Only the first completed check does the detection work; later calls reuse the cached
        // answer.
        if (abiChecked) {
            LogUtil.debug(TAG, "is64BitProcess: " + is64BitProcess);
            return is64BitProcess;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0以上
            // A null list is treated as not 64-bit and returned without caching.
            if (Build.SUPPORTED_64_BIT_ABIS == null) {
                return false;
            }
            // 6.0以后
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // Process.is64Bit exists from API 23; either catch leaves is64BitProcess
                    // false, and that false is then cached below.
                    is64BitProcess = Process.is64Bit();
                    Log.d(TAG, "is64BitProcess: >= M " + is64BitProcess);
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else { // 5.0 - 5.1/6.0 以前

                try {

                    // Before API 23 the same answer comes from VMRuntime through reflection:
                    // getRuntime() yields the instance and is64Bit() is invoked on it, and any
                    // reflective failure leaves the result false.
                    Class<?> vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
                    Method getRuntime = vmRuntimeClass.getDeclaredMethod("getRuntime");
                    Object vmRuntime = getRuntime.invoke(null);

                    Method is64Bit = vmRuntimeClass.getDeclaredMethod("is64Bit");
                    is64BitProcess = (Boolean) is64Bit.invoke(vmRuntime);
                    Log.d(TAG, "is64BitProcess: < M " + is64BitProcess);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else { //5.0以下

            // Below API 21 there is no runtime query, so the process counts as 64-bit whenever the
            // device lists 64-bit ABIs; ab32 is only logged.
            String abi64 = getSystemProperty("ro.product.cpu.abilist64");
            String ab32 = getSystemProperty("ro.product.cpu.abilist32");
            LogUtil.debug(TAG, "is64BitProcess: " + abi64 + ", " + ab32);

            if (!TextUtils.isEmpty(abi64)) {
                is64BitProcess = true;
            }
        }

        LogUtil.debug(TAG, "is64BitProcess: is64BitForResult = " + is64BitProcess);
        // Caching here means the API or reflective lookup runs at most once per process on the
        // normal path.
        abiChecked = true;
        return is64BitProcess;
    }

    /**
     * Reads a system property by calling SystemProperties.get(key, default) through reflection,
     * with an empty string as the default. A reflective failure is logged and a null result is
     * mapped too, so both give an empty string and callers can test with TextUtils.isEmpty without
     * a null check.
     */
    public static String getSystemProperty(String key) {
        String string = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getString = clazz.getDeclaredMethod("get", new Class[]{String.class, String.class});
            getString.setAccessible(true);
            string = (String) getString.invoke(null, new Object[]{key, ""});
        } catch (Exception e) {
            Log.e(TAG, "getStringFromSystemProperties: " + e.getMessage());
        }
        return string != null ? string : "";
    }

    public static AbiConfigBean getAbiConfig(Context context) {

        // Stored JSON in the abi_config preferences is parsed only while the cache is empty; a
        // missing or unparsable entry leaves it null, so the next call tries again.
        if (abiConfig == null) {
            String json = SpManager.getString(context, "abi_config", "abi_config", null);
            if(!TextUtils.isEmpty(json)){

                try {
                    abiConfig = new Gson().fromJson(json, AbiConfigBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return abiConfig;

    }
    /**
     * Replaces the in-memory cache only; nothing is written to preferences here, so after a
     * restart getAbiConfig falls back to whatever is stored.
     */
    public static void setAbiConfig(AbiConfigBean bean) {
        AbiManager.abiConfig = bean;
        LogUtil.info(TAG,"setsAbiConfigBean: " + abiConfig);
    }

    /**
     * 展示更新弹窗
     */
    public static void showUpdateDialog(final Context context, final AbiConfigBean.DataBean.PkgBean bean) {
        Log.d(TAG, "showDialogForUpdateApp: "+bean);
        /*获取三方包的名称*/
        String gameName = ChannelInfo.getAppLabel(context, bean.getPkg());
        /*获取配置文件版本的 32 和 64 版本间*/
        String content = String.format(context.getString(R.string.multi_app_need_update), gameName, 32, 64);
        Log.d(TAG, "showDialogForUpdateApp: content = " + content);

        // The dialog shows only the right-hand reinstall button, so onLeftClick is empty; the
        // right button closes the dialog and starts downloadMultiApk, with installing the file as
        // the completion step.
        Dialog dialog = new NoticeDialogUtil.Builder()
                .setTitle(content)
                .setShowCheckBox(true)
                .setRightText(context.getString(R.string.reinstall))
                .setHideLeftButton(true)
                .setButtonListener(new NoticeDialogUtil.ButtonListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String apkDownloadPath = FilePaths.getApkDownloadPath(context, bean.getPkg());
                        // The parts are joined without a separator, so the download path must
                        // already end in one; for example a folder ".../apk/" and package
                        // com.example.game give ".../apk/com.example.game.apk".
                        final String path = apkDownloadPath + bean.getPkg() + ".apk";
                        final File file = new File(path);
                        downloadMultiApk(context, bean, file, new Runnable() {
                            @Override
                            public void run() {
                                ApkUpdateUtils.startInstall(context, file);
                            }
                        });
                    }
                }).show(context);
        // If show(context) returned a dialog that is not yet showing, it is made immune to outside
        // taps and shown here.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

    }

    /**
     * 下载 64位的三方。
     * @param context
     * @param bean 三个服务器配置文件声明信息。
     * @param file 三方安装文件。
     * @param runnable 安装的方法。
     */
    public static void downloadMultiApk(final Context context, final AbiConfigBean.DataBean.PkgBean bean, final File file, final Runnable runnable) {
        LogUtil.debug(TAG, "downloadMultiApk: " + bean);
        // 1.检查三方是否下载了
        // 2.检查三方是否符合条件（下载的版本）

        ThreadPools.executeComputation(new Runnable() {
            @Override
            public void run() {

                // 2.检查下载中的三方是否符合需要的版本，如果有下载， 在下载前检查一下。不符合就重新下载。
                boolean exists = file.exists();
                Log.d(TAG, "downloadMultiApk: exists = " + exists);
                // A file left from an earlier download is reused only if its version code is at
                // least bean.getVer() and its MD5 matches. For example, a file at version 10
                // against ver "12" is deleted and downloaded again. Version 12 with a matching MD5
                // skips the download, and the callback runs on this worker thread.
                if (exists) {
                    ToastUtils.show(context, context.getResources().getString(R.string.checking));

                    // 2.1 检查版本号是不是小于ABI-64 的版本号
                    int filePkgVersion = ChannelInfo.getApkVersionCodeByPath(context, file.getAbsolutePath());
                    // bean.getVer() must be a decimal integer string, or parseInt throws.
                    int multiAppVersion = Integer.parseInt(bean.getVer());

                    if(filePkgVersion  < multiAppVersion){

                        FileUtil.deleteRecursively(file);
                    } else {
                        // 2.2 检查三方包的md5 是不是和配置的md5 一致.
                        boolean apkIsOk = false;
                        try {
                            String hashFile = Md5Util.hashFile(file);
                            if (!hashFile.equalsIgnoreCase(bean.getMd5())) {
                                FileUtil.deleteRecursively(file);
                                Log.e(TAG, "downloadMultiApk: md5 different");
                            } else {
                                apkIsOk = true;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Covers hashing that threw: in that case the file was neither verified
                        // nor deleted above, so it is removed here to force a fresh download.
                        if (!apkIsOk && file.exists()) {
                            FileUtil.deleteRecursively(file);
                        }
                        Log.d(TAG, "downloadMultiApk: apkIsOk = " + apkIsOk);

                        if(apkIsOk && runnable != null) {
                            runnable.run();
                            return ;
                        }
                    }
                }
                // Reached when there was no file, it was too old, or its check failed; the
                // download is then started from the main thread.
                Log.d(TAG, "downloadMultiApk: mainThread ");
                // 3.开始下载app
                ThreadPools.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no network, only a toast is shown and the callback never runs.
                        if (!NetworkUtil.isNetworkConnected(context)) {
                            ToastUtils.show(context, R.string.arm_app_not_connect_network);
                            return ;
                        }
                        Log.d(TAG, "downloadMultiApk: startDownLoadFile");
                        // The download goes to the .tmp sibling, so a partial file never sits at
                        // the final path where the existence check above would find it next time.
                        Downloader.startDownload(context.getApplicationContext(), bean.getDown_url(), new File(file.getAbsolutePath()+".tmp"), new Downloader.DownloadListener() {

                            private DownloadDialog downloadDialog;

                            @Override
                            public void onStart() {
                                LogUtil.debug(TAG, "onStart: ");
                                downloadDialog = new DownloadDialog.Builder()
                                        .setMessage(context.getString(R.string.downloading_please_wait))
                                        .setProgress(100)
                                        .setMax(0)
                                        .setCancelable(false)
                                        .create(context);
                                downloadDialog.show();
                            }

                            @Override
                            public void onSuccess(String path) {
                                LogUtil.debug(TAG, "onSuccess: " + path);
                                final File file1 = new File(path);
                                // The dialog is closed and the MD5 check moved to a computation
                                // thread only when the reported file exists.
                                if (file1.exists()) {
                                    //  dismiss
                                    if (downloadDialog != null) {
                                        downloadDialog.dismiss();
                                    }
                                    ThreadPools.executeComputation(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A downloaded file whose MD5 differs from the config
                                            // is deleted and reported as a failed download.
                                            if (!isMd5Matched(file1, bean.getMd5())) {
                                                FileUtil.deleteRecursively(file1);
                                                Log.e(TAG, "onSuccess: md5 different");
                                                ToastUtils.show(context, R.string.ds_error_dload_failed);
                                                return;
                                            }
                                            ToastUtils.show(context, R.string.download_success);

                                            // The verified .tmp file is moved to the final name,
                                            // and the install callback runs only if the rename
                                            // succeeds.
                                            boolean renameTo = file1.renameTo(new File(file.getAbsolutePath()));
                                            LogUtil.debug(TAG, "onSuccess: renameTo = " + renameTo);
                                            if(renameTo && runnable != null)
                                            runnable.run();
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onProgress(int i) {
                                LogUtil.debug(TAG, "onProgress: " + i);
                                if (downloadDialog != null)
                                    downloadDialog.updateProgress(i);
                            }

                            @Override
                            public void onFailed(String s) {
                                // On failure a toast is shown and the progress dialog is closed;
                                // the callback is not run.
                                LogUtil.debug(TAG, "onFailed: " + s);
                                ToastUtils.show(context, R.string.ds_error_dload_failed);
                                if (downloadDialog != null)
                                    downloadDialog.dismiss();
                            }
                        });

                    }
                });

            }
        });
    }

    /**
     * Compares case-insensitively, so upper- and lower-case hex digests match. A null hash, a null
     * md5 or any exception while hashing counts as a mismatch.
     */
    private static boolean isMd5Matched(File apkFile, String md5) {
        try {
            String hashFile = Md5Util.hashFile(apkFile);
            return hashFile != null && hashFile.equalsIgnoreCase(md5);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true when Arm64Utils.isArmMatch accepts the app's package. Otherwise it returns
     * false at once while the update offer continues. If the cached config has a pkg64List and
     * lists the package in support64pkg, the dialog is shown straight away. If not, the config is
     * pulled on an IO thread, and on success with a matching entry the dialog is posted to the
     * main thread.
     */
    public static boolean isAppAbi64Installed(final Context context, final AppInfo appInfo){
        if(!Arm64Utils.isArmMatch(context, appInfo.getAppPackageName())){
            // 判断是否有配置文件的信息
            final AbiConfigBean[] configHolder = {AbiManager.getAbiConfig(context)};
            if(configHolder[0] == null || configHolder[0].getData() == null
                    || configHolder[0].getData().getPkg64List() == null
                    || configHolder[0].getData().getSupport64pkg() == null
                    || !configHolder[0].getData().getSupport64pkg().contains(appInfo.getAppPackageName())){
                // 没有配置文件信息，请求下载配置文件
                ThreadPools.executeIo(new Runnable() {
                    @Override
                    public void run() {
                        // A false status shows the not-supported toast; on success the config is
                        // read again through getAbiConfig before it is searched.
                        boolean status = VersionManager.pullAbiConfigFromServer(context, appInfo.getAppPackageName());
                        if (status) {
                            configHolder[0] = AbiManager.getAbiConfig(context);
                            final AbiConfigBean.DataBean.PkgBean bean = findPkg64Bean(context, appInfo, configHolder[0]);

                            if(bean != null){
                                ThreadPools.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUpdateDialog(context, bean);
                                    }
                                });
                            }
                        }else {
                            // 没有找到 64位版本
                            ToastUtils.show(context, context.getResources().getString(R.string.app_not_support_64_abi));
                        }
                    }
                });


            }else{
                // 展示更新弹窗，
                AbiConfigBean.DataBean.PkgBean bean = findPkg64Bean(context, appInfo, configHolder[0]);
                if(bean != null){
                    showUpdateDialog(context, bean);
                }
            }
            return  false;
        }
        return true;


    }

    /**
     * Returns the first pkg64List entry for the app's package. It returns null with a
     * not-supported toast when no entry matches or the installed version code is higher than the
     * entry's ver. For example, installed 15 against ver "12" gives null, while installed 12
     * against "12" returns the entry. configBean and its data and list must be non-null.
     */
    public static AbiConfigBean.DataBean.PkgBean findPkg64Bean(Context context, AppInfo appInfo, AbiConfigBean configBean) {
        List<AbiConfigBean.DataBean.PkgBean> pkg64List = configBean.getData().getPkg64List();
        AbiConfigBean.DataBean.PkgBean tbean = null;
        for (AbiConfigBean.DataBean.PkgBean bean : pkg64List) {

            if(TextUtils.equals(bean.getPkg(), appInfo.getAppPackageName())){
                if(ChannelInfo.getVersionCode(context, appInfo.getAppPackageName()) > Integer.parseInt(bean.getVer())){
                    ToastUtils.show(context, context.getResources().getString(R.string.app_not_support_64_abi));
                    return null;
                }
                tbean = bean;
                break;
            }
        }
        if(tbean == null)
            ToastUtils.show(context, context.getResources().getString(R.string.app_not_support_64_abi));
        return tbean;
    }

    /**
     * 初始化模拟器 abi, 默认32
     * @param context
     * @return
     */
    public static boolean isOriginalAbi32(Context context) {
        // Reads original_abi from the abi_config preferences; with nothing stored, the default 32
        // makes this true, and any other stored value gives false.
        int anInt = SpManager.getInt(context, "abi_config", "original_abi", 32);
        return anInt == 32;
    }
}
