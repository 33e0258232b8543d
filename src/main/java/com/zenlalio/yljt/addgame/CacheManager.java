package com.zenlalio.yljt.addgame;

import com.zenlalio.game.App;

/**
 * String cache without a Context: values live in CacheStore under the application context, so
 * they survive a restart (the preferences behind it are held in memory by Android).
 */
public class CacheManager {

    private static final CacheManager instance = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return instance;
    }

    /** null when nothing is cached under the key */
    public String get(String key) {
        return App.context == null ? null : CacheStore.getInstance().get(App.context, key);
    }

    public void put(String key, String value) {
        if (App.context != null) {
            CacheStore.getInstance().put(App.context, key, value);
        }
    }

    public String getString(String key) {
        return get(key);
    }

    public void putString(String key, String value) {
        put(key, value);
    }
}
