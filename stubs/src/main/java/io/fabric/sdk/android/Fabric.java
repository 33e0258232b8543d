// Stand-in for the Fabric SDK entry point: g() is its logger, writing to the Android log.
package io.fabric.sdk.android;

import android.util.Log;

public class Fabric {
    private static final Logger LOGGER = new Logger();

    public static Logger g() {
        return LOGGER;
    }

    public static class Logger {
        public void e(String tag, String msg, Throwable t) {
            Log.e(tag, msg, t);
        }
    }
}
