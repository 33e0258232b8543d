package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.downloadmodule.Downloader;
import com.google.gson.Gson;
import com.torsarix.nui.yhsuper.bean.ArmBean;
import com.torsarix.nui.yhsuper.bean.GlobalConfigBean;
import com.zenlalio.game.R;
import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.yljt.ara40lhg.config.FilePaths;
import com.zenlalio.yljt.download.AbiManager;
import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.yljt.download.FileUtil;
import com.zenlalio.yljt.widget.DownloadDialog;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ABI checks of a package's native libraries against this process, and the apk copies kept for
 * it: the inner copy in the app's files, and the arm64 build downloaded from the server config.
 */
public class Arm64Utils {

    private static final String TAG = "Arm64Utils";

    public static final int ARM_NONE = 0;
    public static final int ARM_32 = 1;
    public static final int ARM_64 = 2;
    public static final int ARM_BOTH = 3;

    private static Arm64Utils instance;

    public interface ArmCheckListener {
        void onSuccess();

        void onFailed(String info);
    }

    public interface DialogListener {
    }

    public static synchronized Arm64Utils getInstance() {
        if (instance == null) {
            instance = new Arm64Utils();
        }
        return instance;
    }

    // ---------------------------------------------------------------- ABI checks

    /**
     * ARM_32, ARM_64 or ARM_BOTH for the arm libraries in the apk (and its split apks beside it),
     * ARM_NONE when it has none. A null apkPath means the installed apk.
     */
    public static int checkArmType(Context context, String pkg, String apkPath) {
        String path = apkPath != null ? apkPath : ChannelInfo.getInstalledApkPath(context, pkg);
        Set<String> abis = nativeAbis(path);
        boolean has64 = abis.contains("arm64-v8a");
        boolean has32 = abis.contains("armeabi-v7a") || abis.contains("armeabi");
        return (has64 ? ARM_64 : 0) | (has32 ? ARM_32 : 0);
    }

    public static boolean isArm64Only(Context context, String pkg, String apkPath) {
        return checkArmType(context, pkg, apkPath) == ARM_64;
    }

    public static boolean isArm32Only(Context context, String pkg, String apkPath) {
        return checkArmType(context, pkg, apkPath) == ARM_32;
    }

    public static boolean isArmBoth(Context context, String pkg, String apkPath) {
        return checkArmType(context, pkg, apkPath) == ARM_BOTH;
    }

    /** The apk runs in a 64-bit process: it has arm64 libraries or none. */
    public static boolean supportsArm64(Context context, String pkg, String apkPath) {
        int type = checkArmType(context, pkg, apkPath);
        return type == ARM_NONE || (type & ARM_64) != 0;
    }

    /** The installed apk matches this process's ABI. */
    public static boolean isArmMatch(Context context, String pkg) {
        String path = ChannelInfo.getInstalledApkPath(context, pkg);
        return path != null && isArmMatch(context, pkg, path);
    }

    /** The apk has no arm libraries, or has those of this process's ABI. */
    public static boolean isArmMatch(Context context, String pkg, String apkPath) {
        int type = checkArmType(context, pkg, apkPath);
        if (type == ARM_NONE) {
            return true;
        }
        return (type & (AbiManager.checkIsAbi64() ? ARM_64 : ARM_32)) != 0;
    }

    /** A 64-bit process can't run the apk and needs its arm64 build. */
    public static boolean isArm64Required(Context context, String pkg, String apkPath) {
        return AbiManager.checkIsAbi64() && checkArmType(context, pkg, apkPath) == ARM_32;
    }

    /** The installed package has arm64 libraries. */
    public static boolean isArm64Installed(Context context, String pkg) {
        return (checkArmType(context, pkg, null) & ARM_64) != 0;
    }

