/*
 * Decides whether the bundled copy of an app imported from SD card is older than the version in
 * the global config, and if so shows a notice dialog offering an update or a plain continue. Every
 * outcome ends in callBackForResult, which posts ResultCallback.onResult to the main thread.
 * RESULT_OK lets the caller go on, and RESULT_FAILED is reported on Back or on a failed 64-bit
 * download. The version check runs on the computation pool, which is reached through the serial
 * pool. The dialog runs on the main thread, and updateInnerApk then picks a 64-bit download, a
 * local repair on the IO pool, or a plain OK. A per-package "do not remind" version is kept in
 * SpManager under the "inner_app" store.
 */
package com.zenlalio.yljt.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.torsarix.nui.yhsuper.bean.ArmBean;
import com.torsarix.nui.yhsuper.bean.GlobalConfigBean;
import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.game.R;
import com.zenlalio.yljt.addgame.Arm64Utils;
import com.zenlalio.yljt.addgame.ProgressDialogUtil;
import com.zenlalio.yljt.addgame.SpManager;
import com.zenlalio.yljt.addgame.ThreadPools;
import com.zenlalio.yljt.addgame.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * 内置游戏升级弹框
 */
public class InnerApkUpdater {
    private static final String LOG_TAG = "InnerApkUpdateUtil";

    private static final int STATUS_NONE = 0;
    private static final int STATUS_OK = 1;
    private static final int STATUS_RETRY = 2;
    private static final int STATUS_CANCEL = 3;

