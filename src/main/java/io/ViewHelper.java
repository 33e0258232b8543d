package io;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Lays a shown view tree out in the reading direction of the current locale.
 */
public class ViewHelper {

    public static void setupView(View view) {
        if (view != null) {
            view.setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
        }
    }
}