    /** The downloaded arm64 build is there and not older than the installed package. */
    public static boolean isArm64New(Context context, String pkg) {
        String path = getArm64ApkPath(context, pkg);
        return new File(path).exists() && (checkArmType(context, pkg, path) & ARM_64) != 0
                && ChannelInfo.getApkVersionCodeByPath(context, path) >= ChannelInfo.getVersionCode(context, pkg);
    }

    private static Set<String> nativeAbis(String path) {
        Set<String> abis = new HashSet<String>();
        if (path == null) {
            return abis;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            File[] apks = file.listFiles();
            if (apks != null) {
                for (File f : apks) {
                    if (f.getName().endsWith(".apk")) {
                        addAbis(f, abis);
                    }
                }
            }
            return abis;
        }
        addAbis(file, abis);
        File[] splits = file.getParentFile() != null ? file.getParentFile().listFiles() : null;
        if (splits != null) {
            for (File f : splits) {
                if (f.getName().startsWith("split_") && f.getName().endsWith(".apk")) {
                    addAbis(f, abis);
                }
            }
        }
        return abis;
    }

    private static void addAbis(File apk, Set<String> abis) {
        if (!apk.isFile()) {
            return;
        }
        try {
            ZipFile zip = new ZipFile(apk);
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                String name = e.nextElement().getName();
                if (name.startsWith("lib/") && name.endsWith(".so")) {
                    String[] parts = name.split("/");
                    if (parts.length >= 3) {
                        abis.add(parts[1]);
                    }
                }
            }
            zip.close();
        } catch (Exception e) {
            Log.d(TAG, "addAbis " + apk + " " + e);
        }
    }

    // ---------------------------------------------------------------- apk copies

    /** The inner copy of the package's apk, in the app's files. */
    public static String getInnerApkPath(Context context, String pkg) {
        return context.getFilesDir() + File.separator + "inner_apk" + File.separator + pkg + File.separator + "base.apk";
    }

    /** The inner copy last chosen for the package (see chooseUsableApkPath), else the default one. */
    public static String getLastInnerApkPath(Context context, String pkg) {
        String last = SpManager.getString(context, SpManager.INNER_APP, SpManager.INNER_APK_LAST_PATH_PREFIX + pkg, null);
        return TextUtils.isEmpty(last) ? getInnerApkPath(context, pkg) : last;
    }

    public static boolean hasInnerApk(Context context, String pkg) {
        return new File(getLastInnerApkPath(context, pkg)).exists() || new File(getInnerApkPath(context, pkg)).exists();
    }

    /** Where a new inner copy goes; it is remembered as the last inner apk. */
    public static String chooseUsableApkPath(Context context, String pkg) {
        String path = getInnerApkPath(context, pkg);
        SpManager.putString4(context, SpManager.INNER_APP, SpManager.INNER_APK_LAST_PATH_PREFIX + pkg, path, true);
        return path;
    }

    /** The apk downloaded for the package (its arm64 build). */
    public static String getDownloadApkPath(Context context, String pkg) {
        return FilePaths.getApkDownloadPath(context, pkg) + pkg + ".apk";
    }

    public static String getArm64ApkPath(Context context, String pkg) {
        return getDownloadApkPath(context, pkg);
    }

    public static String getArm64ApkDir(Context context, String pkg) {
        return FilePaths.getApkDownloadPath(context, pkg);
    }

    /** The apk to run: the last inner copy if there is one, else the installed apk. */
    public static String getApkPath(Context context, String pkg) {
        String inner = getLastInnerApkPath(context, pkg);
        return new File(inner).exists() ? inner : ChannelInfo.getInstalledApkPath(context, pkg);
    }

    // ---------------------------------------------------------------- arm64 download

    /** The package's arm64 build as listed by the server's global config, or null. */
    public static ArmBean findArmBean(Context context, String pkg) {
        String json = SpManager.getString(context, SpManager.GLOBAL_CONFIG_FROM_SERVER, SpManager.CONFIG_VALUE_ALL, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            GlobalConfigBean bean = new Gson().fromJson(json, GlobalConfigBean.class);
            if (bean == null || bean.getData() == null || bean.getData().getPkg64List() == null) {
                return null;
            }
            for (GlobalConfigBean.DataBean.Pkg64ListBean p : bean.getData().getPkg64List()) {
                if (pkg.equals(p.getPkg())) {
                    ArmBean arm = new ArmBean();
                    arm.setPkgName(pkg);
                    arm.setDownloadUrl(p.getDown_url());
                    arm.setApkMd5(p.getMd5());
                    arm.setApkSize(toInt(p.getSize()));
                    arm.setVerCode(toInt(p.getVer()));
                    arm.setFileDownloadPath(getDownloadApkPath(context, pkg));
                    return arm;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "findArmBean " + e);
        }
        return null;
    }

    /**
     * Succeeds at once when the inner copy is already the listed build (same md5, or with
     * needUpdate a version not older than it); otherwise downloads it with the dialog.
     */
    public static void checkNeedDownloadApk(Context context, ArmBean bean, boolean importWx, AppInfo info,
                                            boolean needUpdate, ArmCheckListener listener) {
        String inner = getInnerApkPath(context, bean.getPkgName());
        if (new File(inner).exists()) {
            boolean current = needUpdate
                    ? ChannelInfo.getApkVersionCodeByPath(context, inner) >= bean.getVerCode()
                    : md5Matches(new File(inner), bean.getApkMd5());
            if (current) {
                listener.onSuccess();
                return;
            }
        }
        getInstance().showDownloadDialog(context, bean, importWx, needUpdate, listener);
    }

    /**
     * Downloads the arm64 build into the download path with a progress dialog, checks its md5,
     * copies it to the inner apk path and reports.
     */
    public void showDownloadDialog(final Context context, final ArmBean bean, boolean importWx, boolean needUpdate,
                                   final ArmCheckListener listener) {
        bean.setImportWx(importWx);
        bean.setNeedUpdate(needUpdate);
        if (bean.getDownloadUrl() == null) {
            listener.onFailed("no_url");
            return;
        }
        final File target = new File(getDownloadApkPath(context, bean.getPkgName()));
        Downloader.startDownload(context.getApplicationContext(), bean.getDownloadUrl(),
                new File(target.getAbsolutePath() + ".tmp"), new Downloader.DownloadListener() {

                    private DownloadDialog dialog;

                    @Override
                    public void onStart() {
                        dialog = new DownloadDialog.Builder()
                                .setMessage(context.getString(R.string.downloading_please_wait))
                                .setProgress(100)
                                .setMax(0)
                                .setCancelable(false)
                                .create(context);
                        dialog.show();
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (dialog != null) {
                            dialog.updateProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(final String path) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // the md5 and the copies run off the main thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final String error = finish(new File(path));
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (error == null) {
                                            listener.onSuccess();
                                        } else {
                                            failed(error);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }

                    private String finish(File tmp) {
                        if (!TextUtils.isEmpty(bean.getApkMd5()) && !md5Matches(tmp, bean.getApkMd5())) {
                            tmp.delete();
                            return "md5_mismatch";
                        }
                        target.delete();
                        File inner = new File(chooseUsableApkPath(context, bean.getPkgName()));
                        inner.getParentFile().mkdirs();
                        if (!tmp.renameTo(target) || !FileUtil.copyFile(target.getAbsolutePath(), inner.getAbsolutePath())) {
                            return "copy_failed";
                        }
                        return null;
                    }

                    @Override
                    public void onFailed(String msg) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        failed(msg);
                    }

                    private void failed(String msg) {
                        Toast.makeText(context, R.string.ds_error_dload_failed, Toast.LENGTH_SHORT).show();
                        listener.onFailed(msg);
                    }
                });
    }

    private static boolean md5Matches(File file, String md5) {
        try {
            String hash = Md5Util.hashFile(file);
            return hash != null && hash.equalsIgnoreCase(md5);
        } catch (Exception e) {
            return false;
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