    /**
     * Null arguments, apps not imported from SD card, and a missing global config all report
     * RESULT_OK straight away, without any version check.
     */
    public static void checkNeedUpdate(final Context context, final AppInfo appInfo,
                                       final ResultCallback callback) {
        if (context == null || appInfo == null) {
            callBackForResult(callback, ResultCallback.RESULT_OK);
            return;
        }

        if (!appInfo.isImportFromSdCard()) {
            callBackForResult(callback, ResultCallback.RESULT_OK);
            return;
        }

        GlobalConfigBean globalConfigBean = AppStyleConfig.getsGlobalConfigBean(context);
        if (globalConfigBean == null) {
            callBackForResult(callback, ResultCallback.RESULT_OK);
            return;
        }

        // Resolves the config entry whose pkg equals this package, but only when the package is
        // also listed in support32pkg; otherwise pkg64Bean stays null.
        final GlobalConfigBean.DataBean.Pkg64ListBean pkg64Bean;
        {
            GlobalConfigBean.DataBean data = globalConfigBean.getData();
            GlobalConfigBean.DataBean.Pkg64ListBean pkg64ListBean = null;
            if (data != null) {
                List<String> pkgList = data.getSupport32pkg();
                if (pkgList != null && pkgList.contains(appInfo.getAppPackageName())) {
                    List<GlobalConfigBean.DataBean.Pkg64ListBean> pkg64Lists = data.getPkg64List();
                    if (pkg64Lists != null) {
                        for (GlobalConfigBean.DataBean.Pkg64ListBean pkg64ListBean1 : pkg64Lists) {
                            if (TextUtils.equals(pkg64ListBean1.getPkg(), appInfo.getAppPackageName())) {
                                pkg64ListBean = pkg64ListBean1;
                                break;
                            }
                        }
                    }
                }
            }
            pkg64Bean = pkg64ListBean;
        }

        Log.d(LOG_TAG, "checkNeedUpdateInnerApk: pkg64Bean = " + pkg64Bean);

        // A missing entry or a ui_force_type of empty or "0" means no prompt. Non-numeric type
        // text makes parseInt throw NumberFormatException out of this method.
        if (pkg64Bean == null || TextUtils.isEmpty(pkg64Bean.getUi_force_type())
                || Integer.parseInt(pkg64Bean.getUi_force_type()) == 0) {
            callBackForResult(callback, ResultCallback.RESULT_OK);
            return;
        }

        // The serial-pool task only hands the work on to the computation pool, so the file and
        // version reads run off the caller's thread.
        ThreadPools.executeSerial(new Runnable() {
            @Override
            public void run() {
                ThreadPools.executeComputation(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null || appInfo == null) {
                            callBackForResult(callback, ResultCallback.RESULT_OK);
                            return;
                        }

                        // The installed sourceDir is preferred, and it is dropped when the file no
                        // longer exists.
                        ApplicationInfo applicationInfo = CacheCleaner.getInstance()
                                .getApplicationInfo(appInfo.getUid(),
                                        appInfo.getAppPackageName(), -1);
                        String apkPath = null;
                        if (applicationInfo != null) {
                            apkPath = applicationInfo.sourceDir;
                            if (!new File(apkPath).exists()) {
                                apkPath = null;
                            }
                        }

                        // The fallback for an SD-card import is the bundled copy from
                        // Arm64Utils.getInnerApkPath; otherwise the AppInfo path is used. Again, a
                        // non-existent file yields null.
                        if (TextUtils.isEmpty(apkPath)) {
                            apkPath = appInfo.isImportFromSdCard()
                                    ? Arm64Utils.getInnerApkPath(context, appInfo.getAppPackageName())
                                    : appInfo.getPath();
                            if (!new File(apkPath).exists()) {
                                apkPath = null;
                            }
                        }

                        int apkVersion;
                        // A version is read only when the path string contains the host's package
                        // name; any other path, or no path, gives 0 and ends the check with
                        // RESULT_OK.
                        if (!TextUtils.isEmpty(apkPath) && apkPath.contains(context.getPackageName())) {
                            apkVersion = ChannelInfo.getApkVersionCodeByPath(context, apkPath);
                        } else {
                            apkVersion = 0;
                        }

                        Log.d(LOG_TAG, "checkNeedUpdateInnerApk: apkPath = " + apkPath + ", " + apkVersion);

                        if (apkVersion == 0) {
                            callBackForResult(callback, ResultCallback.RESULT_OK);
                            return;
                        }

                        int latestVersion;
                        try {
                            // The target version comes from the config entry; text that cannot be
                            // parsed ends the check with RESULT_OK instead of throwing.
                            latestVersion = Integer.parseInt(pkg64Bean.getVer());
                        } catch (NumberFormatException e) {
                            callBackForResult(callback, ResultCallback.RESULT_OK);
                            return;
                        }
                        // A config version of 0 is replaced by the package's version code when
                        // both ABIs are present. Example: apkVersion 120, ver "0", version code
                        // 130 gives needUpdate true.
                        if (latestVersion == 0 &&
                                Arm64Utils.isArmBoth(context, appInfo.getAppPackageName(), apkPath)) {
                            latestVersion = ChannelInfo.getVersionCode(
                                    context, appInfo.getAppPackageName());
                            Log.d(LOG_TAG, "checkNeedUpdateInnerApk 32&64 = " + latestVersion);
                        }

                        final String uiForce = pkg64Bean.getUi_force();
                        // Strictly older only; equal versions report RESULT_OK.
                        final boolean needUpdate = apkVersion < latestVersion;

                        Log.d(LOG_TAG, "checkNeedUpdateInnerApk: apkVersion = " + apkVersion + ", " +
                                uiForce + ", " + latestVersion + ", " + needUpdate);

                        if (needUpdate) {
                            final String ui_force_type = pkg64Bean.getUi_force_type();
                            final String ui_force_content = pkg64Bean.getUi_force_content();
                            Log.d(LOG_TAG, "checkNeedUpdateInnerApk: ui_force_type = " +
                                    ui_force_type + ", " + ui_force_content);

                            // For type 1 the prompt is skipped when the stored not-remind value
                            // equals latestVersion. With 130 stored and latest 130 it reports OK;
                            // once latest becomes 131 the dialog appears again.
                            if (!TextUtils.isEmpty(ui_force_type) && Integer.parseInt(ui_force_type) == 1
                                    && SpManager.getInt(context, "inner_app",
                                    "_exceed_install_not_remind" + appInfo.getAppPackageName(), 0)
                                    == latestVersion) {
                                callBackForResult(callback, ResultCallback.RESULT_OK);
                                return;
                            }

                            // Effectively final copies so the anonymous listeners below can
                            // capture them.
                            final int notRemindVersion = latestVersion;
                            final int currentApkVersion = apkVersion;
                            ThreadPools.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A one-element array lets the anonymous CheckListener record
                                    // the checkbox state for onLeftClick to read.
                                    boolean[] checkedHolder = new boolean[]{false};

                                    // Type 3 shows the checkbox, type 1 presets it as checked, and
                                    // the title falls back to a stock string when ui_force_content
                                    // is empty.
                                    final Dialog dialog = new NoticeDialogUtil.Builder()
                                            .setHideLeftButton(true)
                                            .setTitle(TextUtils.isEmpty(ui_force_content)
                                                    ? context.getString(R.string.app_wechat_need_update) : ui_force_content)
                                            .setShowCheckBox(!TextUtils.isEmpty(ui_force_type)
                                                    && Integer.parseInt(ui_force_type) == 3)
                                            .setLeftText(context.getString(R.string.mutli_wechat_continue_launch))
                                            .setRightText(context.getString(R.string.update_now))
                                            .setCheckBoxChecked(!TextUtils.isEmpty(ui_force_type)
                                                    && Integer.parseInt(ui_force_type) == 1)
                                            .setCheckListener(new NoticeDialogUtil.CheckListener() {
                                                @Override
                                                public void onChecked(boolean checked) {
                                                    checkedHolder[0] = checked;
                                                }
                                            })
                                            .setButtonListener(new NoticeDialogUtil.ButtonListener() {
                                                @Override
                                                public void onLeftClick(Dialog dialog) {
                                                    if (dialog != null) {
                                                        dialog.dismiss();
                                                    }
                                                    // A checked box stores latestVersion as the
                                                    // not-remind marker; unchecked stores 0, which never
                                                    // matches a parsed positive version in the check
                                                    // above.
                                                    SpManager.putInt3(context, "inner_app",
                                                            "_exceed_install_not_remind"
                                                                    + appInfo.getAppPackageName(), checkedHolder[0] ? notRemindVersion : 0);
                                                    callBackForResult(callback, ResultCallback.RESULT_OK);
                                                }

                                                @Override
                                                public void onRightClick(Dialog dialog) {
                                                    if (dialog != null) {
                                                        dialog.dismiss();
                                                    }
                                                    // The update path gets the version read from the
                                                    // bundled APK so updateInnerApk can compare against
                                                    // it.
                                                    updateInnerApk(context, appInfo, pkg64Bean, currentApkVersion, callback);
                                                }
                                            }).show(context);

                                    Log.d(LOG_TAG, "checkNeedUpdateInnerApk: dialog = " + dialog);
                                    // The dialog is shown here again only when show(context)
                                    // returned one that is not yet showing and the context is a
                                    // non-finishing Activity. Outside touches are disabled so only
                                    // the buttons or Back can close it.
                                    if (dialog != null && !dialog.isShowing() && context != null
                                            && (context instanceof Activity) && !((Activity) context).isFinishing()) {
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                                Log.d(LOG_TAG, "onKey: keyCode = " + keyCode + ", " + context);
                                                // Back dismisses the dialog and reports
                                                // RESULT_FAILED; returning false still passes the
                                                // key on to the dialog.
                                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                    if (dialog != null && dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                    callBackForResult(callback, ResultCallback.RESULT_FAILED);
                                                }
                                                return false;
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            // Not older than the target, so the caller simply proceeds.
                            callBackForResult(callback, ResultCallback.RESULT_OK);
                        }
                    }
                });
            }
        });
    }

    /**
     * A null callback is only logged. Otherwise the result is always delivered on the main thread,
     * whichever pool produced it.
     */
    private static void callBackForResult(final ResultCallback callback,
                                          final int result) {
        Log.d(LOG_TAG, "callBackForResult: " + callback + ", " + result);
        if (callback != null) {
            ThreadPools.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        }
    }

    private static void updateInnerApk(final Context context,
                                       final AppInfo appInfo,
                                       final GlobalConfigBean.DataBean.Pkg64ListBean pkg64Bean,
                                       final int currentVersion,
                                       final ResultCallback callback) {
        // apkPath is the installed APK, while apkVersion below comes from the bundled inner copy;
        // the branches compare both against currentVersion.
        String apkPath = ChannelInfo.getInstalledApkPath(context, appInfo.getAppPackageName());
        boolean arm64_32 = Arm64Utils.isArmBoth(
                context, appInfo.getAppPackageName(), apkPath);
        int apkVersion = ChannelInfo.getApkVersionCodeByPath(
                context, Arm64Utils.getInnerApkPath(context, appInfo.getAppPackageName()));
        boolean arm64 = Arm64Utils.isArm64Installed(context, appInfo.getAppPackageName());
        Log.d(LOG_TAG, "run: arm64 = " + arm64 + ", arm32_64 = " + arm64_32);
        // With the 64-bit variant installed, a download starts only when the config version
        // exceeds both the version passed in and the inner copy's version. Otherwise a "latest
        // version" toast is shown and RESULT_OK is reported.
        if (arm64) {
            Log.d(LOG_TAG, ((pkg64Bean != null ? (Object) pkg64Bean.getVer() : (Object) Integer.valueOf(0)) +
                    ", " + currentVersion + ", " + apkVersion));
            if (pkg64Bean != null && Integer.parseInt(pkg64Bean.getVer()) > currentVersion
                    && Integer.parseInt(pkg64Bean.getVer()) > apkVersion) {
                ArmBean armBean = Arm64Utils.findArmBean(context, appInfo.getAppPackageName());
                // The ArmBean is tagged with the caller's uid and package before
                // checkNeedDownloadApk uses it.
                armBean.setUid(appInfo.getUid());
                armBean.setClickPkg(appInfo.getAppPackageName());
                Arm64Utils.checkNeedDownloadApk(context, armBean, false, appInfo, true,
                        new Arm64Utils.ArmCheckListener() {
                            @Override
                            public void onSuccess() {
                                Log.d(LOG_TAG, "onSuccess: ");
                                // onSuccess may arrive off the main thread, so the toast and
                                // result are posted there; onFailed maps directly to
                                // RESULT_FAILED.
                                ThreadPools.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(context, context.getResources()
                                                .getString(R.string.now_is_the_last_version));
                                        callBackForResult(callback, ResultCallback.RESULT_OK);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(String msg) {
                                Log.d(LOG_TAG, "onFailed: " + msg);
                                callBackForResult(callback, ResultCallback.RESULT_FAILED);
                            }
                        });
            } else {
                ThreadPools.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(context, context.getResources()
                                .getString(R.string.now_is_the_last_version));
                        callBackForResult(callback, ResultCallback.RESULT_OK);
                    }
                });
            }
        } else {
            // Without the 64-bit variant but with both ABIs present, the installed APK's version
            // decides whether a local repair is worth doing.
            if (arm64_32) {
                int apkVersionWithLocalPath = ChannelInfo.getApkVersionCodeByPath(context, apkPath);
                Log.d(LOG_TAG, "apkVersionWithLocalPath: = " + apkVersionWithLocalPath + ", " +
                        currentVersion + ", " + apkVersion);

                // Example: installed 140, current 120, inner copy 120 leads to the repair path.
                // Installed 120 leads to the "latest version" toast.
                if (apkVersionWithLocalPath > currentVersion && apkVersionWithLocalPath > apkVersion) {
                    // The progress dialog is shown from the calling thread, which is the main
                    // thread when reached from onRightClick, before the IO work starts.
                    final ProgressDialogUtil progressHelper = ProgressDialogUtil.getInstance();
                    progressHelper.setContext(context);
                    progressHelper.showProgress("inner_apk_has_update_ing");

                    ThreadPools.executeIo(new Runnable() {
                        @Override
                        public void run() {
                            // Package flag, dex check and game repair run in this order on the IO
                            // pool. The progress dialog is dismissed and RESULT_OK is reported
                            // only after all three return.
                            ChannelInfo.setPackageFlag(appInfo.getAppPackageName(), true);
                            RepairUtil.checkDexFiles(context, null, appInfo);
                            ChannelInfo.repairGame(context, appInfo);

                            ThreadPools.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressHelper.dismiss();
                                    ToastUtils.showToast(context, context.getResources()
                                            .getString(R.string.inner_apk_has_update_last));
                                    callBackForResult(callback, ResultCallback.RESULT_OK);
                                }
                            });
                        }
                    });
                } else {
                    ThreadPools.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context, context.getResources()
                                    .getString(R.string.now_is_the_last_version));
                            callBackForResult(callback, ResultCallback.RESULT_OK);
                        }
                    });
                }
            } else {
                // Neither 64-bit nor dual-ABI: nothing to update, so RESULT_OK is reported with no
                // toast.
                ThreadPools.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callBackForResult(callback, ResultCallback.RESULT_OK);
                    }
                });
            }
        }
    }

    /**
     * Receives the final outcome of checkNeedUpdate, always on the main thread.
     */
    public interface ResultCallback {

        int RESULT_FAILED = 0;
        int RESULT_OK = 1;

        void onResult(int result);
    }
}
