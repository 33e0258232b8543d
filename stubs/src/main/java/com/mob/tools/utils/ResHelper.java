// Stand-in for MobTools' ResHelper: screen metrics of the device.
package com.mob.tools.utils;

import android.content.Context;

public class ResHelper {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
