package com.zenlalio.yljt.addgame;

import android.content.Context;

/**
 * The on-disk side of the string cache: one private preferences file, keyed like CacheManager.
 */
public class CacheStore {

    private static final String FILE_NAME = "data_cache";
    private static final CacheStore instance = new CacheStore();

    private CacheStore() {
    }

    public static CacheStore getInstance() {
        return instance;
    }

    /** null when nothing is stored under the key */
    public String get(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public void put(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
