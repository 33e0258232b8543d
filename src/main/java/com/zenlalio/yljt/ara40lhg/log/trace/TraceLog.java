/*
 * Adds source-location prefixes to logcat messages by reading the current thread's stack through a
 * freshly created Exception. The logging methods call the location helpers directly, so each
 * helper takes the frame two levels above itself to reach the code that called the logging method.
 * Most methods are gated by traceEnabled, which is independent of LogUtil.enabled; debugWithTag
 * and errorAtLine always print.
 */
package com.zenlalio.yljt.ara40lhg.log.trace;

import android.util.Log;

import com.zenlalio.yljt.ara40lhg.log.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TraceLog extends LogUtil {

    public static void debugWithTag(String tag, String title, String message) {
        Log.d(tag, "[" + title + "]" + message);
    }

    public static void debugAtCaller(String tag, String message) {
        if (traceEnabled)
            Log.d(tag, "[" + callerLocation() + "]" + message);
    }

    public static void debugLocation(String message) {
        if (traceEnabled)
            Log.d(callerFileName(), "[" + lineLocation() + "]" + message);
    }

    public static void errorLocation(String message) {
        if (traceEnabled)
            Log.e(callerFileName(), lineLocation() + message);
    }

    public static void errorAtLine(String tag, String message) {
        Log.e(tag, lineLocation() + message);
    }

    // Frame 2 is the code that called the logging method using this helper.
    public static String callerLocation() {
        // Index 0 is this method and index 1 is its direct caller. The result is meaningful only
        // when this runs inside a method that was itself called by the code being located.
        StackTraceElement ste = new Exception().getStackTrace()[2];
        StringBuffer sb = new StringBuffer();
        sb.append("[").append(ste.getFileName())
                .append(" | ").append(ste.getLineNumber())
                .append(" | ").append(ste.getMethodName())
                .append("]");
        return sb.toString();
    }

    public static String lineLocation() {
        StackTraceElement ste = new Exception().getStackTrace()[2];
        StringBuffer sb = new StringBuffer();
        sb.append("[").append(ste.getLineNumber())
                .append(" | ").append(ste.getMethodName())
                .append("]");
        return sb.toString();
    }

    public static String callerFileName() {
        // Concatenating with a string turns a null file name, which getFileName returns when that
        // information is absent, into the text null.
        return "" + new Exception().getStackTrace()[2].getFileName();
    }

    public static String callerMethodName() {
        // Uses index 1, unlike the helpers above, so it reports the method that called this one
        // directly.
        return "" + new Exception().getStackTrace()[1].getMethodName();
    }

    public static int callerLineNumber() {
        return new Exception().getStackTrace()[1].getLineNumber();
    }

    public static String currentTimestamp() {
        Date date = new Date();
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("");
        return sdf.format(date);
    }

    /**
     * Starts true, so traced output appears unless a caller turns it off.
     */
    public static boolean traceEnabled = true;
}
