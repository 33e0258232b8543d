// Stand-in for the GDT splash ad: no ad service is reachable here, so it shows no ad and reports
// onNoAD to its listener on the main thread.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    /** Error code this stand-in reports: the ad service is not available. */
    public static final int ERROR_NO_AD_SERVICE = 6000;

    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(new AdError(ERROR_NO_AD_SERVICE, "ad service not available"));
                }
            }
        });
    }
}
