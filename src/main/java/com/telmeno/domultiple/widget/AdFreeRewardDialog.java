/*
 * Offers a way to stop ads, either by watching a rewarded video or by buying an in-app item, in a
 * fixed-width dialog. The constructor builds the dialog with a loading spinner shown. show2 starts
 * an asynchronous rewarded-ad load, shows the dialog, and then wires both options. When the ad
 * loads, the spinner hides and the ad is kept in rewardedd for the video option. When a reward is
 * granted, an ad-free deadline is stored using an hour count from remote config. The listener gets
 * 1 for the video choice and 2 for purchase, each after the dialog is dismissed.
 */
package com.telmeno.domultiple.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telmeno.domultiple.R;

import io.AdFreePrefs;
import io.AdLoader;
import io.Analytics;
import io.BillingManager;
import io.Logger;
import io.RemoteConfig;
import io.RewardedAd;
import io.RewardedAdListener;
import io.ScreenUtils;
import io.ViewHelper;

import java.util.List;

public class AdFreeRewardDialog {

    private Activity activity;
    /**
     * Set only in onAdLoaded, so it stays null until an ad arrives and the video click handler
     * does nothing before then.
     */
    private RewardedAd rewardedd;
    private DialogInterface.OnClickListener listener;
    private View view;
    private Dialog dialog;
    private LinearLayout watchVideoLayout;
    private LinearLayout purchaseLayout;
    private ProgressBar loadingProgress;

    public AdFreeRewardDialog(Activity activity, DialogInterface.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        view = LayoutInflater.from(activity).inflate(R.layout.reward_ad_free_dialog, null);
        dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(view);
        // Integer math gives five sixths of the screen width, e.g. 1080 * 5 / 6 = 900 px.
        int width = ScreenUtils.getScreenWidth(activity) * 5 / 6;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        watchVideoLayout = (LinearLayout) view.findViewById(R.id.watch_video_layout);
        purchaseLayout = (LinearLayout) view.findViewById(R.id.purchase_layout);
        watchVideoLayout.setClickable(false);
        loadingProgress = view.findViewById(R.id.video_loading_progress);
        // The spinner stays visible until onAdLoaded hides it, and it is never hidden if loading
        // fails.
        loadingProgress.setVisibility(View.VISIBLE);
    }

    public Dialog show2(){
        try {
            // The callbacks below may run after show2 has returned, so they touch only fields and
            // views that already exist.
            AdLoader.getInstance("slot_no_ad_reward", activity).load(activity, 2, 600L, new RewardedAdListener() {
                @Override
                public void onError(String error) {
                    // On a failed load the dialog stays open with the spinner, and the user only
                    // sees a toast.
                    Analytics.logEvent("ad_free_reward_nofill", null);
                    Toast.makeText(activity, R.string.toast_no_lucky, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAdListLoaded(List<RewardedAd> adList) {

                }

                @Override
                public void onRewarded(RewardedAd ad) {
                    AdFreePrefs.recordAdFreeReward();
                    //grant permission here
                    long hour = RemoteConfig.getLong("no_ad_reward_hour");
                    // hour is a long, so the product is computed in long arithmetic, e.g. 48 hours
                    // adds 48 * 3600 * 1000 = 172,800,000 ms to now.
                    AdFreePrefs.setAdFreeUntil(System.currentTimeMillis() + hour * 3600*1000);
                    // Below 24 hours a fixed toast is shown; otherwise whole days come from
                    // integer division, e.g. 36 hours gives 1 and the text "1day".
                    if (hour < 24) {
                        Toast.makeText(activity, R.string.toast_try_ad_free, Toast.LENGTH_SHORT).show();
                    } else {
                        int day = (int) (hour/24);
                        String time = day + "day";
                        Toast.makeText(activity, activity.getString(R.string.toast_try_ad_free_time, time), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAdClicked(RewardedAd rewardedAd) {

                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                        ((LinearLayout)view.findViewById(R.id.watch_video_layout)).setClickable(true);
                        loadingProgress.setVisibility(View.GONE);
                        // Stored last, after the option is enabled and the spinner hidden; from
                        // here on a click will show this ad.
                        rewardedd = ad;
                }

                @Override
                public void onAdClosed(RewardedAd rewardedAd) {

                }
            });
            // Both the load call and show share one try, so a failure in either is logged and the
            // click wiring below still runs.
            dialog.show();
        } catch (Exception e) {
            Logger.error(Logger.getStackTrace(e));
        }
        ViewHelper.setupView(view);
        watchVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("ad_free_reward_watch_video", null);
                // The null check is what blocks early clicks; without a loaded ad the tap only
                // logs the event.
                if (rewardedd != null) {
                    rewardedd.showAd();
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, 1);
                    }
                }
            }
        });
        purchaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("ad_free_reward_purchase", null);
                // Starts buying the "ad_free" item as an "inapp" product, then closes the dialog
                // and reports 2.
                BillingManager.getInstance().getBillingHelper().purchase((Activity)activity, "ad_free", "inapp");
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, 2);
                }
            }
        });
        return dialog;
    }
}
