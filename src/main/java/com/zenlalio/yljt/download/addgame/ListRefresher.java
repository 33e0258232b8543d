package com.zenlalio.yljt.download.addgame;

import android.content.Context;

/**
 * Hook the add-app screen calls around filling its app list: init before loading, onListUpdated
 * after the adapter got the new items. Nothing in the tree observes these calls, so it only keeps
 * the application context it was set up with.
 */
public class ListRefresher {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void onListUpdated() {
    }
}
