// Stand-in for the analytics SDK: events go to the log only.
package io;

import android.os.Bundle;
import android.util.Log;

public class Analytics {
    public static void logEvent(String event, Bundle params) {
        Log.i("Analytics", event + (params == null ? "" : " " + params));
    }

    public static void logEventWithValue(String event, String value) {
        Log.i("Analytics", event + " = " + value);
    }
}
