package io;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log lines of the telmeno screens under one tag.
 */
public class Logger {
    private static final String TAG = "telmeno";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
