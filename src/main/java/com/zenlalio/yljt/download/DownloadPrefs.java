/*
 * Wraps one private SharedPreferences file, "download_sp", in a singleton for the whole process
 * that is built from the application context. Each put method writes through its own editor with
 * apply, so later reads see the value at once while the disk write runs in the background. Each
 * put also returns the same instance, so puts can be chained.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadPrefs {

    private static DownloadPrefs instance;
    private SharedPreferences prefs;

    private DownloadPrefs(Context context) {
        prefs = context.getSharedPreferences("download_sp", 0);
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances. The
     * application context is stored, so the static field holds no activity.
     */
    public static synchronized DownloadPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public DownloadPrefs putInt2(String key, int i) {
        prefs.edit().putInt(key, i).apply();
        return this;
    }

    public int getInt(String key, int i) {
        return prefs.getInt(key, i);
    }

    public DownloadPrefs putLong2(String key, long i) {
        prefs.edit().putLong(key, i).apply();
        return this;
    }

    /**
     * The boxed default is unboxed when passed on, so it must not be null.
     */
    public long getLong(String key, Long i) {
        return prefs.getLong(key, i);
    }

    public DownloadPrefs putFloat2(String key, float f) {
        prefs.edit().putFloat(key, f).apply();
        return this;
    }

    /**
     * Same rule as getLong: the boxed default is unboxed and must not be null.
     */
    public Float getFloat(String key, Float f) {
        return prefs.getFloat(key, f);
    }

    public DownloadPrefs putBoolean2(String key, boolean b) {
        prefs.edit().putBoolean(key, b).apply();
        return this;
    }

    public Boolean getBoolean(String key, boolean b) {
        return prefs.getBoolean(key, b);
    }

    public DownloadPrefs putString2(String key, String s) {
        prefs.edit().putString(key, s).apply();
        return this;
    }

    public String getString(String key, String s) {
        return prefs.getString(key, s);
    }

    /**
     * 删除指定key的值
     *
     * @param key key
     */
    public void remove(String key) {
        // Checking first means no editor is created or applied for a key that is absent.
        if (contains(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * 判断指定的key是否存在
     *
     * @param key key
     * @return 是否存在key
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
