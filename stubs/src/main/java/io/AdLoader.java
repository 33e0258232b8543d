// Stand-in for the ad SDK's rewarded-ad loader: each load delivers one placeholder RewardedAd.
package io;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AdLoader {
    private static final Map<String, AdLoader> LOADERS = new HashMap<>();
    private final String slot;

    private AdLoader(String slot) {
        this.slot = slot;
    }

    public static synchronized AdLoader getInstance(String slot, Activity activity) {
        AdLoader loader = LOADERS.get(slot);
        if (loader == null) {
            loader = new AdLoader(slot);
            LOADERS.put(slot, loader);
        }
        return loader;
    }

    /** The ad arrives on the main thread after the call returns, as a network fill would. */
    public void load(Activity activity, int count, long timeoutMs, final RewardedAdListener listener) {
        final RewardedAd ad = new RewardedAd(slot, listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(ad);
            }
        });
    }
}
