package io;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmeno.domultiple.TelmenoApp;

/**
 * The telmeno preferences: ad-free time won by rewards, rating flags and plain switches.
 */
public class AdFreePrefs {
    private static final String NAME = "ad_free_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(TelmenoApp.getApp());
    }

    /** Counts the rewards granted for watching a video. */
    public static void recordAdFreeReward() {
        SharedPreferences sp = prefs();
        sp.edit().putInt("ad_free_reward_count", sp.getInt("ad_free_reward_count", 0) + 1).apply();
    }

    public static void setAdFreeUntil(long timeMs) {
        prefs().edit().putLong("ad_free_until", timeMs).apply();
    }

    public static void setRatedGood(boolean good) {
        prefs().edit().putBoolean("rated_good", good).apply();
    }

    public static void setRatedInStore(boolean rated) {
        prefs().edit().putBoolean("rated_in_store", rated).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
