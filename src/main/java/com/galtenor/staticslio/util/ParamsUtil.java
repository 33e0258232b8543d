package com.galtenor.staticslio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class ParamsUtil {
    private static final String TAG = "ParamsUtil";

    public static final String KEY_CQID = "statistics_cqid";
    public static final String KEY_UQID = "statistics_uqid";

    /**
     * Missing keys read as "". MODE_MULTI_PROCESS from API 11 lets other processes' writes be
     * seen.
     */
    public static String getPrefString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(
                "hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        return sp.getString(key, "");
    }

    public static void putPrefString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(
                "hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // commit writes synchronously before returning.
        sp.edit().putString(key, value).commit();
    }
}
