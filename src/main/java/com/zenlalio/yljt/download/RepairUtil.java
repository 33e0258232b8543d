/*
 * Repairs an installed app entry, clears leftover .dex2oat_ files beside its APK, and checks
 * package names against a popular-apps list. repairWithCallback queues a task that shows a
 * progress dialog on the main thread, calls checkDexFiles and then ChannelInfo.repairGame. It then
 * returns to the main thread to dismiss the progress and, on success, fire the callback and a
 * toast. checkDexFiles only schedules deleteDex2oatFiles through ThreadPools, and only on API
 * levels above P. The whitelist result lives in one static flag that every checkWhiteList call
 * overwrites.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.game.R;
import com.zenlalio.yljt.addgame.AppPackageLists;
import com.zenlalio.yljt.addgame.Arm64Utils;
import com.zenlalio.yljt.addgame.DeviceInfo;
import com.zenlalio.yljt.addgame.ProgressDialogUtil;
import com.zenlalio.yljt.addgame.SpManager;
import com.zenlalio.yljt.addgame.ThreadPools;
import com.zenlalio.yljt.addgame.ToastUtils;
import com.zenlalio.yljt.ara40lhg.log.LogUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class RepairUtil {

    private static final String TAG = "RepairUtil";

    public interface RepairCallback {

        void onRepaired();

    }

    /**
     * Package names here are matched by exact string equality in checkWhiteList.
     */
    private static final List<String> whiteList = AppPackageLists.POPULAR_APPS_PACKAGES;

    /**
     * Holds the result of the last checkWhiteList call and is false until the first call. It is a
     * plain static field shared by every caller and thread.
     */
    private static boolean repaired;

    private static RepairUtil instance;

    private RepairUtil() {
    }

    /**
     * Lazily creates the single instance under the class lock. Every other method is static, so
     * the instance carries no state.
     */
    public static synchronized RepairUtil getInstance() {
        if (instance == null) {
            instance = new RepairUtil();
        }
        return instance;
    }

    /**
     * 返回最近一次白名单检查的结果
     */
    public static boolean isRepaired() {
        return repaired;
    }

    /**
     * 是否在白名单中
     */
    public static boolean checkWhiteList(String appNamePackages) {
        // The flag is reset first, so an unlisted name leaves it false. equals with a null
        // argument is false, so null never matches.
        repaired = false;
        for (String item : whiteList) {
            if (item.equals(appNamePackages)) {
                repaired = true;
                break;
            }
        }
        return repaired;
    }

    public static void repair(final Context context,
            final AppInfo appInfo) {
        repairWithCallback(context, appInfo, null);
    }

    /**
     * The callback runs on the main thread and only when repairGame returns true. A failed repair
     * just removes the progress dialog.
     */
    public static void repairWithCallback(final Context context,
            final AppInfo appInfo, final RepairCallback callback) {
        final Runnable runnable = new Runnable() {
            // Set only inside the first main-thread task, which is why it is read with a null
            // check later.
            private ProgressDialogUtil progressHelper;

            @Override
            public void run() {
                ThreadPools.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHelper = ProgressDialogUtil.getInstance();
                        progressHelper.setContext(context);
                        progressHelper.showProgress("repair");
                    }
                });
                // Called with no flag map, so every matching .dex2oat_ entry is eligible for
                // deletion. It only schedules that work, so whether it finishes before repairGame
                // depends on the ThreadPools executors.
                checkDexFiles(context, null, appInfo);
                final boolean success = ChannelInfo.repairGame(context, appInfo);
                ThreadPools.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress indicator goes either way; only a successful repair fires
                        // the callback and shows the toast.
                        if (progressHelper != null) {
                            progressHelper.dismiss();
                        }
                        if (success) {
                            if (callback != null) {
                                callback.onRepaired();
                            }
                            ToastUtils.show(context, R.string.repair_success);
                        }
                    }
                });
            }
        };
        // The repair task is queued on the serial executor first, which then passes it to the
        // computation pool.
        ThreadPools.executeSerial(new Runnable() {
            @Override
            public void run() {
                ThreadPools.executeComputation(runnable);
            }
        });
    }

    /**
     * 处理oat文件
     */
    public static void checkDexFiles(final Context context, final Map<String, Boolean> flagMaps,
            final AppInfo appInfo) {
        // A null appInfo or context returns at once. On API levels up to P (28), the scheduled
        // task does nothing.
        if (appInfo == null || context == null) {
            return;
        }
        ThreadPools.executeSerial(new Runnable() {
            @Override
            public void run() {
                ThreadPools.executeQueue(new Runnable() {
                    @Override
                    public void run() {
                        // When the package's ApplicationInfo is found, its sourceDir is used as
                        // the APK path; otherwise Arm64Utils supplies the path.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            ApplicationInfo applicationInfo = CacheCleaner.getInstance()
                                    .getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
                            LogUtil.debug(TAG, "checkNeedDeleteDexFile: applicationInfo = " + applicationInfo);
                            String apkPath;
                            if (applicationInfo != null) {
                                apkPath = applicationInfo.sourceDir;
                                deleteDex2oatFiles(flagMaps, appInfo, apkPath);
                            } else {
                                apkPath = Arm64Utils.getApkPath(context, appInfo.getAppPackageName());
                                deleteDex2oatFiles(flagMaps, appInfo, apkPath);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes .dex2oat_ entries, except .lock files, in the directory that holds apkPath. With a
     * null flagMaps every match is deleted. With a map, a package that is absent or flagged false
     * loses its first match and is then marked true, so later matches in this listing and in later
     * calls are skipped while the flag stays true. Example: two matches and an empty map give one
     * deletion and {pkg=true}.
     */
    public static void deleteDex2oatFiles(final Map<String, Boolean> flagMaps,
            final AppInfo appInfo, String apkPath) {
        File apkFile = new File(apkPath);
        LogUtil.debug(TAG, "realCheckDexFile: " + apkPath + ", " + apkFile.exists());
        if (apkFile.exists()) {
            File filePath = apkFile.getParentFile();
            // listFiles returns null when the directory cannot be listed, and the call then ends
            // without deleting anything.
            File[] subFiles = filePath.listFiles();
            if (subFiles != null) {
                for (File item : subFiles) {
                    if (item.exists() && item.getName().startsWith(".dex2oat_")) {
                        if (!item.getName().endsWith(".lock")) {
                            if (flagMaps != null) {
                                if (flagMaps.containsKey(appInfo.getAppPackageName())) {
                                    if (!flagMaps.get(appInfo.getAppPackageName())) {
                                        FileUtil.deleteRecursively(item);
                                        LogUtil.debug(TAG,
                                                "realCheckDexFile deleteFile = " + item.getAbsolutePath());
                                        flagMaps.put(appInfo.getAppPackageName(), true);
                                    }
                                } else {
                                    FileUtil.deleteRecursively(item);
                                    LogUtil.debug(TAG,
                                            "realCheckDexFile deleteFile = " + item.getAbsolutePath());
                                    flagMaps.put(appInfo.getAppPackageName(), true);
                                }
                            } else {
                                FileUtil.deleteRecursively(item);
                                LogUtil.debug(TAG,
                                        "realCheckDexFile deleteFile = " + item.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * oppo 设备上的抖音未修复过时执行修复，已开始修复时返回 true
     */
    public static boolean checkVivoRepair(Context context, AppInfo appInfo, RepairCallback repairCallback) {
        // appInfo must be non-null, because its package name is read for this log before any
        // check.
        Log.d(TAG, "checkVivoRepair: " + DeviceInfo.getManufacturer() + ", " + appInfo.getAppPackageName());
        if (!"oppo".equalsIgnoreCase(DeviceInfo.getManufacturer()) ||
                !TextUtils.equals("com.ss.android.ugc.aweme", appInfo.getAppPackageName())) {
            return false;
        }
        // The preference is read from the app_info store with a false default, so until it holds
        // true every qualifying call starts a new repair.
        boolean repairOnce = SpManager.getBoolean(
                context, "app_info", "repair_douyin_once", false);
        Log.d(TAG, "checkVivoRepair: repairOnce=" + repairOnce);
        if (!repairOnce) {
            RepairUtil.repairWithCallback(context, appInfo, repairCallback);
            return true;
        }
        return false;
    }
}
