/*
 * Keeps small string values about the phone, mainly a list of IMEIs, in a process-wide in-memory
 * map backed by a private SharedPreferences file. Reads check the map first and fall back to
 * preferences, copying any non-empty hit into the map. Writes ignore empty values and values equal
 * to what is already stored, so repeating a save causes no disk write. An IMEI list is stored as
 * one semicolon-joined string under a single key and split back into a list on read.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机信息缓存到磁盘
 */

public class PhoneInfoCache {
    private static final String imeiKey = "imeis";

    /**
     * Shared by every caller in the process and filled by both getValue and saveValue; it never
     * holds an empty string, because both paths check for emptiness before putting.
     */
    private static final Map<String, String> cache = new HashMap<>();

    public static void saveValue(Context context, String key, String value) {
        if (!isNotEmpty(value)) {
            return;
        }
        // Comparing against getValue, which may load from preferences, skips the apply() when the
        // stored value already matches.
        String v = getValue(context, key);
        if (!value.equals(v)) {
            cache.put(key, value);
            PhoneInfoPrefs.putString(context, key, value);
        }
    }

    public static String getValue(Context context, String key) {
        String value = cache.get(key);
        // A miss goes to preferences, which return "" for an unknown key, so a key that was never
        // saved yields "" rather than null.
        if (!isNotEmpty(value)) {
            value = PhoneInfoPrefs.getString(context, key);
            if (isNotEmpty(value)) {
                cache.put(key, value);
            }
        }
        return value;
    }

    public static List<String> getImeis(Context context) {
        String value = getValue(context, imeiKey);
        return splitImeis(value);
    }

    public static void saveImeis(Context context, List<String> imeis) {
        // A null or empty list leaves the stored value unchanged, so this method cannot clear the
        // saved IMEIs.
        if (isNotEmpty(imeis)) {
            saveValue(context, imeiKey, joinImeis(imeis));
        }
    }

    public static boolean isNotEmpty(String string) {
        return !TextUtils.isEmpty(string);
    }

    public static boolean isNotEmpty(List<String> strings) {
        return strings != null && !strings.isEmpty();
    }

    /**
     * The separator goes only between items, e.g. ["a","b","c"] becomes "a;b;c" with no trailing
     * semicolon.
     */
    private static String joinImeis(List<String> imeis) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < imeis.size(); i++) {
            if (i == imeis.size() - 1) {
                sb.append(imeis.get(i));
            } else {
                sb.append(imeis.get(i));
                sb.append(';');
            }
        }
        return sb.toString();
    }

    private static List<String> splitImeis(String value) {
        if (isNotEmpty(value)) {
            // String.split drops trailing empty strings but keeps inner ones, so "a;;b" gives
            // ["a","","b"]; Arrays.asList returns a fixed-size list, and add or remove on it
            // throws UnsupportedOperationException.
            String[] imeis = value.split(";");
            return Arrays.asList(imeis);
        } else {
            return new ArrayList<>();
        }
    }

    private static class PhoneInfoPrefs {
        private static SharedPreferences prefs;
        private final static String PREFS_NAME = "dualaid_phone_info";

        public static SharedPreferences getPrefs(Context context) {
            // Created from the first context passed in and then reused for every later call.
            if (prefs == null) {
                prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            return prefs;
        }

        public static void putString(Context context, String key, String value) {
            getPrefs(context).edit().putString(key, value).apply();
        }

        public static String getString(Context context, String key) {
            return getPrefs(context).getString(key, "");
        }
    }

}
