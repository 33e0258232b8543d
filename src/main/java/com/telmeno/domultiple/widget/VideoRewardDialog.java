/*
 * Offers an already-loaded rewarded ad passed in by the caller, next to an in-app purchase option,
 * in a fixed-width dialog. show registers a listener on the ad that reports 3 when a reward is
 * granted, shows the dialog, and then wires the two options. The video option shows the ad,
 * dismisses the dialog and reports 1. The purchase option starts buying the "ad_free" item,
 * dismisses and reports 2. Nothing is loaded here, so the loading spinner stays hidden.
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

import com.telmeno.domultiple.R;

import io.Analytics;
import io.BillingManager;
import io.Logger;
import io.RewardedAd;
import io.RewardedAdListener;
import io.ScreenUtils;
import io.ViewHelper;

import java.util.List;

public class VideoRewardDialog {

    private Activity activity;
    private RewardedAd ad;
    private DialogInterface.OnClickListener listener;
    private View view;
    private Dialog dialog;
    private LinearLayout watchVideoLayout;
    private LinearLayout purchaseLayout;
    private ProgressBar loadingProgress;

    /**
     * ad may be null, in which case the video option does nothing.
     */
    public VideoRewardDialog(Activity activity, DialogInterface.OnClickListener listener, RewardedAd ad) {
        this.activity = activity;
        this.ad = ad;
        this.listener = listener;
        view = LayoutInflater.from(activity).inflate(R.layout.clone_reward_dialog, null);
        dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(view);
        int width = ScreenUtils.getScreenWidth(activity) * 5 / 6;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        watchVideoLayout = (LinearLayout) view.findViewById(R.id.watch_video_layout);
        purchaseLayout = (LinearLayout) view.findViewById(R.id.purchase_layout);
        watchVideoLayout.setClickable(false);
        loadingProgress = view.findViewById(R.id.video_loading_progress);
        // Hidden from the start, since the ad arrives with the constructor.
        loadingProgress.setVisibility(View.INVISIBLE);
    }

    public Dialog show() {
        try {
            // Must be registered before the ad is shown, or the reward callback would not reach
            // the listener.
            ad.setListener(new RewardedAdListener() {
                @Override
                public void onRewarded(RewardedAd rewardedAd) {
                    Logger.debug("ad rewarded "+rewardedAd);
                    if (listener != null) {
                        // This reaches the listener separately, after the 1 sent when the video
                        // was chosen; the dialog is already dismissed by then.
                        listener.onClick(dialog, 3);
                    }
                }

                @Override
                public void onError(String s) {

                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {

                }

                @Override
                public void onAdListLoaded(List<RewardedAd> list) {

                }

                @Override
                public void onAdClicked(RewardedAd rewardedAd) {

                }

                @Override
                public void onAdClosed(RewardedAd rewardedAd) {

                }
            });
            // Registering the listener and showing the dialog share one try; a failure is logged
            // and the options are still wired.
            dialog.show();
        } catch (Exception e) {
            Logger.error(Logger.getStackTrace(e));
        }
        ViewHelper.setupView(view);
        watchVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the same event names as the ad-free dialog, so both dialogs count together.
                Analytics.logEvent("ad_free_reward_watch_video", null);
                if (ad != null) {
                    // The ad is shown before the dismiss, and the listener gets 1 only after both.
                    ad.show(activity);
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
                // Starts buying the "ad_free" item as an "inapp" product, then dismisses and
                // reports 2.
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
