package com.torsarix.nui.share.exec;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares the title text to the Google+ app (see AppTextShare). The caller hands its activity
 * result to isFromGooglePlus.
 */
public class ShareGooglePlus extends AppTextShare {
    public static final String PACKAGE = "com.google.android.apps.plus";
    public static final int REQUEST_CODE = 0x2b01;

    public ShareGooglePlus(Activity activity, String title) {
        super(activity, PACKAGE, title, REQUEST_CODE);
    }

    public boolean isFromGooglePlus(int requestCode, int resultCode, Intent data) {
        return isAnswer(requestCode);
    }
}
