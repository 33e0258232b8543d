/*
 * Stores the per-key config maps of a ConfigStore in the file given by HostEnv.getVsConfigFile(),
 * through the ParcelWriter hooks it overrides. Both writeData and readData work on the same
 * SparseArray returned by store.getConfigs(), so what is read is merged into the live store. The
 * data is tagged with a three-char magic and version 1, and its body is an entry count followed by
 * key and map pairs.
 */
package com.telmeno.clone.server.config;

import android.os.Parcel;
import android.util.SparseArray;

import com.telmeno.clone.helper.ParcelWriter;
import com.telmeno.clone.os.HostEnv;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * @see ConfigStore
 */
/* package */ class SparseConfigParcel extends ParcelWriter {

    private final static char[] MAGIC = new char[]{'v', 's', 'a'};

    private final ConfigStore store;

    SparseConfigParcel(ConfigStore map) {
        super(HostEnv.getVsConfigFile());
        this.store = map;
    }

    @Override
    public void writeMagic(Parcel in) {
        in.writeCharArray(MAGIC);
    }

    @Override
    public boolean verifyMagic(Parcel out) {
        char[] magic = out.createCharArray();
        return Arrays.equals(magic, MAGIC);
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public int getCurrentVersion() {
        return 1;
    }

    @Override
    public boolean onVersionMismatch(int oldV, int newV) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }


    @Override
    public void writeData(Parcel in) {
        SparseArray<HashMap<String, VSConfig>> array = store.getConfigs();
        int size = array.size();
        // The count comes first so readData knows how many key and map pairs follow; an empty
        // store writes only 0.
        in.writeInt(size);
        // entries are written from the last index down to the first
        while ((size--) > 0) {
            // The post-decrement turns size into a valid index: with 3 entries the test sees 3, 2,
            // 1 and the body uses indexes 2, 1, 0.
            int key = array.keyAt(size);
            Map<String, VSConfig> value = array.valueAt(size);
            in.writeInt(key);
            in.writeMap(value);
        }
    }

    @Override
    public void readData(Parcel in) {
        SparseArray<HashMap<String, VSConfig>> array = store.getConfigs();
        int size = in.readInt();
        // Each pair is read in the order written, an int key then the map, and both sides must
        // keep that order.
        while ((size--) > 0) {
            int key = in.readInt();
            HashMap<String, VSConfig> value = in.readHashMap(VSConfig.class.getClassLoader());
            // The existing array is not cleared, so a key already present is replaced and other
            // keys stay; the reversed write order does not matter because SparseArray keeps keys
            // sorted.
            array.put(key, value);
        }
    }


}
