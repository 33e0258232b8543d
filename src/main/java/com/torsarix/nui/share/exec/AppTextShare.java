package com.torsarix.nui.share.exec;

import android.app.Activity;
import android.content.Intent;

/**
 * Sends a text with ACTION_SEND to one app for a result; the constructor starts the share at once.
 * Without the app the hosting screen just closes.
 */
class AppTextShare {
    private final int requestCode;

    AppTextShare(Activity activity, String packageName, String text, int requestCode) {
        this.requestCode = requestCode;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName)
                .putExtra(Intent.EXTRA_TEXT, text);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            activity.finish();
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** Whether the result is the answer to this share. */
    boolean isAnswer(int requestCode) {
        return requestCode == this.requestCode;
    }
}
