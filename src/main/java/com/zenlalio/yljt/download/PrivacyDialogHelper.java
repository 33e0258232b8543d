/*
 * Shows a full-screen privacy consent dialog and reports the user's choice through
 * PrivacyCallback. The dialog text has two bracketed segments that, when tapped, open the privacy
 * and agreement pages. showPermissionDialog builds a new dialog on each call, closes it and then
 * runs the callback. showPermissionDialogWithKeyListener instead keeps one dialog in the shared
 * instance's fields, shows it through showDialog2, runs the callback and then calls dismissDialog2
 * to clear those fields. Helpers also build the link spans, convert dp to px and read the stored
 * consent flag.
 */
package com.zenlalio.yljt.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenlalio.game.R;
import com.zenlalio.yljt.addgame.ResourceUtil2;
import com.zenlalio.yljt.addgame.ArticleActivity;
import com.zenlalio.yljt.addgame.PrefsUtil;
import com.zenlalio.yljt.addgame.ApiUrls;

/**
 * 隐私协议弹出框帮助类
 */
public class PrivacyDialogHelper {

    private static final String TAG = "PermissionAndPrivacy";

    /**
     * Created lazily by getInstance; the cached dialog fields below live on this one shared
     * object.
     */
    private static PrivacyDialogHelper instance;
    /**
     * Only the key-listener variant keeps its dialog here. While it is non-null for the same
     * context, later calls reuse it and show it again instead of rebuilding it.
     */
    private Dialog privacyDialog;
    /**
     * The context the cached dialog was built with, compared by reference to decide whether the
     * dialog can be reused.
     */
    private Context privacyDialogContext;

    public static PrivacyDialogHelper getInstance() {
        if (instance == null) {
            instance = new PrivacyDialogHelper();
        }
        return instance;
    }

    /**
     * Gives the dialog a full-screen window (MATCH_PARENT in both directions, centered) with a
     * background color and an animation style looked up by name; if getWindow() returns null these
     * steps are skipped.
     */
    private Dialog createDialog(Context context, View dialogView) {
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setContentView(dialogView);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(ResourceUtil2.getStyleId(context, "dialogWindowAnim"));
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        return dialog;
    }

    public interface PrivacyCallback {

        void onDisagree();

        void onAgree();
    }

