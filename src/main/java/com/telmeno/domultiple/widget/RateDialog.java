/*
 * Shows a five-star rating dialog. Tapping star n fills stars 1 to n, stores n in rating and
 * reveals the submit button. Submitting 5 opens the app's store page and records a good, in-store
 * rating. Any other rating opens feedback with the rating and records it as not good. Both paths
 * log an event named prefix_rating and then dismiss the dialog.
 */
package com.telmeno.domultiple.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmeno.domultiple.R;
import com.telmeno.domultiple.components.ui.FeedbackActivity;

import io.AdFreePrefs;
import io.Analytics;
import io.Logger;
import io.ScreenUtils;
import io.StoreLauncher;
import io.ViewHelper;

public class RateDialog {
    Context context;
    TextView submitButton;
    ImageView star1;
    ImageView star2;
    ImageView star3;
    ImageView star4;
    ImageView star5;
    String eventPrefix;
    /**
     * Stays 0 until a star is tapped; the submit button is hidden until then.
     */
    int rating = 0;
    private Dialog dialog;

    public RateDialog(Context context, String eventPrefix) {
        this.context = context;
        this.eventPrefix = eventPrefix;
    }

    /**
     * Each call builds a new dialog and new views; rating is not reset, though submit stays hidden
     * until a star is tapped.
     */
    public Dialog show() {
        dialog = new Dialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.rate_dialog, null);
        submitButton = (TextView) view.findViewById(R.id.button_submit);
        star1 = (ImageView) view.findViewById(R.id.star1);
        star2 = (ImageView) view.findViewById(R.id.star2);
        star3 = (ImageView) view.findViewById(R.id.star3);
        star4 = (ImageView) view.findViewById(R.id.star4);
        star5 = (ImageView) view.findViewById(R.id.star5);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // it appears.
        submitButton.setVisibility(View.INVISIBLE);

        // Each star handler paints stars up to its own yellow and the rest grey, then sets rating
        // to its number.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setImageResource(R.drawable.five_star_y);
                star2.setImageResource(R.drawable.five_star_g);
                star3.setImageResource(R.drawable.five_star_g);
                star4.setImageResource(R.drawable.five_star_g);
                star5.setImageResource(R.drawable.five_star_g);
                rating = 1;
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText(R.string.feedback);
            }
        });

        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setImageResource(R.drawable.five_star_y);
                star2.setImageResource(R.drawable.five_star_y);
                star3.setImageResource(R.drawable.five_star_g);
                star4.setImageResource(R.drawable.five_star_g);
                star5.setImageResource(R.drawable.five_star_g);
                rating = 2;
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText(R.string.feedback);
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setImageResource(R.drawable.five_star_y);
                star2.setImageResource(R.drawable.five_star_y);
                star3.setImageResource(R.drawable.five_star_y);
                star4.setImageResource(R.drawable.five_star_g);
                star5.setImageResource(R.drawable.five_star_g);
                rating = 3;
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText(R.string.feedback);
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setImageResource(R.drawable.five_star_y);
                star2.setImageResource(R.drawable.five_star_y);
                star3.setImageResource(R.drawable.five_star_y);
                star4.setImageResource(R.drawable.five_star_y);
                star5.setImageResource(R.drawable.five_star_g);
                rating = 4;
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setText(R.string.feedback);
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setImageResource(R.drawable.five_star_y);
                star2.setImageResource(R.drawable.five_star_y);
                star3.setImageResource(R.drawable.five_star_y);
                star4.setImageResource(R.drawable.five_star_y);
                star5.setImageResource(R.drawable.five_star_y);
                rating = 5;
                submitButton.setVisibility(View.VISIBLE);
                // Only five stars switches the label to star_rating; ratings 1 to 4 show the
                // feedback label.
                submitButton.setText(R.string.star_rating);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a full five leads to the store; anything else goes to feedback.
                if (rating == 5) {
                    StoreLauncher.openAppInStore(context, context.getPackageName());
                    AdFreePrefs.setRatedGood(true);
                    AdFreePrefs.setRatedInStore(true);
                    // The event name joins prefix and rating, e.g. prefix "x" and 5 give "x_5",
                    // with the prefix as value.
                    Analytics.logEventWithValue(eventPrefix + "_" + rating, eventPrefix);
                } else {
                    // Feedback receives the rating, which is 1 to 4 here.
                    FeedbackActivity.start(context, rating);
                    AdFreePrefs.setRatedGood(false);
                    Analytics.logEventWithValue(eventPrefix + "_" + rating, eventPrefix);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        int width = ScreenUtils.getScreenWidth(context) * 5 / 6;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An outside touch does not close it; submit or the back key do.
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (Exception e) {
            Logger.error(Logger.getStackTrace(e));
        }
        ViewHelper.setupView(view);
        return dialog;
    }
}
