/*
 * A Dialog that tracks whether its window is attached. onAttachedToWindow sets a flag,
 * onDetachedFromWindow clears it, and isAttached reads it.
 */
package com.zenlalio.yljt.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class AttachAwareDialog extends Dialog {

    /**
     * Starts false, so a dialog that was never shown reports itself detached. It turns true only
     * once onAttachedToWindow has run.
     */
    private boolean attached = false;

    public AttachAwareDialog(Context context) {
        super(context);
    }

    public AttachAwareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AttachAwareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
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
