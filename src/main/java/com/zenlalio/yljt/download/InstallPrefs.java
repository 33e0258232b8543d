package com.zenlalio.yljt.download;

import android.content.Context;
import android.content.SharedPreferences;

public class InstallPrefs {

    private static final String PREFS_NAME = "install_prefs";
    private static final String KEY_REFERRER_STORED = "referrer_info_store_flag";

    /**
     * Returns false until setReferrerStored has been called with true.
     */
    public static boolean isReferrerStored(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_REFERRER_STORED, false);
    }

    public static void setReferrerStored(Context context, boolean stored) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_REFERRER_STORED, stored);
        // commit writes synchronously, so a read right after sees the new value.
        edit.commit();
    }

}
