/*
 * Shows a dialog that holds a native ad view built by the given loader, with a cancel action. An
 * impression event named after the loader's placement key is logged before the dialog shows, and
 * the cancel action logs a matching cancel event. Any dismissal suppresses that placement on the
 * loader's ad source for ten days.
 */
package com.telmeno.domultiple.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telmeno.ad.view.NativeAdViewBuilder;
import com.telmeno.domultiple.R;

import io.AdSuppressor;
import io.Analytics;
import io.Logger;
import io.NativeAdLoader;
import io.ScreenUtils;
import io.ViewHelper;

public class NativeAdDialogs {
    public static Dialog createNativeAdDialog(Context context, final NativeAdLoader loader) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        final View view = LayoutInflater.from(context).inflate(R.layout.ad_dialog, null);
        LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.ad_container);
        // The builder maps each ad field to a view id in the ad layout; if getAdView returns null,
        // the container is left as inflated.
        View adView = loader.getAdView(context, new NativeAdViewBuilder(R.layout.pole_ad_dialog_layout)
                .setTitleId(R.id.ad_title)
                .setSubtitleId(R.id.ad_subtitle_text)
                .setIconId(R.id.ad_icon_image)
                .setCtaId(R.id.ad_cta_text)
                .setAdChoicesId(R.id.ad_choices_image)
                .setAdFlagId(R.id.ad_flag)
                .build());
        if (adView != null) {
            // Clearing the container first ensures only the ad view is shown inside it.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
        }

        View cancel = view.findViewById(R.id.cancel_action);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The event name is the placement key plus "_cancel", e.g. key "k" logs
                // "k_cancel".
                Analytics.logEvent(loader.getPlacementKey() + "_cancel", null);
            }
        });


        dialog.setContentView(view);
        int width = ScreenUtils.getScreenWidth(context) * 5 / 6;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        // cancel also leads to dismiss, so every way of closing runs this. 240 * 60 * 60 * 1000L =
        // 864,000,000 ms, which is 10 days, and the ad source must be an AdSuppressor or the cast
        // throws.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((AdSuppressor) loader.getAdSource()).suppress(context, loader.getPlacementKey(), 240 * 60 * 60 * 1000L);//10 days
            }
        });
        try {
            // The impression is logged before show, so it is counted even if showing throws.
            Analytics.logEvent(loader.getPlacementKey() + "_imp", null);
            dialog.show();
        } catch (Exception e) {
            Logger.error(Logger.getStackTrace(e));
        }
        ViewHelper.setupView(view);

        return dialog;
    }
}
