/*
 * Keeps a list of SkNativeInfoBean2 entries as one JSON string under the key skNativeInfo in
 * CacheManager. loadInfoList first checks for a serialized ArrayList file named skInfo in the app
 * files directory; if present, its contents are turned into beans through a Gson round trip, saved
 * over the cache and the file is deleted, and then the cached JSON is parsed. saveInfo replaces or
 * extends the stored list, getInfoListByUid and refreshInfo build on loadInfoList, and
 * getInstalledApkPath looks for an installed package's APK file.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.google.gson.Gson;
import com.zenlalio.game.App;
import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.yljt.applist.AppListManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class SkInfoUtils {
    private static final String TAG = "SkUtils";

    /**
     * With add true the stored entries come first and newInfo follows; when nothing is stored,
     * only newInfo is saved. With add false newInfo replaces the stored list.
     */
    public static void saveInfo(List<SkNativeInfoBean2> newInfo, boolean add) {
        if (add) {
            List<SkNativeInfoBean2> listFromFile = loadInfoList();
            if (listFromFile!=null && listFromFile.size()>0) {
                listFromFile.addAll(newInfo);
                newInfo = listFromFile;
            }
            for (int i=0; i<listFromFile.size(); i++) {
                Log.d(TAG, "saveInfoToPhone: " + add + ", " + listFromFile.get(i));
            }
        }
        String content = new Gson().toJson(newInfo);
        Log.d(TAG, "saveInfoToPhone: content = " + content);
        CacheManager.getInstance().putString("skNativeInfo", content);
    }

    public static ArrayList<SkNativeInfoBean2> loadInfoList() {
        try {
            FileInputStream in = null;
            ObjectInputStream inputStream = null;
            File file = getFile(App.appContext.getFilesDir() + File.separator + "skInfo");
            Log.d(TAG, "getSkInfoListBean: file = " + file.getAbsolutePath());
            if (file.exists() && file.isFile()) {
                in = new FileInputStream(file.toString());
                inputStream = new ObjectInputStream(in);
                // The file holds one serialized ArrayList whose element type is not checked here.
                ArrayList<?> infoListBean = (ArrayList<?>) inputStream.readObject();
                if (infoListBean != null && infoListBean.size() > 0) {
                    Gson g = new Gson();
                    // Writing the objects out as JSON and reading them back as SkNativeInfoBean2
                    // moves every field whose name matches, whatever the stored element class.
                    String infoString = g.toJson(infoListBean);
                    List<SkNativeInfoBean2> newInfoList = GsonUtils.fromJsonList(infoString, SkNativeInfoBean2.class);
                    // Overwrites the cached JSON with the file's contents.
                    saveInfo(newInfoList, false);
                }
                // Deleted after a successful read, even when the list was empty, so this step runs
                // once; if reading throws first, the file stays and is tried again on the next
                // call.
                file.delete();
            }
            if (inputStream!=null) {
                inputStream.close();
            }
            if (in!=null) {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<SkNativeInfoBean2> skNativeInfoBeans;
        try {
            String cacheData = CacheManager.getInstance().getString("skNativeInfo");
            Log.d(TAG, "getSkInfoListBean: cacheData = " + cacheData);
            // A missing or unparsable cache value makes fromJsonList return null; that list is an
            // ArrayList, so the cast holds.
            skNativeInfoBeans = (ArrayList<SkNativeInfoBean2>) GsonUtils.fromJsonList(cacheData, SkNativeInfoBean2.class);
        } catch (Exception e) {
            skNativeInfoBeans = new ArrayList<>();
            e.printStackTrace();
        }
        // Never returns null, so callers can loop over the result without a check.
        return skNativeInfoBeans==null ? new ArrayList<SkNativeInfoBean2>() : skNativeInfoBeans;
    }

    /**
     * Joins the names as nested path parts; with one name it is just new File(name).
     */
    private static File getFile(String... names) {
        if (names == null) {
            throw new NullPointerException("names must not be null--找不到skInfo这个文件");
        }
        File file = null;
        for (String name : names) {
            if (file == null) {
                file = new File(name);
            } else {
                file = new File(file, name);
            }
        }
        return file;
    }

    /**
     * Tries in order the sourceDir from PackageManager, then a fixed file name, then numbered
     * suffixes 1 to 99. On SDK 21 or higher with package com.a and no sourceDir, it checks
     * /data/app/com.a, then /data/app/com.a-1/base.apk, then /data/app/com.a-1/base.apk through
     * -99/base.apk. Returns null for an empty package name or when nothing exists.
     */
    public static String getInstalledApkPath(Context context, String packagename) {
        if (packagename == null || packagename.length() == 0)
            return null;

        String path = "/data/app/" + packagename;
        int sdk = Build.VERSION.SDK_INT;
        boolean isAndroid5OrHigher = false;
        if (sdk >= 21 /* Lollipop */) {
            isAndroid5OrHigher = true;
        }
        String appName = "/data/app/" + packagename + ".apk";
        if (isAndroid5OrHigher) {
            path = "/data/app/" + packagename;
            appName = "/data/app/" + packagename + "-1/base.apk";
        }
        try {
            String appSourceDir = context.getPackageManager()
                    .getApplicationInfo(packagename, 0).sourceDir;
            // When this lookup succeeds, the suffix loop below appends its suffixes to the
            // sourceDir path instead.
            path = new File(appSourceDir).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!(new File(path)).exists()) {
            if (!(new File(appName)).exists()) {
                boolean isExist = false;
                // Stops at the first existing file; i runs from 1 to 99.
                for (int i = 1; i < 100; i++) {
                    if (!isAndroid5OrHigher) {
                        if ((new File(path + "-" + i + ".apk")).exists()) {
                            path = path + "-" + i + ".apk";
                            isExist = true;
                            break;
                        }
                    } else {
                        if ((new File(path + "-" + i + File.separator + "base.apk"))
                                .exists()) {
                            path = path + "-" + i + File.separator + "base.apk";
                            isExist = true;
                            break;
                        }
                    }
                }
                if (isExist)
                    appName = path;
            }
            if (!(new File(appName)).exists()) {
                Log.d("", "getInstalledApkPath not find");
                return null;
            } else {
                return appName;
            }
        } else {
            return path;
        }
    }

    /**
     * Keeps the entries whose uid matches, in stored order; an empty stored list is returned as
     * is.
     */
    public static ArrayList<SkNativeInfoBean2> getInfoListByUid(int uid) {
        ArrayList<SkNativeInfoBean2> infoListBean = loadInfoList();
        if (infoListBean==null || infoListBean.size()<=0) return infoListBean;
        ArrayList<SkNativeInfoBean2> resetList = new ArrayList<>();
        for (int i=0; i<infoListBean.size(); i++) {
            if (infoListBean.get(i).getUid() == uid) {
                resetList.add(infoListBean.get(i));
            }
        }
        return resetList;
    }

    /**
     * Copies the current path and import-from-SD-card flag from AppListManager into each stored
     * entry that differs. An exception, such as a null AppInfo, skips only that entry, and the
     * list is saved once at the end only if any entry changed.
     */
    public static void refreshInfo(Context context) {
        List<SkNativeInfoBean2> infos = SkInfoUtils.loadInfoList();
        boolean needSave = false;
        for (int i=0; i<infos.size(); i++) {
            final SkNativeInfoBean2 bean2 = infos.get(i);
            AppInfo applist = null;
            try {
                applist = AppListManager.getInstance(context).getAppInfo(-1, bean2.getUid(), bean2.getAppPackageName());
                if (!TextUtils.equals(applist.getPath(), bean2.getPath())
                        || applist.isImportFromSdCard()!=bean2.isImportFromSdCard()) {
                    needSave = true;
                    bean2.setApkPath(applist.getPath());
                    bean2.setImportFromSdCard(applist.isImportFromSdCard());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (needSave) {
            saveInfo(infos, false);
        }
    }

}
