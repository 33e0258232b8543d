/*
 * Reacts to system broadcasts. On boot it reads the app's style settings and starts a service in
 * this package by class name; the connectivity and media-mounted actions are matched but do
 * nothing here. The static networkHandler, when sent a message, checks the active network. It then
 * starts this package's download-component service with checkPeriod set, either on wifi or when
 * the "check_time" stored in the "platform" preferences is missing, in the future, or at least 24
 * hours old. The handler reads appContext, which only onReceive sets, so a broadcast must be
 * received before any message is handled.
 */
package com.zenlalio.yljt.download;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {
    public static final String TAG = "NotificationReceiver";
    /**
     * Turns true after the first handled message that finds a connected network; nothing here
     * resets it.
     */
    public static boolean hasChecked = false;
    /**
     * Set by onReceive and read by networkHandler. It is static so the handler, which has no
     * context of its own, can reach it.
     */
    private static Context appContext;

    /**
     * A Handler built with no Looper binds to the looper of the thread that first initializes this
     * class, so its messages are handled on that thread.
     */
    private static Handler networkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "NotificationReceiver handleMessage enter");
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            boolean connected = false;
            if (networkInfo != null) {
                Log.d(TAG, "NotificationReceiver handleMessage networkInfo != null");
                if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                    connected = true;
                }
                if (connected) {
                    SharedPreferences preferences = appContext
                            .getSharedPreferences("platform", (Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                    long lastCheckTime = preferences.getLong("check_time", 0);
                    long now = System.currentTimeMillis();
                    // Check on wifi, or when the last check is unknown or at least a day old
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                            || lastCheckTime == 0
                            || now < lastCheckTime
                            || now >= lastCheckTime + 24 * 3600 * 1000) {
                        try {
                            Intent intent = new Intent(
                                    appContext.getPackageName()
                                            + ".action.downloadcomp");
                            // Limiting the intent to this package makes it explicit, which
                            // startService requires from API 21.
                            intent.setPackage(appContext.getPackageName());
                            intent.putExtra("checkPeriod", true);
                            appContext.startService(intent);
                        } catch (Exception e) {
                        }
                    }
                    if (!hasChecked) {
                        hasChecked = true;
                    }
                    networkInfo.getType();
                }
            }

        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "NotificationReceiver onReceive enter");
        appContext = context;
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (action == null) {
            return;
        }
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {

            // Both style settings are read at boot; their return values are discarded.
            AppStyleConfig.getStyle(context);
            AppStyleConfig.getBannerStyle(context);

            Intent i = new Intent("com.galtenor.kxqp.action.SmtServServiceYH");
            i.setComponent(new ComponentName(context.getPackageName(),
                    "com.zenlalio.yljt.yjn19x2wfr4ed"));
            context.startService(i);
        }
    }

}
