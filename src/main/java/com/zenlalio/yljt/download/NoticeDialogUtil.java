/*
 * Builds themed Android dialogs from named layout resources and returns them without calling
 * show(), so the caller decides when to display them. The notice, titled and custom-view builders
 * each follow the same path. They return null for a null context, missing content, a layout that
 * fails to inflate or a finishing Activity. Otherwise they create a Dialog with the
 * pop_custom_dialog_theme style, make the window full width and as tall as its content, fill the
 * title, content frame and two buttons, and send button taps to a ButtonListener along with the
 * dialog. The check box row appears only on request and reports changes through CheckListener,
 * while Builder gathers options and forwards them to showTitledNoticeDialog.
 */
package com.zenlalio.yljt.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.yljt.addgame.ResourceUtil2;
import com.zenlalio.yljt.ara40lhg.log.LogUtil;

public class NoticeDialogUtil {

    private static final String TAG = "CustomNoticeDialogUtil";

    /**
     * Receives taps on the tv_left and tv_right views together with the owning dialog. No button
     * dismisses the dialog by itself, so an implementation that wants it closed calls dismiss() on
     * the argument.
     */
    public interface ButtonListener {

        public void onLeftClick(Dialog dialog);

        public void onRightClick(Dialog dialog);

    }

    /**
     * Reports each toggle of the cb_noToast check box. It is wired only when the caller asked for
     * the check box and the layout contains the ll_checkbox row.
     */
    public interface CheckListener {
        public void onChecked(boolean isChecked);
    }

    /**
     * Same as showNoticeDialogWithTitle with a null title, so tv_title keeps whatever text the
     * layout gives it but is still centred.
     */
    public static Dialog showNoticeDialog(Context context, boolean isLeft,
            CharSequence content, boolean hideLeft, String leftStr,
            String rightStr, final ButtonListener listener, boolean showCheckBox,
            final CheckListener checkListener) {
        return showNoticeDialogWithTitle(context, isLeft, content, hideLeft, leftStr, rightStr, listener, showCheckBox, checkListener, null);
    }

