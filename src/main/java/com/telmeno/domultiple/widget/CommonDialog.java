/*
 * Builds, shows and returns a general two-button dialog from any layout that has the expected view
 * ids. The title, the negative button and the image are hidden when they are not given. The
 * listener gets 1 for the negative button and 2 for the positive one, and the dialog is dismissed
 * after each. A touch outside the dialog cancels it without calling the listener.
 */
package com.telmeno.domultiple.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmeno.domultiple.R;

import io.Logger;
import io.ScreenUtils;
import io.ViewHelper;

public class CommonDialog {
    /**
     * Holds the looked-up views for a single create call.
     */
    static class DialogViews {

        TextView titleText;
        TextView contentText;
        TextView negativeButton;
        TextView positiveButton;
        ImageView tagImage;
    }


    /**
     * layoutRes must contain all five ids used below, since each view is used without a null
     * check; pass -1 as imgRes for no image.
     */
    public static Dialog create(Context context, String title, String content, String negative,
                                String positive, int imgRes, int layoutRes, DialogInterface.OnClickListener listener) {

        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        final View view = LayoutInflater.from(context).inflate(layoutRes, null);

        final DialogViews viewsHolder = new DialogViews();
        viewsHolder.titleText = (TextView) view.findViewById(R.id.dialog_title);
        viewsHolder.contentText = (TextView) view.findViewById(R.id.dialog_content);
        viewsHolder.negativeButton = (TextView) view.findViewById(R.id.button_negative);
        viewsHolder.positiveButton = (TextView) view.findViewById(R.id.button_positive);
        viewsHolder.tagImage = (ImageView) view.findViewById(R.id.tag_img);

        // A null or empty label hides the negative button, leaving only the positive one.
        if (negative != null && !TextUtils.isEmpty(negative)) {
            viewsHolder.negativeButton.setText(negative);
        } else {
            viewsHolder.negativeButton.setVisibility(View.GONE);
        }
        if (title != null && !TextUtils.isEmpty(title)) {
            viewsHolder.titleText.setText(title);
        } else {
            viewsHolder.titleText.setVisibility(View.GONE);
        }

        // content and positive are set unconditionally, so the layout always shows them.
        viewsHolder.contentText.setText(content);
        viewsHolder.positiveButton.setText(positive);

        if (imgRes != -1) {
            viewsHolder.tagImage.setImageResource(imgRes);
        } else {
            viewsHolder.tagImage.setVisibility(View.GONE);
        }


        viewsHolder.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog as showing.
                if (listener != null) {
                    listener.onClick(dialog, 1);
                }
                dialog.dismiss();
            }
        });
        viewsHolder.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, 2);
                }
                dialog.dismiss();
            }
        });


        dialog.setContentView(view);
        int width = ScreenUtils.getScreenWidth(context) * 5 / 6;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touching outside closes the dialog without a button code reaching the listener.
        dialog.setCanceledOnTouchOutside(true);
        // A failure to show is logged and the dialog is still returned.
        try {
            dialog.show();
        } catch (Exception e) {
            Logger.error(Logger.getStackTrace(e));
        }

        ViewHelper.setupView(view);
        return dialog;
    }
}
