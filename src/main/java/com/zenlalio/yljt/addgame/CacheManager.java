package com.zenlalio.yljt.addgame;

import com.zenlalio.game.App;

import java.util.concurrent.ConcurrentHashMap;

/**
 * String cache without a Context: values are kept in memory and written through to CacheStore
 * with the application context, so they survive a restart.
 */
public class CacheManager {

    private static final CacheManager instance = new CacheManager();

    private final ConcurrentHashMap<String, String> memory = new ConcurrentHashMap<>();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return instance;
    }

    /** null when nothing is cached under the key */
    public String get(String key) {
        String value = memory.get(key);
        if (value == null && App.context != null) {
            value = CacheStore.getInstance().get(App.context, key);
            if (value != null) {
                memory.put(key, value);
            }
        }
        return value;
    }

    public void put(String key, String value) {
        if (value == null) {
            memory.remove(key);
        } else {
            memory.put(key, value);
        }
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