    /**
     * isLeft chooses left-aligned or centred body text, and hideLeft removes the left button. An
     * empty leftStr or rightStr keeps the layout's own button label.
     */
    public static Dialog showNoticeDialogWithTitle(Context context, boolean isLeft,
            CharSequence content, boolean hideLeft, String leftStr,
            String rightStr, final ButtonListener listener, boolean showCheckBox,
            final CheckListener checkListener, String title) {
        Dialog dialog = null;
        if (context == null) {
            Log.d(TAG, "getNoticeDialog context is null");
            return dialog;
        }
        // Null or empty content is rejected before anything is inflated.
        if (TextUtils.isEmpty(content)) {
            Log.d(TAG, "content is empty");
            return dialog;
        }

        // The layout is looked up by name through ResourceUtil2, and a null result ends the call
        // with null.
        View mView = ResourceUtil2.inflateView(context, "dialog_custom_ly");
        if (mView == null)
            return dialog;

        int themeId = ResourceUtil2.getStyleId(context, "pop_custom_dialog_theme");
        final Dialog mDialog = new Dialog(context, themeId);
        // The context must be an Activity, because this cast throws ClassCastException otherwise.
        // A finishing Activity gives null, so no window is set up for an Activity that is going
        // away.
        if (((Activity) context).isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }
        mDialog.setContentView(mView);
        // With showCheckBox, the ll_checkbox row is made visible and its check box forwards every
        // toggle to checkListener, which may be null. Otherwise the row is set to GONE so it takes
        // no space.
        if (showCheckBox) {
            final LinearLayout linearLayout = (LinearLayout) mView.findViewById(ResourceUtil2.getId(context, "ll_checkbox"));
            if (linearLayout != null) {
                linearLayout.setVisibility(View.VISIBLE);
                final CheckBox checkBox = (CheckBox) mView.findViewById(ResourceUtil2.getId(context, "cb_noToast"));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (checkListener != null)
                            checkListener.onChecked(isChecked);
                    }
                });
            }
        } else {
            LinearLayout linearLayout = (LinearLayout) mView.findViewById(ResourceUtil2.getId(context, "ll_checkbox"));
            if (linearLayout != null)
                linearLayout.setVisibility(View.GONE);
        }
        Window dialogWindow = mDialog.getWindow();

        // The background colour is resolved by name against the app's own package at run time, so
        // it follows whatever dialog_bg_color the app defines.
        int bgId = context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName());
        dialogWindow.setBackgroundDrawableResource(bgId);

        // The window spans the full width, wraps its height and is centred. adjustDialogWidth is
        // the helper that narrows such a width on wide screens.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        // The title view is found by its resource name. A non-empty title replaces its text only
        // when the found view really is a TextView.
        View titleView = ViewUtils.findViewByName("tv_title", mView);

        if (!TextUtils.isEmpty(title) && titleView instanceof TextView) {
            ViewUtils.setText((TextView) titleView, title, "tv_title");
        }

        // The title's parent must be a RelativeLayout, because its layout params are cast to that
        // type. The rule value -1 is RelativeLayout.TRUE and centres the title horizontally.
        if (titleView != null) {
            RelativeLayout.LayoutParams lpt = (android.widget.RelativeLayout.LayoutParams) titleView
                    .getLayoutParams();
            lpt.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            titleView.setLayoutParams(lpt);
        }

        // A zero id means the layout has no fl_content, and the whole body step is skipped.
        int content_id = ResourceUtil2.getId(context, "fl_content");
        if (content_id != 0) {
            FrameLayout contentLayout = (FrameLayout) mView.findViewById(content_id);
            if (contentLayout != null) {
                if (!TextUtils.isEmpty(content)) {
                    // The body is built in code as a TextView at 16 sp with 15 px of extra line
                    // spacing, aligned left or centred by isLeft. It is wrapped in a
                    // RelativeLayout that centres it inside the frame.
                    TextView tv = new TextView(context);
                    tv.setText(content);
                    tv.setTextColor(ResourceUtil2.getColor(context, "dialog_content_color"));
                    tv.setTextSize(16);
                    tv.setLineSpacing(15, 1);
                    if (isLeft)
                        tv.setGravity(Gravity.LEFT);
                    else
                        tv.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    tv.setLayoutParams(lp1);

                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    RelativeLayout layout = new RelativeLayout(context);
                    layout.setLayoutParams(lp2);
                    layout.addView(tv);

                    // Any children that fl_content already holds are removed first, so the frame
                    // shows only this body.
                    if (contentLayout.getChildCount() > 0)
                        contentLayout.removeAllViews();
                    contentLayout.addView(layout);
                }
            }
        }

        // tv_left is shown or removed according to hideLeft. Its label changes only when leftStr
        // is non-empty.
        int left_tv = ResourceUtil2.getId(context, "tv_left");
        TextView tvLeft = null;
        if (left_tv != 0) {
            tvLeft = (TextView) mView.findViewById(left_tv);
            if (hideLeft)
                tvLeft.setVisibility(View.GONE);
            else
                tvLeft.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(leftStr))
                tvLeft.setText(leftStr);
        }

        // The listener is called without a null check, so callers whose dialogs keep a tappable
        // button pass a non-null ButtonListener.
        if (tvLeft != null) {
            tvLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onLeftClick(mDialog);
                }
            });
        }

        int right_tv = ResourceUtil2.getId(context, "tv_right");
        TextView tvRight = null;
        if (right_tv != 0) {
            tvRight = (TextView) mView.findViewById(right_tv);
            // The right button gets the dialog_bt_right_selector background before its label is
            // set. showCustomViewDialog skips this styling.
            ViewUtils.setBgDrawable(tvRight, StyleUtils.getDrawableByName(context, "dialog_bt_right_selector"), "tv_right");
            if (!TextUtils.isEmpty(rightStr))
                tvRight.setText(rightStr);
        }

        if (tvRight != null) {
            tvRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onRightClick(mDialog);
                }
            });
        }
        return mDialog;
    }

    /**
     * The text passed as title becomes centred body content, with no title argument and no check
     * box. The same null returns as showNoticeDialogWithTitle apply.
     */
    public static Dialog showConfirmDialog(Context context, CharSequence title,
            boolean hideLeft, String leftStr, String rightStr,
            final ButtonListener listener) {
        return showNoticeDialog(context, false, title, hideLeft, leftStr, rightStr, listener, false, null);
    }

    /**
     * Narrows lp.width only when height divided by width is under 1.3. For 1080x1920 the ratio is
     * about 1.78 and nothing changes; for 1920x1080 it is 0.5625 and the width becomes
     * getDialogWidth. A zero width makes the double division give Infinity or NaN, so lp is left
     * alone. Only lp is changed, and the caller still has to apply it to a window.
     */
    public static void adjustDialogWidth(Context context, WindowManager.LayoutParams lp) {
        int widthPixels = ResourceUtil2.getScreenWidth(context);
        int heightPixels = ResourceUtil2.getScreenHeight(context);
        if ((1.0 * heightPixels / widthPixels) < 1.3f) {
            lp.width = getDialogWidth(context);
        }
    }

    /**
     * Returns the smaller of 360 dp in pixels and the screen width. If 360 dp comes to 1080 px on
     * a 720 px wide screen, the result is 720.
     */
    public static int getDialogWidth(Context context) {
        int dialogWidth = ResourceUtil2.dpToPx(context, 360);
        int screenWidth = ResourceUtil2.getScreenWidth(context);
        LogUtil.debug(TAG, String.format("%s", dialogWidth));
        return dialogWidth < screenWidth ? dialogWidth : screenWidth;
    }

    // reservedFlag 目前未被使用
    public static Dialog showTitledNoticeDialog(Context context, CharSequence title, boolean reservedFlag, boolean alignLeft, CharSequence subTitle, boolean hideLeft, String leftStr, String rightStr, final ButtonListener listener, boolean showCheckBox, final CheckListener checkListener) {
        // Follows the same path as showNoticeDialogWithTitle, except that subTitle is the required
        // body text and title goes into tv_title through an id lookup. The returned dialog is
        // configured but not shown.
        Dialog dialog = null;
        if (context == null) {
            Log.d(TAG, "getNoticeDialog context is null");
            return dialog;
        }
        // An empty subTitle returns null, so a title alone never produces a dialog.
        if (TextUtils.isEmpty(subTitle)) {
            Log.d(TAG, "content is empty");
            return dialog;
        }

        View mView = ResourceUtil2.inflateView(context, "dialog_custom_ly");
        if (mView == null)
            return dialog;

        int themeId = ResourceUtil2.getStyleId(context, "pop_custom_dialog_theme");
        final Dialog mDialog = new Dialog(context, themeId);
        // The same Activity requirement as the other builders applies here: the cast fails for a
        // non-Activity context.
        if (((Activity) context).isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }
        mDialog.setContentView(mView);

        // The check box row follows the same show-or-hide rule as in showNoticeDialogWithTitle.
        if (showCheckBox) {
            LinearLayout linearLayout = (LinearLayout) mView.findViewById(ResourceUtil2.getId(context, "ll_checkbox"));
            if (linearLayout != null) {
                linearLayout.setVisibility(View.VISIBLE);
                final CheckBox checkBox = (CheckBox) mView.findViewById(ResourceUtil2.getId(context, "cb_noToast"));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (checkListener != null)
                            checkListener.onChecked(isChecked);
                    }
                });
            }
        } else {
            LinearLayout linearLayout = (LinearLayout) mView.findViewById(ResourceUtil2.getId(context, "ll_checkbox"));
            if (linearLayout != null)
                linearLayout.setVisibility(View.GONE);
        }
        Window dialogWindow = mDialog.getWindow();

        int bgId = context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName());
        dialogWindow.setBackgroundDrawableResource(bgId);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        // Here the title is located by id and cast straight to TextView. tv_title must also sit in
        // a RelativeLayout for the centring cast below to succeed.
        int title_tv = ResourceUtil2.getId(context, "tv_title");
        if (title_tv != 0) {
            TextView tvTitle = (TextView) mView.findViewById(title_tv);
            if (!TextUtils.isEmpty(title))
                tvTitle.setText(title);
            RelativeLayout.LayoutParams lpt = (android.widget.RelativeLayout.LayoutParams) tvTitle
                    .getLayoutParams();
            lpt.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            tvTitle.setLayoutParams(lpt);
        }

        int content_id = ResourceUtil2.getId(context, "fl_content");
        if (content_id != 0) {
            FrameLayout contentLayout = (FrameLayout) mView.findViewById(content_id);
            if (contentLayout != null) {
                // The body text uses the same styling as the other notice dialog, aligned left or
                // centred by alignLeft.
                if (!TextUtils.isEmpty(subTitle)) {
                    TextView tv = new TextView(context);
                    tv.setText(subTitle);
                    tv.setTextColor(ResourceUtil2.getColor(context, "dialog_content_color"));
                    tv.setTextSize(16);
                    tv.setLineSpacing(15, 1);
                    if (alignLeft)
                        tv.setGravity(Gravity.LEFT);
                    else
                        tv.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    tv.setLayoutParams(lp1);

                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    RelativeLayout layout = new RelativeLayout(context);
                    layout.setLayoutParams(lp2);
                    layout.addView(tv);

                    if (contentLayout.getChildCount() > 0)
                        contentLayout.removeAllViews();
                    contentLayout.addView(layout);
                }
            }
        }

        // Button wiring matches the other notice dialog. hideLeft removes tv_left, empty labels
        // keep the layout text, and both taps reach listener together with this dialog.
        int left_tv = ResourceUtil2.getId(context, "tv_left");
        TextView tvLeft = null;
        if (left_tv != 0) {
            tvLeft = (TextView) mView.findViewById(left_tv);
            if (hideLeft)
                tvLeft.setVisibility(View.GONE);
            else
                tvLeft.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(leftStr))
                tvLeft.setText(leftStr);
        }

        if (tvLeft != null) {
            tvLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onLeftClick(mDialog);
                }
            });
        }

        int right_tv = ResourceUtil2.getId(context, "tv_right");
        TextView tvRight = null;
        if (right_tv != 0) {
            tvRight = (TextView) mView.findViewById(right_tv);
            ViewUtils.setBgDrawable(tvRight, StyleUtils.getDrawableByName(context, "dialog_bt_right_selector"), "tv_right");
            if (!TextUtils.isEmpty(rightStr))
                tvRight.setText(rightStr);
        }

        if (tvRight != null) {
            tvRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onRightClick(mDialog);
                }
            });
        }
        return mDialog;
    }

    /**
     * Hosts a caller-supplied view in the fl_content frame of dialog_custom_view_ly, with the same
     * two buttons but no title handling and no check box row. Returns null for a null context or
     * view, a failed inflation or a finishing Activity.
     */
    public static Dialog showCustomViewDialog(Context context, View customView, boolean hideLeft, String leftStr, String rightStr, final ButtonListener listener) {
        Dialog dialog = null;
        if (context == null) {
            Log.d(TAG, "getNoticeDialog context is null");
            return dialog;
        }
        if (customView == null) {
            Log.d(TAG, "view is null");
            return dialog;
        }

        View mView = ResourceUtil2.inflateView(context, "dialog_custom_view_ly");
        if (mView == null)
            return dialog;

        int themeId = ResourceUtil2.getStyleId(context, "pop_custom_dialog_theme");
        final Dialog mDialog = new Dialog(context, themeId);
        if (((Activity) context).isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }
        mDialog.setContentView(mView);

        Window dialogWindow = mDialog.getWindow();

        int bgId = context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName());
        dialogWindow.setBackgroundDrawableResource(bgId);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        // customView is added directly, so it must not already have a parent. Android's addView
        // throws IllegalStateException for a child that is still attached elsewhere.
        int content_id = ResourceUtil2.getId(context, "fl_content");
        if (content_id != 0) {
            FrameLayout contentLayout = (FrameLayout) mView.findViewById(content_id);
            if (contentLayout != null) {
                if (contentLayout.getChildCount() > 0)
                    contentLayout.removeAllViews();
                contentLayout.addView(customView);
            }
        }

        int left_tv = ResourceUtil2.getId(context, "tv_left");
        TextView tvLeft = null;
        if (left_tv != 0) {
            tvLeft = (TextView) mView.findViewById(left_tv);
            if (hideLeft)
                tvLeft.setVisibility(View.GONE);
            else
                tvLeft.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(leftStr))
                tvLeft.setText(leftStr);
        }

        if (tvLeft != null) {
            tvLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onLeftClick(mDialog);
                }
            });
        }

        // Unlike the notice dialogs, the right button keeps the layout's own background here.
        int right_tv = ResourceUtil2.getId(context, "tv_right");
        TextView tvRight = null;
        if (right_tv != 0) {
            tvRight = (TextView) mView.findViewById(right_tv);
            if (!TextUtils.isEmpty(rightStr))
                tvRight.setText(rightStr);
        }

        if (tvRight != null) {
            tvRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onRightClick(mDialog);
                }
            });
        }
        return mDialog;
    }

    /**
     * Treats dialog_new_year as one tappable surface: any tap on the content view goes to
     * onRightClick, and onLeftClick is never called. Returns null for a null context, a failed
     * inflation or a finishing Activity.
     */
    public static Dialog showNewYearDialog(final Context context, final ButtonListener listener) {
        if (context == null) {
            return null;
        }

        View contentView = ResourceUtil2.inflateView(context, "dialog_new_year");
        if (contentView == null) {
            Log.d(TAG, "contentView is null");
            return null;
        }

        int themeId = ResourceUtil2.getStyleId(context, "pop_custom_dialog_theme");
        final Dialog mDialog = new Dialog(context, themeId);
        if (((Activity) context).isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }
        mDialog.setContentView(contentView);

        // Taps outside the window do not close it, so the content tap handler and the back key are
        // the ways out.
        mDialog.setCanceledOnTouchOutside(false);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed here, and the tap then does nothing.
                if (listener != null) {
                    listener.onRightClick(mDialog);
                }
            }
        });

        return mDialog;
    }

    /**
     * Fields start as empty strings, false flags except alignLeft, and null listeners. Each setter
     * returns this so calls can be chained.
     */
    public static class Builder {
        CharSequence content = "";
        boolean alignLeft = true;
        boolean hideLeftButton = false;
        CharSequence title = "";
        boolean showCheckBox = false;
        String leftText = "";
        String rightText = "";
        ButtonListener buttonListener = null;
        boolean checkBoxChecked = false;
        CheckListener checkListener = null;

        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setAlignLeft(boolean alignLeft) {
            this.alignLeft = alignLeft;
            return this;
        }

        public Builder setHideLeftButton(boolean hideRightButton) {
            this.hideLeftButton = hideRightButton;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setShowCheckBox(boolean showCheckBox) {
            this.showCheckBox = showCheckBox;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setButtonListener(ButtonListener buttonListener) {
            this.buttonListener = buttonListener;
            return this;
        }

        public Builder setCheckBoxChecked(boolean checkBoxChecked) {
            this.checkBoxChecked = checkBoxChecked;
            return this;
        }

        public Builder setCheckListener(CheckListener checkListener) {
            this.checkListener = checkListener;
            return this;
        }

        /**
         * Hands the stored fields to showTitledNoticeDialog and returns its result. That result is
         * null on that method's early exits and otherwise a dialog that is not yet displayed, so
         * the caller still calls show() on it.
         */
        public Dialog show(Context context) {
            return NoticeDialogUtil.showTitledNoticeDialog(context, this.content, this.alignLeft, this.hideLeftButton, this.title, this.showCheckBox, this.leftText, this.rightText, this.buttonListener, this.checkBoxChecked, this.checkListener);
        }
    }
}
