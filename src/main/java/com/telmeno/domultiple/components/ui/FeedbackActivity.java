package com.telmeno.domultiple.components.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's feedback screen (com.zenlalio.yljt.addgame.FeedbackListActivity) with the
 * rating given in the rating dialog.
 */
public class FeedbackActivity {
    static final String FEEDBACK_SCREEN = "com.zenlalio.yljt.addgame.FeedbackListActivity";

    public static void start(Context context, int rating) {
        Intent intent = new Intent().setClassName(context, FEEDBACK_SCREEN);
        intent.putExtra("rating", rating);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
