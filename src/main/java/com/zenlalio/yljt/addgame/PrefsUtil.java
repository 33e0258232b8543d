package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 应用信息的 SharedPreferences 读写，文件为 AppConfig.SP_INFO_YH。
 * 字符串读取不返回 null，整数未保存时返回 -1，集合返回可修改的副本。
 */
public class PrefsUtil {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(AppConfig.SP_INFO_YH, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanDefaultFalse(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static boolean getBooleanDefaultTrue(Context context, String key) {
        return getSp(context).getBoolean(key, true);
    }

    /** 未保存时为 true */
    public static boolean getBoolean(Context context, String key) {
        return getBooleanDefaultTrue(context, key);
    }

    /** 未保存时为 true */
    public static boolean getBoolean2(Context context, String key) {
        return getBooleanDefaultTrue(context, key);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    /** 未保存时为空串 */
    public static String getString(Context context, String key) {
        String value = getSp(context).getString(key, "");
        return value == null ? "" : value;
    }

    /** 未保存时为空串 */
    public static String getString3(Context context, String key) {
        return getString(context, key);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    /** 未保存时为 -1 */
    public static int getInt(Context context, String key) {
        return getSp(context).getInt(key, -1);
    }

    /** 未保存时为 -1 */
    public static int getInt2(Context context, String key) {
        return getInt(context, key);
    }

    public static void putLong(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).apply();
    }

    /** 未保存时为 0 */
    public static long getLong2(Context context, String key) {
        return getSp(context).getLong(key, 0L);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        getSp(context).edit().putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
    }

    public static Set<String> getStringSet(Context context, String key) {
        Set<String> value = getSp(context).getStringSet(key, null);
        return value == null ? new HashSet<String>() : new HashSet<>(value);
    }

    public static Set<String> getStringSet2(Context context, String key) {
        return getStringSet(context, key);
    }
}
