package com.zenlalio.yljt.download.addgame;

import android.content.Context;

/**
 * Hook the add-app screen calls after adding a second or later copy of an app (a virtual user
 * above 0). Nothing in the tree reads anything from it.
 */
public class MultiAccountHelper {

    public static void onMultiAccountAdded(Context context) {
    }
}
