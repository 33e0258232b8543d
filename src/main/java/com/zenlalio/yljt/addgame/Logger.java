/*
 * Wraps Android logging. Errors always go to the CATHTTP tag, while debug and timing output is
 * written only when debugEnabled is set.
 */
package com.zenlalio.yljt.addgame;

import android.util.Log;

public class Logger{

    public static final String TAG = "CATHTTP";

    /**
     * Off by default; it is public and static, so this one switch governs debug output for the
     * whole process.
     */
    public static boolean debugEnabled = false;

    public static String requestInfoTag = "requestInfo";
    public static String responseInfoTag = "responseInfo";

    public static String requestLiveTag = "requestLive";
    public static String rejectTag = "reject";
    public static String networkTimerTag = "network_timer";

    /**
     * 错误log
     * @param error
     */
    public static void logError(String error){
        Log.e(TAG,error);
    }
    /**
     * 调试打印信息
     * @param key
     * @param value
     */
    public static void logDebug(String key, Object value) {
        if (debugEnabled){
            // The key becomes the log tag, and appending an empty string turns a null value into
            // the text "null".
            Log.d(key,value+"");
        }
    }

    public static void logElapsed(long startTime){
        if (debugEnabled){
            // Logs the elapsed time, so startTime must come from System.currentTimeMillis(); a
            // start of 1000 read at 1250 logs 250.
            Log.d(networkTimerTag, (System.currentTimeMillis()-startTime)+"");
        }
    }

}
