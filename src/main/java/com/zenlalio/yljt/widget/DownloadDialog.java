/*
 * A modal download dialog. Builder collects the title, message, progress, max and cancel flags,
 * and create() runs buildDialog once to inflate the views, set up the window and keep the Builder.
 * Each show() copies the Builder's values into the views before opening, and updateProgress pushes
 * later values into the DownProgress. dismiss() drops the Dialog reference, so a dismissed
 * instance cannot be shown again and a new one must come from a Builder.
 */
package com.zenlalio.yljt.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenlalio.game.R;
import com.zenlalio.yljt.download.NoticeDialogUtil;

public class DownloadDialog {
    private Dialog dialog;
    private Builder builder;
    private TextView downText;
    private DownProgress progressBar;
    private TextView titleView;
    private TextView messageView;

    /**
     * Instances come only from Builder.create, so buildDialog has always run and the view fields
     * are set.
     */
    private DownloadDialog() {
    }

    public void show() {
        try {
            // Opens only when the dialog exists and is not already showing, so repeated calls do
            // nothing. Any exception while showing is printed and swallowed, not propagated.
            if (dialog != null && !dialog.isShowing()) {
                if (builder != null) {
                    // A null or empty title keeps the default text set in buildDialog. A null or
                    // empty message keeps the layout's own text.
                    if (!TextUtils.isEmpty(builder.getTitle())) {
                        titleView.setText(builder.getTitle());
                    }
                    if (!TextUtils.isEmpty(builder.getMessage())) {
                        messageView.setText(builder.getMessage());
                    }
                    progressBar.setProgress(builder.progress, builder.max);
                    // Builder flags default to false, so unless they are set, neither a back press
                    // nor a touch outside cancels the dialog.
                    dialog.setCanceledOnTouchOutside(builder.isCanceledOnTouchOutside());
                    dialog.setCancelable(builder.isCancelable());
                }
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                // Clearing the reference makes a later show() do nothing. It is skipped when
                // dismiss throws, so the dialog field then stays set.
                dialog = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateProgress(int progress) {
        // This still works after dismiss, because only the dialog field is cleared and progressBar
        // stays set.
        if (progressBar != null) {
            progressBar.setProgress(builder.getProgress(), progress);
        }
    }

    private Dialog buildDialog(Context context, Builder builder) {
        final Dialog dialog = new AttachAwareDialog(context, R.style.pop_custom_dialog_theme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.download_dialog_for_arm2, null);
        dialog.setContentView(layout);
        progressBar = (DownProgress) layout.findViewById(R.id.downPrg);
        // The bar gets the blue drawable; the label colour is left as it is.
        progressBar.setBgBlueDrawable(context);

        downText = (TextView) layout.findViewById(R.id.down_text);
        titleView = (TextView) layout.findViewById(R.id.tv_title);
        // This is the default title, which show() replaces only when the Builder has a non-empty
        // title.
        titleView.setText(R.string.download_app_ing);
        messageView = (TextView) layout.findViewById(R.id.bottom_hint);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width starts at MATCH_PARENT and is then passed to
        // NoticeDialogUtil.adjustDialogWidth. Nothing here sets the width again afterwards.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        NoticeDialogUtil.adjustDialogWidth(context, lp);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        this.dialog = dialog;
        // The Builder is kept by reference, so setter calls made after create() still reach show()
        // and updateProgress.
        this.builder = builder;
        return dialog;
    }


    /**
     * Fields left unset default to null, 0 and false. Setters return this for chaining and check
     * nothing.
     */
    public static class Builder {
        private String title;
        private String message;
        private int progress;
        private int max;

        private boolean canceledOnTouchOutside;
        private boolean cancelable;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public boolean isCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public int getProgress() {
            return progress;
        }

        public int getMax() {
            return max;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder setMax(int max) {
            this.max = max;
            return this;
        }

        /**
         * Builds the views and window at once, so the context must already be able to inflate and
         * host dialogs. Calling create again gives a separate dialog that shares this Builder.
         */
        public DownloadDialog create(Context context) {
            DownloadDialog downloadDialog = new DownloadDialog();
            downloadDialog.buildDialog(context, this);
            return downloadDialog;
        }
    }

}
