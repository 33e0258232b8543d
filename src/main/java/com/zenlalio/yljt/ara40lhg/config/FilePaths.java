/*
 * Builds directory path strings under the app's internal files directory for downloaded packages
 * and speed profiles, optionally nested one level deeper by package name. Each getter only
 * concatenates and logs its result. Nothing is created on disk, so callers must create the
 * directories themselves.
 */
package com.zenlalio.yljt.ara40lhg.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class FilePaths {
    private static final String downloadNewDir = "packages/download-new-Dir";
    public static final String downloadDir = "packages/downloadDir";
    public static final String speedProfileDir = "packages/speed-profile-Dir";
    private static final  String logTag = "FileConstants";

    public static String getApkDownloadPath(Context context, String packageName) {
        String str = context.getFilesDir() + File.separator + downloadNewDir + File.separator;
        // A null or empty name returns the base directory. Otherwise, for a name pkg, the result
        // is <filesDir>/packages/download-new-Dir/pkg/, and it always ends in a separator.
        if (!TextUtils.isEmpty(packageName)) {
            str = str + packageName + File.separator;
        }
        Log.d(logTag, "getApkDownLoadPath: " + str);
        return str;
    }

    public static String getSpeedPath(Context context, String packageName) {
        // Uses downloadDir as its root, while getSpeedProfilePath uses speedProfileDir, so the
        // speed path and the profile path are separate trees.
        String str = context.getFilesDir() + File.separator + downloadDir + File.separator;
        if (!TextUtils.isEmpty(packageName)) {
            str = str + packageName + File.separator;
        }
        Log.d(logTag, "getSpeedPath: " + str);
        return str;
    }

    public static String getSpeedProfilePath(Context context, String packageName) {
        String str = context.getFilesDir() + File.separator + speedProfileDir + File.separator;
        if (!TextUtils.isEmpty(packageName)) {
            str = str + packageName + File.separator;
        }
        Log.d(logTag, "getSpeedProfilePath: " + str);
        return str;
    }
}
