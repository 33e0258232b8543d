/*
 * Dialog that records whether its window is currently attached, which callers can check through
 * isAttached.
 */
package com.zenlalio.yljt.download;

import android.app.Dialog;
import android.content.Context;

public class AttachAwareDialog extends Dialog {

    private boolean attached = false;

    public AttachAwareDialog(Context context) {
        super(context);
    }

    public AttachAwareDialog(Context context, int theme) {
        super(context, theme);
    }

    protected AttachAwareDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set only after the superclass callback and cleared on detach, so the flag is false
        // before the first show and after the window is removed.
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public boolean isAttached() {
        return attached;
    }
}
