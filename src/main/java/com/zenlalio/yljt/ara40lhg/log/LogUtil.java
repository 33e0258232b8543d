/*
 * Wraps android.util.Log behind one static switch. The info, debug, error, verbose and warn
 * methods print only when enabled is true, while warnSystem and fatal always print. The
 * one-argument overloads log under the fixed tag LogUtil, and a null message is printed as the
 * text null.
 */
package com.zenlalio.yljt.ara40lhg.log;

import android.util.Log;

public class LogUtil {

    public static final String fatalTag = "FATAL EXCEPTION";
    private static final String tag = "LogUtil";


    /**
     * Throws on construction. Any subclass constructor, such as TraceLog's implicit one, calls
     * this and fails too, so the class is usable only through its static methods.
     */
    public LogUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void info(String message) {
        info(tag, message);
    }

    public static void debug(String message) {
        debug(tag, message);
    }

    public static void error(String message) {
        error(tag, message);
    }

    public static void verbose(String message) {
        verbose(tag, message);
    }

    public static void info(String tag, String message) {
        if (enabled)
            Log.i(tag, message == null ? "null" : message);
    }

    public static void debug(String tag, String message) {
        if (enabled)
            Log.d(tag, message == null ? "null" : message);
    }

    public static void error(String tag, String message) {
        if (enabled)
            Log.e(tag, message == null ? "null" : message);
    }

    public static void verbose(String tag, String message) {
        if (enabled)
            Log.v(tag, message == null ? "null" : message);
    }

    public static void warn(String tag, String message) {
        if (enabled)
            Log.w(tag, message == null ? "null" : message);
    }

    public static void warnSystem(String tag, String message) {
        // Ignores enabled. The tag gets a System- prefix, so a call with tag Net logs under
        // System-Net.
        Log.w("System-" + tag, message == null ? "null" : message);
    }

    public static void fatal(String tag, String message) {
        // Ignores enabled and always logs under fatalTag. Tag and message are passed only as
        // format arguments, so the printed text is decided by the format pattern.
        Log.e(fatalTag, String.format("", tag, message));
    }

    /**
     * A static boolean starts out false, so the gated methods stay silent until a caller sets it
     * to true.
     */
    public static boolean enabled;
}
