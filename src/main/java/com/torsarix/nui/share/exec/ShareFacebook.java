package com.torsarix.nui.share.exec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares the title text to the Facebook app (see AppTextShare). The caller hands its activity
 * result to onActivityResult.
 */
public class ShareFacebook extends AppTextShare {
    public static final String PACKAGE = "com.facebook.katana";
    public static final int REQUEST_CODE = 0xfb01;

    public ShareFacebook(Activity activity, Bundle savedState, String title) {
        super(activity, PACKAGE, title, REQUEST_CODE);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return isAnswer(requestCode);
    }
}
