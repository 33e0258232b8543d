package com.telmeno.clone.server.config;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * The engine's configs by virtual user and package, loaded from and saved to
 * HostEnv.getVsConfigFile() through SparseConfigParcel.
 */
public class ConfigStore {
    private final SparseArray<HashMap<String, VSConfig>> configs = new SparseArray<>();
    private final SparseConfigParcel persistence = new SparseConfigParcel(this);

    public ConfigStore() {
        persistence.load();
    }

    public SparseArray<HashMap<String, VSConfig>> getConfigs() {
        return configs;
    }

    public void save() {
        persistence.save();
    }
}
