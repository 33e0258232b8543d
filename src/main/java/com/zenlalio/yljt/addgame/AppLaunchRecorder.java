package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the opens of each clone and keeps the time of the last one (prefs "app_launch").
 */
public class AppLaunchRecorder {

    public static synchronized void record(Context context, String packageName) {
        SharedPreferences sp = context.getSharedPreferences("app_launch", Context.MODE_PRIVATE);
        sp.edit()
                .putInt("count_" + packageName, sp.getInt("count_" + packageName, 0) + 1)
                .putLong("last_" + packageName, System.currentTimeMillis())
                .commit();
    }
}
