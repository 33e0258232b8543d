/*
 * Shows one reused Toast and cancels it after a delay in milliseconds chosen by the caller. A
 * repeat call replaces the text and restarts the delay.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastHelper {

    public static int duration = 2000;
    private static Toast toast;
    /**
     * Bound to the looper of the thread that loads this class, so hideRunnable runs on that
     * thread.
     */
    private static Handler handler = new Handler();
    private static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };


    public static void showToast(Context ctx, String msg, int duration) {
        handler.removeCallbacks(hideRunnable);
        if (toast != null) {
            toast.setText(msg);
        } else {
            // Created with LENGTH_SHORT, so a longer delay does not keep the toast on screen any
            // longer.
            toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        }
        handler.postDelayed(hideRunnable, duration);
        toast.show();
    }

    public static void showToastResId(Context ctx, int msgRes, int duration) {
        showToast(ctx, ctx.getResources().getString(msgRes), duration);
    }
}
