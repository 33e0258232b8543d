package com.torsarix.nui.share.exec;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares the title text to the Google+ app; the constructor starts the share at once. Without the
 * app the hosting screen just closes. The caller hands its activity result to isFromGooglePlus.
 */
public class ShareGooglePlus {
    public static final String PACKAGE = "com.google.android.apps.plus";
    public static final int REQUEST_CODE = 0x2b01;

    public ShareGooglePlus(Activity activity, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(PACKAGE)
                .putExtra(Intent.EXTRA_TEXT, title);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            activity.finish();
            return;
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Whether the result is the answer to this share. */
    public boolean isFromGooglePlus(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE;
    }
}
