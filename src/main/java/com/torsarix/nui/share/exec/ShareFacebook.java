package com.torsarix.nui.share.exec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares the title text to the Facebook app; the constructor starts the share at once. Without the
 * app the hosting screen just closes. The caller hands its activity result to onActivityResult.
 */
public class ShareFacebook {
    public static final String PACKAGE = "com.facebook.katana";
    public static final int REQUEST_CODE = 0xfb01;

    public ShareFacebook(Activity activity, Bundle savedState, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(PACKAGE)
                .putExtra(Intent.EXTRA_TEXT, title);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            activity.finish();
            return;
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Whether the result is the answer to this share. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE;
    }
}
