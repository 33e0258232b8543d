/*
 * Decides how a game package gets ready to run inside the host app, acts on that decision, and
 * drives the install progress dialog and a manual update check. checkNeedReInstall sorts a package
 * into one of the RESULT_ codes from 0 to 8 using its registered source path, its CPU
 * architecture, and the inner and downloaded apk copies. checkHandleSelf reads that code and
 * either downloads through a dialog, copies or prepares an apk and installs it, or uses an
 * existing path, then launches the app or hands the path to a PathCallback. Requests share static
 * state: the last request's arguments, an installing flag, a per-package download map and a single
 * dialog.
 */
package com.zenlalio.yljt.download;

import com.zenlalio.yljt.applist.AppListManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.ArmBean;
import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.galtenor.kxqp.ShortCutActivity;
import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.game.R;
import com.zenlalio.game.UserUtils;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.addgame.Arm64Utils;
import com.zenlalio.yljt.addgame.AppPackageLists;
import com.zenlalio.yljt.addgame.DeviceInfo;
import com.zenlalio.yljt.addgame.ProgressDialogUtil;
import com.zenlalio.yljt.addgame.ProgressView;
import com.zenlalio.yljt.addgame.SkInfoUtils;
import com.zenlalio.yljt.addgame.ThreadPools;
import com.zenlalio.yljt.addgame.ToastUtils;
import com.zenlalio.yljt.ara40lhg.log.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import com.zenlalio.yljt.addgame.NetworkUtil;

/**
 * Every member is static, so the dialog fields, the saved request and the download map are shared
 * by all callers in the process, and each call overwrites what the one before it left.
 */
public class InnerHandleUtil {
    private static final String TAG = "InnerHandleUtil";
    /**
     * Read and written only under the InnerHandleUtil class lock in checkHandleSelf, so at most
     * one prepareApk runs at a time across all requests.
     */
    private static boolean installing;
    private static final int MAX_PROGRESS = 100;
    /**
     * The codes 0 to 8 are what checkNeedReInstall reports. checkHandleSelf treats RESULT_INNER
     * and RESULT_OUTER as "usable now", RESULT_ARM32_ONLY as "needs a download", and every other
     * code as "run prepareApk first".
     */
    public static final int RESULT_NONE = 0;
    public static final int RESULT_SD_EXISTS = 1;
    public static final int RESULT_SD_COPIED = 2;
    public static final int RESULT_ARM_BOTH = 3;
    public static final int RESULT_ARM32_ONLY = 4;
    /**
     * Reported when the inner apk file exists and its path contains the package name, but the
     * registered source directory points elsewhere.
     */
    public static final int RESULT_REPAIR = 5;
    /**
     * Reported when the registered source path contains the host's own package name, meaning the
     * apk lives inside the host's storage.
     */
    public static final int RESULT_INNER = 6;
    /**
     * Reported when the registered apk sits outside the host's storage, or when the apk is gone
     * but an arm64 build is still installed.
     */
    public static final int RESULT_OUTER = 7;
    /**
     * Reported when the package has no apk to run: no application info, or a source file that no
     * longer exists.
     */
    public static final int RESULT_MISSING = 8;
    /**
     * Results are always posted to the main thread through ThreadPools.runOnMainThread, never
     * called on the worker that made the decision.
     */
    public interface ReInstallResultCallback {
        void onResult(int result);
    }
    /**
     * Maps a package to the Context that started its download. A second request for the same
     * package from the same Context is ignored, but one from a different Context goes ahead.
     * forDownload adds the entry; the dialog's success or failure removes it.
     */
    private static Map<String, Context> downloadingMap = new HashMap<>();
    /**
     * A null context only logs and returns, so the callback is never called in that case.
     * Otherwise the checks are queued on the serial computation executor, so two checks never run
     * at the same time.
     */
    public static void checkNeedReInstall(final Context context, final String pkg, final int uid, final ReInstallResultCallback callback) {
        if (context == null) {
            Log.e(TAG, "checkNeedReInstall: context is null");
            return;
        }
        ThreadPools.executeComputationViaSerial(new Runnable() {
            @Override
            public void run() {
                doCheckNeedReInstall(context,pkg,uid,callback);
            }
        });


    }

