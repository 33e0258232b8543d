package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Notes each add of apps from the first-run dialog: how many times, and when last (prefs
 * "add_app").
 */
public class AddAppHelper {

    public static synchronized void onAddApps(Context context) {
        SharedPreferences sp = context.getSharedPreferences("add_app", Context.MODE_PRIVATE);
        sp.edit()
                .putInt("count", sp.getInt("count", 0) + 1)
                .putLong("last_time", System.currentTimeMillis())
                .commit();
    }
}
