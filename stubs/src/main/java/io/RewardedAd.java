// Stand-in for the ad SDK's rewarded video: a placeholder ad that plays out at once and grants its reward.
package io;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class RewardedAd {
    private final String slot;
    private RewardedAdListener listener;

    public RewardedAd(String slot, RewardedAdListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        showAd();
    }

    /** There is no video to play: the view counts as watched to the end, then closes. */
    public void showAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardedAdListener l = listener;
                if (l != null) {
                    l.onRewarded(RewardedAd.this);
                    l.onAdClosed(RewardedAd.this);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "RewardedAd{" + slot + "}";
    }
}