    /**
     * Works through three checks in order: an arm32-only guard, then the inner-app branch for
     * packages in POPULAR_APPS_PACKAGES, then the outer-app branch for all others. Each path posts
     * exactly one result, except when the callback is null. For example, a popular package whose
     * registered source equals its inner apk path, with no newer SD copy, reports RESULT_INNER.
     */
    private static void doCheckNeedReInstall(final Context context, final String pkg, final int uid, final ReInstallResultCallback callback) {
        // Looks up the package as installed for this uid; the result is null when the package is
        // not installed for that user, and every branch below allows for that.
        final ApplicationInfo applicationInfo = CacheCleaner.getInstance().getApplicationInfo(uid, pkg, 0);
        boolean isOnlyArm32 = Arm64Utils.isArm32Only(context, pkg, ChannelInfo.getInstalledApkPath(context, pkg));
        LogUtil.debug(TAG, "checkNeedReInstall: checkIsOnlyArm32 = " + isOnlyArm32 + ", " + pkg + ", " + (applicationInfo != null ? applicationInfo.sourceDir : null));
        // 游戏文件卸载, 或者游戏文件的编译架构不在64位上, 需要重新安装游戏
        if (isOnlyArm32 && callback != null) {
            // The guard runs only when the apk is arm32-only and a callback exists. A missing
            // application info or source file reports RESULT_MISSING, and a source outside the
            // host's storage reports RESULT_OUTER, and both return early. An arm32-only apk inside
            // the host's storage falls through to the checks below.
            if (applicationInfo == null || !new File(applicationInfo.sourceDir).exists()) {
                ThreadPools.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(RESULT_MISSING);
                    }
                });
                return;
            }
            // This is a substring test: any source path that contains the host's package name
            // counts as host-owned.
            if (!applicationInfo.sourceDir.contains(context.getPackageName())) {
                ThreadPools.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(RESULT_OUTER);
                    }
                });
                return;
            }
        }
        // Packages in the popular list can have an inner apk copy and a downloaded copy; all other
        // packages are judged only by their registered install.
        if (AppPackageLists.POPULAR_APPS_PACKAGES.contains(pkg)) {
            LogUtil.debug(TAG, "checkNeedReInstall: handle inner app");
            final String innerApkPath = Arm64Utils.getInnerApkPath(context,pkg);
            final File dataApkFile = new File(innerApkPath);
            final String sdApkPath = Arm64Utils.getDownloadApkPath(context,pkg);
            final File sdApkFile = new File(sdApkPath);
            // The package already runs from its inner apk, so only a strictly newer SD copy
            // changes the answer. Nothing is reported here when the callback is null.
            if (applicationInfo != null && innerApkPath.equals(applicationInfo.sourceDir)) {
                if (callback != null) {
                    LogUtil.debug(TAG, "checkNeedReInstall: " + "sdApkFile " + sdApkFile.exists());
                    // When a newer SD apk was copied, RESULT_SD_COPIED has already been posted, so
                    // returning here keeps RESULT_INNER from being sent as well.
                    if (copyNewerApkFromSd(sdApkFile, context, dataApkFile, pkg, innerApkPath, sdApkPath, callback))
                        return;
                    ThreadPools.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(RESULT_INNER);
                        }
                    });
                }
            } else {
                LogUtil.debug(TAG, "checkNeedReInstallWork: innerApkPath=" + innerApkPath + ", " + (applicationInfo != null ? applicationInfo.sourceDir : null) +
                        ", " + sdApkPath);
                // This part moves to the parallel computation pool, so its result can arrive after
                // checks queued later on the serial executor have already finished.
                ThreadPools.executeComputation(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug(TAG, "run: dataApkFile.exists() = " + dataApkFile.exists() + ", " + sdApkFile.exists() + ", " +
                                innerApkPath.contains(pkg));
                        // An inner apk that exists and has the package name in its path can be
                        // re-registered, giving RESULT_REPAIR, unless a newer SD copy replaces it
                        // first.
                        if (dataApkFile.exists() && innerApkPath.contains(pkg)) {

                            if (copyNewerApkFromSd(sdApkFile, context, dataApkFile, pkg, innerApkPath, sdApkPath, callback))
                                return;
                            if (callback != null) {
                                ThreadPools.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(RESULT_REPAIR);
                                    }
                                });

                            }

                        } else if (sdApkFile.exists() && ChannelInfo.isFeatureDisabled()) {
                            if (callback != null) {
                                ThreadPools.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(RESULT_SD_EXISTS);
                                    }
                                });
                            }
                        } else {
                            // With no usable local copy, the architecture of the installed apk
                            // decides the result: both ABIs means the apk can be copied into the
                            // host (RESULT_ARM_BOTH), otherwise a download is needed
                            // (RESULT_ARM32_ONLY).
                            boolean isArm64 = Arm64Utils.isArmBoth(context,pkg,ChannelInfo.getInstalledApkPath(context,pkg));
                            if (callback != null) {
                                ThreadPools.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(isArm64 ? RESULT_ARM_BOTH : RESULT_ARM32_ONLY);
                                    }
                                });

                            }

                        }
                    }
                });

            }


        } else {
            // For non-popular packages the decision itself runs on the main thread, including the
            // file existence check and isArm64Installed.
            LogUtil.debug(TAG, "checkNeedReInstall: handle outer app");
            ThreadPools.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        if (applicationInfo != null && new File(applicationInfo.sourceDir).exists()) {
                            // An existing source file is classed only by where it lives: inside
                            // the host's storage gives RESULT_INNER, anywhere else gives
                            // RESULT_OUTER.
                            callback.onResult(applicationInfo.sourceDir.contains(context.getPackageName()) ? RESULT_INNER : RESULT_OUTER);
                        } else {
                            //如果当前游戏是64位, 那么可以支持重新启动, 否则需要删掉
                            if (Arm64Utils.isArm64Installed(context, pkg)) {
                                callback.onResult(RESULT_OUTER);
                            } else {
                                callback.onResult(RESULT_MISSING);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces the inner apk with the one on external storage when that one has a strictly higher
     * version code. For example, version 120 on the SD card against 110 inside causes a copy; 110
     * against 110 does not. This only runs when ChannelInfo.isFeatureDisabled() is true and the SD
     * file exists.
     */
    private static boolean copyNewerApkFromSd(final File sdApkFile, final Context context, final File dataApkFile, final String pkg, final String innerApkPath, final String sdApkPath, final ReInstallResultCallback callback) {
        LogUtil.debug(TAG, "run: sdApkFile.exists() = " + sdApkFile.exists() + ", " + sdApkFile + ", " + dataApkFile);
        if (sdApkFile.exists() && ChannelInfo.isFeatureDisabled()) {
            // Both version codes are read from the apk files themselves, so the comparison below
            // shows which file is newer on disk, not what is registered.
            int apkVersionInSdCard = ChannelInfo.getApkVersionCodeByPath(context, sdApkFile.getAbsolutePath());
            int apkVersionInDatabase = ChannelInfo.getApkVersionCodeByPath(context, dataApkFile.getAbsolutePath());

            LogUtil.debug(TAG, "run: apkVersionInSdCard = " + apkVersionInSdCard + ", " + apkVersionInDatabase);
            if (apkVersionInSdCard > apkVersionInDatabase) {
                // The copy target may differ from innerApkPath; in that case the old inner file is
                // deleted after the copy.
                String copyPath = Arm64Utils.chooseUsableApkPath(context,pkg);
                LogUtil.debug(TAG, "run: copy new version apk from sdcard = " + copyPath + ", " + innerApkPath);

                // The copy runs whether or not a callback exists. With a null callback the method
                // still returns false, so callers go on as if nothing had been copied.
                FileUtil.copyApkFiles(context, sdApkPath, copyPath, true);
                // 如果两个一样的目录，就不需要删除了，否则删除了就没了
                if (!TextUtils.equals(copyPath, innerApkPath)) {
                    // Deleting only when the paths differ keeps the method from removing the file
                    // it has just written.
                    FileUtil.deleteRecursively(dataApkFile);
                }
                if (callback != null) {
                    ThreadPools.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(RESULT_SD_COPIED);
                        }
                    });
                    // True is returned only after RESULT_SD_COPIED has been posted, which tells
                    // the caller to stop and not send a second result.
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Passes no PathCallback, so when the handling succeeds the app is launched directly instead
     * of having its path reported.
     */
    public static void checkHandle(Context context, String pkg, int uId, HandleResultCallback callback) {
        checkHandleWithPath(context, pkg, uId, callback, null);
    }

    /**
     * Only the subtypes ResultListener and HandleResultWithPathCallback are ever notified by
     * checkHandleSelf; a plain implementation receives no calls.
     */
    public interface HandleResultCallback {
        void onResult(int result);
    }

    /**
     * Adds no methods; checkHandleSelf uses it as a marker and sends RESULT_INSTALLED through
     * onResult only to instances of this type.
     */
    public interface ResultListener extends HandleResultCallback {

    }

    /**
     * When given, it receives the prepared apk path on the main thread, and launchApp is not
     * called.
     */
    public interface PathCallback {
        void onPath(String path);
    }

    /**
     * The flag -1 is stored in savedFlag and logged; it has no other effect on the handling below.
     */
    public static void checkHandleWithPath(final Context context, final String pkg, final int uId, final HandleResultCallback callback, final PathCallback pathCallback) {
        checkHandleSelf(context, pkg, uId, callback, -1, pathCallback);
    }

    /**
     * These fields hold a copy of the last checkHandleSelf arguments, so that
     * resumeHandleAfterPermission can replay that request. Every new call overwrites them.
     */
    private static String savedPkg;
    private static int savedUid;
    private static HandleResultCallback savedCallback;
    private static int savedFlag;
    private static PathCallback savedPathCallback;

    /**
     * Replays the most recent checkHandleSelf request with a new Context, so it assumes that
     * checkHandleSelf has already run at least once.
     */
    public static void resumeHandleAfterPermission(Context context) {
        LogUtil.debug(TAG, "checkHandleSelfAfterRequestPermission: " + savedPkg + ", " + savedUid);
        checkHandleSelf(context, savedPkg, savedUid, savedCallback, savedFlag, savedPathCallback);
    }

    /**
     * Saves its arguments, runs the reinstall check, and then acts on the result code on the main
     * thread: it downloads for RESULT_ARM32_ONLY, prepares and installs for the copy, repair and
     * missing codes, and launches or reports the path for RESULT_INNER and RESULT_OUTER.
     */
    public static void checkHandleSelf(final Context context, final String pkg, final int uId, final HandleResultCallback callback, final int flag,
                                       final PathCallback pathCallback) {
        LogUtil.debug(TAG, "checkHandleSelf: " + pkg + ", " + uId + ", " + Thread.currentThread().getName());
        savedPkg = pkg;
        savedUid = uId;
        savedCallback = callback;
        savedFlag = flag;
        savedPathCallback = pathCallback;
        boolean fromShortCut = context instanceof ShortCutActivity;

        checkNeedReInstall(context, pkg, uId, new ReInstallResultCallback() {
            @Override
            public void onResult(final int handleResult) {
                LogUtil.debug(TAG, "checkHandleSelf handleResult: " + handleResult);
                // Goes ahead unless the context is a ShortCutActivity that is still open and the
                // result needs more work. For example, an open shortcut activity with
                // RESULT_ARM_BOTH goes to the busy branch, while the same activity with
                // RESULT_OUTER goes ahead.
                if (!((context instanceof ShortCutActivity) && !((ShortCutActivity) context).isFinishing()) || handleResult == RESULT_OUTER || handleResult == RESULT_INNER) {
                    if (handleResult == RESULT_ARM32_ONLY) {
                        // A one-element array lets the background runnable replace the bean after
                        // the config has been pulled again.
                        final ArmBean[] armBean = {Arm64Utils.findArmBean(context, pkg)};
                        LogUtil.debug(TAG, "checkHandleSelf handleResult: armBean = " + armBean);
                        if (armBean[0] == null) {
                            // With no bean and no network, the user only sees a toast and no
                            // callback is called.
                            if (!NetworkUtil.isNetworkConnected(context)) {
                                ToastUtils.showToast(context, R.string.no_network_hint);
                            } else {
                                // Pulls fresh config from the server and looks the bean up again.
                                // If it is still missing, the request ends silently without any
                                // callback.
                                ThreadPools.executeComputation(new Runnable() {
                                    @Override
                                    public void run() {
                                        //更新app版本信息
                                        VersionManager.pullConfigFromServer(context, null);
                                        //重新调用查找方法，为了获取armbean对象
                                        armBean[0] = Arm64Utils.findArmBean(context, pkg);
                                        if(armBean[0] == null){
                                            return ;
                                        }
                                        armBean[0].setClickPkg(pkg);
                                        armBean[0].setUid(uId);
                                        ThreadPools.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // forDownload is always called on the main thread
                                                // here; the runnable runs once the download dialog
                                                // reports success.
                                                forDownload(armBean[0], context, uId, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // apkInstallSuccess is only written to the log; it
                                                        // does not change which result is sent.
                                                        boolean apkInstallSuccess = ChannelInfo.checkApkInstallSuccess(context, pkg, Arm64Utils.getInnerApkPath(context, pkg));
                                                        LogUtil.debug(TAG, "checkHandleSelf: forDownload " + callback + ", apkInstallSuccess = " + apkInstallSuccess);
                                                        // A path callback gets the package name as its path
                                                        // argument, a ResultListener gets RESULT_INSTALLED,
                                                        // and any other callback type gets nothing.
                                                        if (callback instanceof HandleResultWithPathCallback) {
                                                            ((HandleResultWithPathCallback) callback).onResultWithPath(RESULT_INSTALLED, pkg);
                                                        } else if (callback instanceof ResultListener) {
                                                            callback.onResult(RESULT_INSTALLED);
                                                        }

                                                    }
                                                }, pkg, pathCallback);
                                            }
                                        });

                                    }
                                });
                            }
                        } else {
                            // When a bean already exists, the download starts straight away on the
                            // main thread without pulling the config again.
                            armBean[0].setClickPkg(pkg);
                            armBean[0].setUid(uId);
                            forDownload(armBean[0], context, uId, new Runnable() {
                                @Override
                                public void run() {
                                    boolean apkInstallSuccess = ChannelInfo.checkApkInstallSuccess(context, pkg, Arm64Utils.getInnerApkPath(context, pkg));
                                    LogUtil.debug(TAG, "checkHandleSelf: forDownload " + callback + ", apkInstallSuccess = " + apkInstallSuccess);
                                    if (callback instanceof HandleResultWithPathCallback) {
                                        ((HandleResultWithPathCallback) callback).onResultWithPath(RESULT_INSTALLED, pkg);
                                    } else if (callback instanceof ResultListener) {
                                        callback.onResult(RESULT_INSTALLED);
                                    }
                                }
                            }, pkg, pathCallback);
                        }
                    } else {
                        // This covers RESULT_SD_EXISTS, RESULT_SD_COPIED, RESULT_ARM_BOTH,
                        // RESULT_REPAIR and RESULT_MISSING, all of which go through prepareApk.
                        if (handleResult != RESULT_INNER && handleResult != RESULT_OUTER) {

                            // A download already running for this package from this same Context
                            // means that request will finish the job, so this one does nothing.
                            if (downloadingMap.containsKey(pkg) && downloadingMap.get(pkg) == context) {
                                LogUtil.debug(TAG, "handleResult: downloading " + pkg);
                            } else {
                                // RESULT_OUTER is already ruled out in this branch, so the value
                                // is true here and the path callback receives RESULT_INSTALLED
                                // together with the package name.
                                final boolean needReInstallApp = needReInstallApp(handleResult);
                                if (callback != null) {
                                    // The result is posted before prepareApk runs, so the caller
                                    // is told before the apk has been installed or launched.
                                    ThreadPools.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback instanceof HandleResultWithPathCallback) {
                                                LogUtil.debug(TAG, "checkHandleSelf: apkInstallSuccess = " + ChannelInfo.checkApkInstallSuccess(context, pkg, Arm64Utils.getInnerApkPath(context, pkg)) +
                                                        ", needReInstallApp = " + needReInstallApp);
                                                ((HandleResultWithPathCallback) callback).onResultWithPath(needReInstallApp ? RESULT_INSTALLED : 100, needReInstallApp ? pkg : null);
                                            } else if (callback instanceof ResultListener) {
                                                // RESULT_MISSING is not reported to a
                                                // ResultListener, but the preparation below still
                                                // runs for it.
                                                if (handleResult != RESULT_MISSING) {
                                                    callback.onResult(RESULT_INSTALLED);
                                                }
                                            }
                                        }
                                    });
                                }
                                ThreadPools.executeComputation(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.debug(TAG, "checkHandleSelf: " + "installApp = " + installing);
                                        // The installing flag drops a second request while
                                        // prepareApk is still running; the request is not queued.
                                        // The flag is checked and set under the class lock, and
                                        // it is cleared after the launch, after the path has been
                                        // posted to the main thread, or when prepareApk fails.
                                        synchronized (InnerHandleUtil.class) {
                                            if (installing)
                                                return;
                                            installing = true;
                                        }
                                        try {
                                            // prepareApk installs the apk and updates the config
                                            // file before returning the path that was used.
                                            String apkPath = prepareApk(context, pkg, handleResult, uId);
                                            LogUtil.debug(TAG, "checkHandleSelf: " + "= " + apkPath);
                                            // Without a PathCallback the app is launched from this
                                            // worker thread; with one, only the path is posted to
                                            // the main thread.
                                            if (pathCallback == null) {
                                                final UserUtils userUtils = UserUtils.getInstance();
                                                userUtils.launchApp(context, apkPath, pkg, uId);
                                            } else {
                                                ThreadPools.runOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pathCallback.onPath(apkPath);
                                                    }
                                                });
                                            }
                                        } finally {
                                            synchronized (InnerHandleUtil.class) {
                                                installing = false;
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            // RESULT_INNER and RESULT_OUTER already have a usable apk, so no
                            // copying or installing happens in this branch.
                            final boolean running = UserUtils.getInstance().isPluginRunning(pkg, uId);
                            LogUtil.debug(TAG, "handleResult: running = " + running + ", " + callback + ", " + pkg + ", " + uId + ", " + flag + ", " + pathCallback);
                            // This reduces to: a callback exists, and either a PathCallback was
                            // given or the plugin is not running. A running plugin with no
                            // PathCallback sends no result.
                            if ((pathCallback == null && !running && callback != null) || (pathCallback != null && callback != null)) {
                                ThreadPools.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only a HandleResultWithPathCallback is told here, and it
                                        // receives the literal 100 with a null path.
                                        if (callback instanceof HandleResultWithPathCallback) {
                                            ((HandleResultWithPathCallback) callback).onResultWithPath(100, null);
                                        } else if (callback instanceof ResultListener) {
                                        }
                                    }
                                });
                            }
                            // The path is chosen without checking that the file exists: the
                            // installed apk for RESULT_OUTER, and the inner apk path for
                            // RESULT_INNER.
                            ThreadPools.executeComputation(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.debug(TAG, "computation: " + "handleApp " + pkg + ", " + handleResult + ", " + uId + ", " + pathCallback);
                                    String apkPath;
                                    if (handleResult == RESULT_OUTER) {
                                        apkPath = ChannelInfo.getInstalledApkPath(context, pkg);
                                    } else {
                                        apkPath = Arm64Utils.getInnerApkPath(context, pkg);
                                    }
                                    if (pathCallback == null) {
                                        UserUtils.getInstance().launchApp(context, apkPath, pkg, uId); //执行启动
                                    } else {
                                        ThreadPools.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pathCallback.onPath(apkPath);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // Sends RESULT_ACTIVITY_BUSY only to path callbacks; any other callback type
                    // hears nothing from a busy shortcut activity.
                    if (callback instanceof HandleResultWithPathCallback) {
                        ((HandleResultWithPathCallback) callback).onResultWithPath(RESULT_ACTIVITY_BUSY, null);
                    }
                }
            }
        });
    }

    /**
     * Gives a result code together with a path, which can be the package name or null depending on
     * the branch that reports it.
     */
    public interface HandleResultWithPathCallback extends HandleResultCallback {
        void onResultWithPath(int result, String path);
    }

    /**
     * Marks the package as downloading for this Context and shows the download dialog. On success
     * it posts the runnable, then installs the inner apk on a worker thread, updates the config,
     * and launches the app or reports its path. On failure it only clears the mark.
     */
    private static void forDownload(final ArmBean findArmBean, Context context, final int uId, final Runnable runnable, String pkg, final PathCallback pathCallback) {
        // A repeat request for the same package from the same Context, such as a quick second tap,
        // returns before a second dialog can open.
        if (downloadingMap.containsKey(pkg) && downloadingMap.get(pkg) == context) {
            LogUtil.debug(TAG, "forDownload: double click " + pkg + ", " + uId + ", " + downloadingMap);
            return;
        }
        downloadingMap.put(pkg, context);
        Arm64Utils.getInstance().showDownloadDialog(context, findArmBean, false, false, new Arm64Utils.ArmCheckListener() {
            @Override
            public void onSuccess() {
                LogUtil.debug(TAG, "forDownload onSuccess: ");
                // The runnable is posted before the install has run, so code inside it sees the
                // apk before it has been registered.
                ThreadPools.runOnMainThread(runnable);

                ThreadPools.executeComputation(new Runnable() {
                    @Override
                    public void run() {
                        final String apkPath = Arm64Utils.getInnerApkPath(context, pkg);
                        LogUtil.debug(TAG, "forDownload " + "makeAppCacheNew: " + apkPath + ", " + uId);
                        // The downloading mark is cleared on the worker thread, just before the
                        // install, so a new request can start while this install is still in
                        // progress.
                        if (downloadingMap.containsKey(pkg)) {
                            downloadingMap.remove(pkg);
                        }
                        // The path always comes from getInnerApkPath, so the third argument, which
                        // prepareApk works out with a substring check, is passed as true here.
                        boolean saved = UserUtils.getInstance().installApk(context, apkPath, true, uId);
                        updateConfigFile(context, uId, pkg, apkPath, saved);

                        if (pathCallback == null) {
                            UserUtils.getInstance().launchApp(context, apkPath, pkg, uId);
                        } else {
                            ThreadPools.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    pathCallback.onPath(apkPath);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailed(String info) {
                LogUtil.debug(TAG, "forDownload " + "onFailed: info = " + info + ", " + pkg + ", " + uId);
                if (downloadingMap.containsKey(pkg)) {
                    downloadingMap.remove(pkg);
                }
                // When the dialog is dismissed from a shortcut launch, the shortcut activity is
                // finished so it does not stay open with nothing to show.
                if (TextUtils.equals(info, "dialog_dismiss") && (context instanceof ShortCutActivity)) {
                    ((ShortCutActivity) context).finish();
                }
            }
        });

    }

    /**
     * Starts from the installed apk path and switches to the registered source directory when that
     * file exists. Copy results replace it with the inner path after copying. For example,
     * RESULT_ARM_BOTH copies the installed apk into data and returns the inner path, while
     * RESULT_MISSING keeps the fallback path it started with.
     */
    private static String prepareApk(Context context, String pkg, int handleResult, int uId) {
        LogUtil.debug(TAG, "handleApp: " + pkg + ", " + handleResult + ", " + uId);
        String apkPath = ChannelInfo.getInstalledApkPath(context, pkg);
        final ApplicationInfo applicationInfo = CacheCleaner.getInstance().getApplicationInfo(uId, pkg, 0);
        LogUtil.debug(TAG, "handleApp: " + "applicationInfo = " + applicationInfo);
        if (applicationInfo != null && !TextUtils.isEmpty(applicationInfo.sourceDir) && new File(applicationInfo.sourceDir).exists()) {
            apkPath = applicationInfo.sourceDir;
        }

        // Both SD results copy the downloaded apk over the inner path, so RESULT_SD_COPIED copies
        // again even though checkNeedReInstall has already copied once.
        if (handleResult == RESULT_SD_COPIED || handleResult == RESULT_SD_EXISTS) {
            apkPath = Arm64Utils.getInnerApkPath(context, pkg);
            FileUtil.copyApkFiles(context, Arm64Utils.getDownloadApkPath(context, pkg), apkPath, true);
        } else if (handleResult == RESULT_ARM_BOTH) {
            apkPath = Arm64Utils.getInnerApkPath(context, pkg);
            FileUtil.copyApkToData(context, pkg, true);
        } else if (handleResult == RESULT_MISSING) {
        } else if (handleResult == RESULT_REPAIR) {
            // For a repair nothing is copied; the existing inner apk is registered again.
            apkPath = Arm64Utils.getInnerApkPath(context, pkg);
        }
        LogUtil.debug(TAG, "run: apkPath exits = " + new File(apkPath).exists() + ", " + apkPath);
        // The same substring rule as checkNeedReInstall: a path that contains the host package
        // name counts as host-owned.
        final boolean idSelf = apkPath.contains(context.getPackageName());
        LogUtil.debug(TAG, "handleApp: " + "makeAppCacheNew " + apkPath + ", " + uId + ", " + idSelf);
        boolean saved = UserUtils.getInstance().installApk(context, apkPath, idSelf, uId);
        // The config file is written only when installApk reports that it saved and the stored
        // path is different.
        updateConfigFile(context, uId, pkg, apkPath, saved);

        return apkPath;
    }

    /**
     * Writes savepath and dstatus=1 into the per-uid app list file only when the install saved, an
     * AppInfo exists, and its path is different from apkPath. SkInfoUtils.refreshInfo runs every
     * time, even when nothing was written.
     */
    public static void updateConfigFile(Context context, int uId, String pkg, String apkPath, boolean saved) {
        AppInfo appInfo = AppListManager.getInstance(context).getAppInfo(-1, uId, pkg);
        LogUtil.debug(TAG, "updateConfigFile: " + uId + ", " + pkg + ", " + apkPath + ", " + saved + ", " + appInfo);
        if (saved && appInfo != null && !TextUtils.equals(apkPath, appInfo.getPath())) { //如果两个不一样就需要保存
            VersionManager versionManager2 = VersionManager.getInstance(context);
            Map<String, String> versionInfo1 = new HashMap<>();
            versionInfo1.put("savepath", apkPath);
            versionInfo1.put("dstatus", String.valueOf(1));
            String privatePath = versionManager2.getAppListPath(uId);
            versionManager2.updateAppDetailInFile("", pkg, versionInfo1, privatePath);
            LogUtil.debug(TAG, "updateConfigFile " + "editAppListFileDetail : " + uId + ", " + pkg + ", " + apkPath + ", " + privatePath);


        }
        SkInfoUtils.refreshInfo(context);
    }

    /**
     * Returns true for every code except RESULT_OUTER; for example RESULT_REPAIR gives true and
     * RESULT_OUTER gives false.
     */
    private static boolean needReInstallApp(int result) {
        LogUtil.debug(TAG, "needReInstallApp: " + result);
        return result != RESULT_OUTER;
    }

    /**
     * PROGRESS_DONE is used both as the progress value that closes the dialog and as the message
     * code of progressHandler's one-second tick.
     */
    public static final int PROGRESS_DONE = 100;
    public static final int PROGRESS_CANCEL = 101;
    /**
     * These codes start at 1000, so they cannot be confused with the check results 0 to 8.
     */
    public static final int RESULT_IDLE = 1000;
    public static final int RESULT_INSTALLED = 1001;
    public static final int RESULT_ACTIVITY_BUSY = 1002;
    /**
     * Only one install dialog exists at a time; these fields record which package and Context own
     * it and how far the timed progress bar has moved.
     */
    private static Dialog progressDialog;
    private static int progressCount;
    private static String dialogPkg;
    private static Context dialogContext;
    private static ProgressView progressView;

    /**
     * A call with any progress value other than PROGRESS_DONE shows the shared dialog, or reuses
     * it when it is already showing. PROGRESS_DONE closes it, but only for the package that opened
     * it. The bar moves on a timer and not on real install progress.
     */
    public static Dialog showDialogForInstallApp(final Context context, final int progress, final String pkg) {
        LogUtil.debug(TAG, "showDialogForInstallApp: progress = " + progress + ", " + dialogPkg + ", " + pkg + ", " + context);
        // A close request for a package that does not own the dialog is ignored, so one package
        // cannot close another package's dialog.
        if (progress == PROGRESS_DONE && (dialogPkg == null || !TextUtils.equals(dialogPkg, pkg))) {
            LogUtil.debug(TAG, "showDialogForInstallApp: return null, " + dialogPkg + ", " + pkg);
            return null;
        }
        if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
            LogUtil.debug(TAG, "showDialogForInstallApp: activity has finished");
            return null;
        }
        LogUtil.debug(TAG, "showDialogForInstallApp: sDialog Status = " + (progressDialog != null ? progressDialog.isShowing() : null));
        // A dialog that is showing is replaced when the caller switches between a shortcut
        // activity and an ordinary one, in either direction; two callers of the same kind share
        // the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            boolean toDismiss;
            boolean toDismissForNewShortCutContext;
            boolean toDismissForShortCut;

            toDismissForShortCut = !(dialogContext instanceof ShortCutActivity) && context instanceof ShortCutActivity; //可能是以普通的Activity启动，然后在以快捷方式
            toDismissForNewShortCutContext = dialogContext instanceof ShortCutActivity && !(context instanceof ShortCutActivity);
            toDismiss = toDismissForShortCut || toDismissForNewShortCutContext;
            if (toDismiss) {
                LogUtil.debug(TAG, "showDialogForInstallApp: " + "dismiss Dialog " + toDismissForShortCut + ", " + toDismissForNewShortCutContext);
                try {
                    // Removing the listener first keeps onDismiss from clearing dialogContext,
                    // which the shortcut handling just below still needs.
                    progressDialog.setOnDismissListener(null);
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "showDialogForInstallApp: " + "has exception = " + e.getMessage());
                }
                progressDialog = null;
                progressHandler.removeMessages(PROGRESS_DONE);
                // When a normal activity takes over from a shortcut launch, the old shortcut
                // activity is finished if it is still open.
                if (toDismissForNewShortCutContext && dialogContext != null && dialogContext instanceof ShortCutActivity) {
                    ShortCutActivity shortCutActivity = (ShortCutActivity) dialogContext;
                    if (shortCutActivity != null) {
                        if (!shortCutActivity.isFinishing()) {
                            shortCutActivity.finish();
                            LogUtil.debug(TAG, "showDialogForInstallApp: finish shortcutActivity");
                        }
                    } else if (dialogContext != null && dialogContext instanceof Activity) {
                        ((Activity) dialogContext).finish();
                        LogUtil.debug(TAG, "showDialogForInstallApp: finish activity " + dialogContext);
                    }
                }
            }
        }
        // The new dialog is bound to the Context of the current caller, which is recorded in
        // dialogContext for the switching check above.
        if (progressDialog == null) {
            dialogContext = context;
            if (context == null) {
                return null;
            }
            progressDialog = new AttachAwareDialog(context, R.style.pop_custom_dialog_theme);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.ly_dialog_install_inner_app, null);
            progressDialog.setContentView(dialogView);
            progressView = dialogView.findViewById(R.id.downPrg);
            String appName = ChannelInfo.getAppLabel(context, pkg);
            TextView tvContent = dialogView.findViewById(R.id.tv_content);
            // The layout's text is used as a format string, with the app label filled into its
            // placeholder.
            tvContent.setText(String.format(String.valueOf(tvContent.getText()), appName));
            Window dialogWindow = progressDialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(attributes);
            // The dialog cannot be cancelled by the user; only PROGRESS_DONE, a context switch or
            // a dismiss from code closes it.
            progressDialog.setCancelable(false);
        }
        if (progressDialog != null) {
            // Only an Activity can show the dialog. For any other Context it is created and
            // returned but not shown. Showing it resets the counter to zero and starts the
            // one-second tick.
            if (!progressDialog.isShowing() && context instanceof Activity) {
                progressDialog.show();
                LogUtil.debug(TAG, "showDialogForInstallApp: " + "show dialog");
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        progressDialog = null;
                        dialogContext = null;
                        progressHandler.removeMessages(PROGRESS_DONE);
                        LogUtil.debug(TAG, "onDismiss: set dialog null");
                    }
                });
                progressCount = 0;
                dialogPkg = pkg;
                progressHandler.removeMessages(PROGRESS_DONE);
                progressHandler.sendEmptyMessageDelayed(PROGRESS_DONE, 1000);
            } else if (progress == PROGRESS_DONE) {
                progressHandler.removeMessages(PROGRESS_DONE);

                LogUtil.debug(TAG, "showDialogForInstallApp: " + "dismiss " + context + ", " + (progressDialog != null ? progressDialog.isShowing() : null));
                if (progressDialog != null && progressDialog.isShowing() && context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                    progressDialog.dismiss();
                }
                // The owner and the reference are cleared even when the dismiss above was skipped
                // because the activity was finishing.
                dialogPkg = null;
                progressDialog = null;
            }
        }
        LogUtil.debug(TAG, "showDialogForInstallApp: return " + progressDialog);
        return progressDialog;

    }

    /**
     * Runs on the main looper and adds one to the count each second while the dialog is showing.
     * When the count passes 100 it is held at 100 and the ticks stop, so the bar is full after
     * about 101 seconds. If the dialog is gone, the count goes back to 0 and no new tick is
     * scheduled.
     */
    private static Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.debug(TAG, "handleMessage: msg.what = " + msg.what);
            if (msg.what == PROGRESS_DONE) {
                progressCount++;
                LogUtil.debug(TAG, "handleMessage: " + "sProcess = " + progressCount + ", " + progressDialog);
                if (progressDialog == null || !progressDialog.isShowing() || progressView == null) {
                    progressCount = 0;
                } else {
                    if (progressCount > MAX_PROGRESS) {
                        progressCount = MAX_PROGRESS;
                        progressHandler.removeMessages(PROGRESS_DONE);
                    } else {
                        progressHandler.removeMessages(PROGRESS_DONE);
                        progressHandler.sendEmptyMessageDelayed(PROGRESS_DONE, 1000);
                    }
                    progressView.setCurrentNum(progressCount);
                }
            }
        }
    };



    // 检查游戏是否有新版本
    public static void checkAppUpdate(final Context context,final SkNativeInfoBean2 info){
        Log.d(TAG, "checkAppUpdate: ");

        // The progress helper is a shared singleton, so this check borrows the same instance as
        // any other caller of ProgressDialogUtil.
        final ProgressDialogUtil helper = ProgressDialogUtil.getInstance();
        helper.setContext(context);
        helper.showProgress("now_check");
        // Pulls fresh config off the main thread, then compares the apk versions on the main
        // thread, where the toasts and dialogs are shown.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //pullConfigFromServer 更新app版本信息
                VersionManager.pullConfigFromServer(context, null);
                ThreadPools.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        String sourceDir = Arm64Utils.getDownloadApkPath(context, info.getAppPackageName());
                        Log.d(TAG, "run: sourceDir=" + sourceDir);
                        File file = new File(sourceDir);
                        helper.dismiss();
                        //安装包版本信息
                        int apkVersionInfoCode = ChannelInfo.getApkVersionCodeByPath(context, sourceDir);
                        String innerApkPath =  Arm64Utils.getInnerApkPath(context, info.getAppPackageName());
                        int innerApkVersionCode = ChannelInfo.getApkVersionCodeByPath(context, innerApkPath);
                        String installedApkPath = ChannelInfo.getInstalledApkPath(context, info.getAppPackageName());
                        boolean isArmBoth = Arm64Utils.isArmBoth(context, info.getAppPackageName(), installedApkPath);
                        Log.d(TAG, "run: installedApkPath=" + installedApkPath + ", " + innerApkPath);
                        int installApkVersionInfoCode  = ChannelInfo.getApkVersionCodeByPath(context, installedApkPath);
                        Log.d(TAG, "apkVersionWithLocalPath: = " + installApkVersionInfoCode  + ", " + apkVersionInfoCode + ", " + innerApkVersionCode);
                        // For apks with both ABIs, an update means the installed version is higher
                        // than both local copies. For example, installed 130 against downloaded
                        // 120 and inner 125 copies and repairs, while installed 125 against inner
                        // 125 shows the latest-version toast.
                        if (isArmBoth) {
                            if (installApkVersionInfoCode > apkVersionInfoCode && installApkVersionInfoCode > innerApkVersionCode) {
                                final ProgressDialogUtil helper1 = ProgressDialogUtil.getInstance();
                                helper1.setContext(context);
                                helper1.showProgress("inner_apk_has_update_ing");
                                // The copy and the two repair calls run on the IO pool while the
                                // second progress dialog stays up, and a toast follows once they
                                // are done.
                                ThreadPools.executeIo(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileUtil.copyApkToData(context,info.getAppPackageName(), true);
                                        RepairUtil.repair(context,info);
                                        ChannelInfo.repairGame(context,info);
                                        ThreadPools.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                helper1.dismiss();
                                                ToastUtils.showToast(context,context.getResources().getString(R.string.inner_apk_has_update_last));
                                            }
                                        });
                                    }
                                });
                            } else {
                                ToastUtils.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                                //当前是最新版本
                            }
                        } else {
                            // Other apks can only be updated from the server bean, and only when
                            // an arm64 build is installed; otherwise the user is told it is up to
                            // date.
                            boolean isArm64 = Arm64Utils.isArm64Installed(context, info.getAppPackageName());
                            Log.d(TAG, "run: arm64 = " + isArm64);
                            if (isArm64) {
                                ArmBean armBean = Arm64Utils.findArmBean(context, info.getAppPackageName());
                                Log.d(TAG, (armBean != null ? armBean.getVerCode() : 0) + ", " + apkVersionInfoCode + ", " + innerApkVersionCode);
                                // The server version has to be higher than both the downloaded and
                                // the inner copy. For example, server 140 against downloaded 120
                                // and inner 140 counts as up to date.
                                if (armBean == null || (armBean.getVerCode() <= apkVersionInfoCode || armBean.getVerCode() <= innerApkVersionCode)) {
                                    //获ArmBean 对象失败或者本地apk版本最新
                                    ToastUtils.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                                } else {
                                    //检查Arm64Utils 的apkMd5
                                    String apkMd5 = armBean.getApkMd5();
                                    String md5 = ChannelInfo.getInstance().getFileMd5(innerApkPath);
                                    Log.d(TAG, "TAG_ITEM_POP_CHECK_UPDATE: apkMd5 = " + apkMd5 + ", " + md5);
                                    // Matching the server MD5 against the inner apk, ignoring
                                    // case, catches a file that is already current even when its
                                    // version code says otherwise.
                                    if (apkMd5 != null && apkMd5.equalsIgnoreCase(md5)) {
                                        ToastUtils.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                                        Log.d(TAG, "md5 is same");
                                    } else {
                                        showUpdateDialog(context, info);
                                    }
                                }
                            } else {
                                //提示已经是最新版本
                                ToastUtils.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                            }
                        }
                    }
                });
            }
        };
        // The serial executor only orders the hand-off; the work itself runs on the IO pool, so
        // two checks can still overlap.
        ThreadPools.executeSerial(new Runnable() {
            @Override
            public void run() {
                ThreadPools.executeIo(runnable);
            }
        });
    }

    /**
     * Offers the update with two buttons: the left one only closes the dialog, and the right one
     * closes it and starts the download check for the package's bean.
     */
    private static void showUpdateDialog(final Context context, final SkNativeInfoBean2 info) {
        String tips = context.getResources().getString(R.string.app_wechat_need_update);
        String deny = context.getResources().getString(R.string.no_check);
        String allow = context.getResources().getString(R.string.update_yes);
        Dialog dialog = new NoticeDialogUtil.Builder().setTitle(tips).setLeftText(deny).setRightText(allow).setButtonListener(new NoticeDialogUtil.ButtonListener() {
            @Override
            public void onLeftClick(Dialog bannerDialog) {
                if (bannerDialog != null && bannerDialog.isShowing()) {
                    bannerDialog.dismiss();
                }
            }

            @Override
            public void onRightClick(Dialog bannerDialog) {
                if (bannerDialog != null && bannerDialog.isShowing()) {
                    bannerDialog.dismiss();
                }

                // The bean is looked up again when the button is clicked, so it reflects the
                // config pulled by checkAppUpdate.
                ArmBean armBean = Arm64Utils.findArmBean(context, info.getAppPackageName());
                armBean.setUid(info.getUid());
                armBean.setClickPkg(info.getAppPackageName());
                // The listener only logs, so nothing in this code reacts to the download
                // succeeding or failing.
                Arm64Utils.checkNeedDownloadApk(context, armBean, false, info, true, new Arm64Utils.ArmCheckListener() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSuccess: ");
                    }

                    @Override
                    public void onFailed(String info) {
                        Log.d(TAG, "onFailed: " + info);
                    }
                });
            }
        }).show(context);
        Log.d(TAG, "showDialogForNewVersion: dialog = " + dialog);
        // The dialog returned by show(context) is shown again only if it is not already on screen.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

}