    /**
     * Nothing is cached here, so each call inflates a new dialog, and tapping either button
     * dismisses it before the callback runs.
     */
    public void showPermissionDialog(final Context context, final PrivacyCallback callback) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_privacy, null);
        Dialog dialog = createDialog(context, dialogView);
        TextView permissionPrivacyTv = dialogView.findViewById(R.id.permission_privacy_tv);
        TextView agreeTextView = dialogView.findViewById(R.id.btn_agree_continue);
        TextView disAgreeTextView = dialogView.findViewById(R.id.btn_disagree);

        // 文字
        String ss = context.getString(R.string.pricacy_and_protocol_sure);
        SpannableString ss2 = new SpannableString(ss);
        // 富文本
        ClickableSpan clickableSpanLink = createLinkSpan(context);
        // The first span runs from the first 《 to the first 》, and the +1 keeps the closing
        // bracket inside the exclusive end. For "读《A》和《B》" it covers [1,4) and the second span
        // covers [5,8). The text must contain both brackets, because indexOf returns -1 otherwise
        // and setSpan rejects a negative start.
        ss2.setSpan(clickableSpanLink, ss.indexOf("《"), ss.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanLink2 = createUrlSpan(context);
        ss2.setSpan(clickableSpanLink2, ss.lastIndexOf("《"), ss.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // ClickableSpan taps are only delivered when the TextView uses LinkMovementMethod.
        permissionPrivacyTv.setMovementMethod(LinkMovementMethod.getInstance());
        permissionPrivacyTv.setText(ss2);

        agreeTextView.setOnClickListener(view -> dismissAndAgree(dialog, callback, view));
        disAgreeTextView.setOnClickListener(view -> dismissAndDisagree(dialog, callback, view));

        if((dialog != null) && (dialog.isShowing()))
            dialog.dismiss();

        // The dialog is shown only for an Activity that is not finishing; for any other context
        // nothing appears and neither callback fires. Because it is not cancelable, back and
        // outside taps do not close it.
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            // 不让关闭
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private static void dismissAndAgree(Dialog dialog, PrivacyCallback callback, View view) {
        // 需要先关闭这个弹框
        if ((dialog != null) && (dialog.isShowing()))
            dialog.dismiss();

        // 通知下一步操作
        callback.onAgree();
    }

    private static void dismissAndDisagree(Dialog dialog, PrivacyCallback callback, View view) {
        if ((dialog != null) && (dialog.isShowing()))
            dialog.dismiss();
        // 通知下一步操作
        callback.onDisagree();
    }

    /**
     * The callback and key listener are bound only when the dialog is first built. While
     * privacyDialog is still set for the same context, later calls keep the old callback and
     * listener, and the new ones are ignored.
     */
    public void showPermissionDialogWithKeyListener(Context context, PrivacyCallback callback, DialogInterface.OnKeyListener onKeyListener) {
        // A cached dialog built for a different context is dropped without being dismissed, so the
        // block below builds a new one for this context.
        if (privacyDialog != null && privacyDialogContext != context) {
            privacyDialog = null;
        }
        if (privacyDialog == null) {
            privacyDialogContext = context;
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_privacy, null);
            privacyDialog = createDialog(context, dialogView);
            TextView permissionPrivacyTv = dialogView.findViewById(R.id.permission_privacy_tv);
            TextView agreeTextView = dialogView.findViewById(R.id.btn_agree_continue);
            TextView disAgreeTextView = dialogView.findViewById(R.id.btn_disagree);

            // 文字
            String ss = String.format(context.getString(R.string.pricacy_and_protocol), context.getString(R.string.app_name));
            SpannableString ss2 = new SpannableString(ss);
            // 富文本
            ClickableSpan clickableSpanLink = createLinkSpan(context);
            ss2.setSpan(clickableSpanLink, ss.indexOf("《"), ss.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpanLink2 = createUrlSpan(context);
            ss2.setSpan(clickableSpanLink2, ss.lastIndexOf("《"), ss.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            permissionPrivacyTv.setMovementMethod(LinkMovementMethod.getInstance());
            permissionPrivacyTv.setText(ss2);


            // 显示不同意的按钮
            disAgreeTextView.setVisibility(View.VISIBLE);

            disAgreeTextView.setOnClickListener(view -> handleDisagree(callback, view));

            agreeTextView.setOnClickListener(view -> handleAgree(callback, view));

            // Back and outside taps cannot close the dialog, so key events go only to the caller's
            // listener.
            privacyDialog.setOnKeyListener(onKeyListener);
            privacyDialog.setCancelable(false);
        }

        // Shows either the dialog just built or the reused one; if it is already showing, nothing
        // happens.
        showDialog2();
    }

    /**
     * Unlike dismissAndAgree, this runs the callback first and then dismisses. dismissDialog2
     * clears the cache, so the next show call builds a new dialog with the new callback.
     */
    private void handleAgree(PrivacyCallback callback, View view) {
        callback.onAgree();
        dismissDialog2();

    }

    private void handleDisagree(PrivacyCallback callback, View view) {
        callback.onDisagree();
        dismissDialog2();
    }

    /**
     * The default color is the resolved R.color.app_toolbar value, with no underline. Despite its
     * name, colorRes holds a color value that goes straight to setColor, not a resource id.
     */
    public static ClickableSpan createUrlSpan(Context context) {
        return createUrlSpan(context, context.getResources().getColor(R.color.app_toolbar));
    }

    public static ClickableSpan createUrlSpan(Context context, int colorRes) {
        return createUrlSpan(context, colorRes, false);
    }

    public static ClickableSpan createUrlSpan(Context context, int colorRes, boolean isUnderlineText) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the agreement page. The dialogs put this span on the last bracket pair,
                // and the privacy span from createLinkSpan on the first.
                String url = ApiUrls.agreementUrl;
                ArticleActivity.startArticle(context, url);
                // Sets a transparent highlight so that no tap highlight stays on the text.
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(colorRes);
                ds.setUnderlineText(isUnderlineText);
            }
        };
    }

    public static ClickableSpan createLinkSpan(Context context) {
        return createLinkSpan(context, context.getResources().getColor(R.color.app_toolbar));
    }

    public static ClickableSpan createLinkSpan(Context context, int colorRes) {
        return createLinkSpan(context, colorRes, false);
    }

    public static ClickableSpan createLinkSpan(Context context, int colorRes, boolean isUnderlineText) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = ApiUrls.privacyUrl;
                ArticleActivity.startArticle(context, url);
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(colorRes);
                ds.setUnderlineText(isUnderlineText);
            }
        };
    }

    /**
     * If show() throws, the cache is cleared so that the next call to
     * showPermissionDialogWithKeyListener builds a new dialog.
     */
    public void showDialog2() {

        try {
            if (privacyDialog != null) {
                if (!privacyDialog.isShowing())
                    privacyDialog.show();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "showDialog()", e);
            privacyDialog = null;
            privacyDialogContext = null;
        }

    }

    /**
     * Returns the cached dialog from the key-listener variant, or null when none is cached.
     */
    public Dialog getDialog() {
        return privacyDialog;
    }

    /**
     * The fields are cleared only when the dialog was showing, so a cached dialog that is not
     * showing stays cached. An exception also clears them.
     */
    public void dismissDialog2() {

        try {
            if (privacyDialog != null) {
                if (privacyDialog.isShowing()) {
                    privacyDialog.dismiss();
                    privacyDialog = null;
                    privacyDialogContext = null;
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "dismissDialog()", e);
            privacyDialog = null;
            privacyDialogContext = null;
        }
    }

    /**
     * Uses the system display density and rounds half up. For example, 10dp at density 2.75 gives
     * 27.5 + 0.5 = 28.0, which truncates to 28.
     */
    public int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns whatever PrefsUtil reports for this key, and logs it. No code here writes that
     * value.
     */
    public static boolean isUserAgreed(Context context) {
        boolean booleanFalse = PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_SHOW_PRIVACY_DIALOG");
        Log.d(TAG, "isUserAgree: booleanFalse=" + booleanFalse);
        return booleanFalse;
    }

}
