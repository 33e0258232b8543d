/*
 * Holds process-wide mutable settings as static fields and wraps SharedPreferences access. The
 * state flags, swipe direction, coverage mode and default page are plain statics with in-code
 * defaults, and the *_KEY strings name their preference keys. Deleted package names are kept as
 * one colon-joined string under "delepak" in the "deleRomm" file.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;

import java.util.Map;

public class ExtractorSettings {

    public static String DELE_STATE = "state_dele";
    public static String NORMAL_STATE = "state_normal";
    public static String currentState = NORMAL_STATE;
    public static boolean broadcastEnabled = false;

    /**
     * Sends a broadcast whose action is the NORMAL_STATE string, but only when broadcastEnabled is
     * true. It returns the flag, so callers know whether anything was sent.
     */
    public static boolean broadcastIfEnabled(Context context) {
        if (broadcastEnabled) {
            Intent intent = new Intent(NORMAL_STATE);
            context.sendBroadcast(intent);
        }
        return broadcastEnabled;
    }

    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_ALL = 3;
    
    // Swipe direction setting key and default value
    public static final String SWIPE_DIRECTION_KEY = "swipe_direction";
    public static int swipeDirection = DIRECTION_RIGHT;
    
    // Coverage setting key and default value
    public static final String COVERAGE_KEY = "Coverage";
    public static final int COVERAGE_ALL = 0;
    public static final int COVERAGE_PARTIAL = 1;
    public static final int COVERAGE_NONE = 2;
    public static int coverageMode = COVERAGE_NONE;
    
    // Default page setting key and values
    public static final String DEFAULT_PAGE_KEY = "defaultPage";
    public static final int PAGE_FIRST = 0;
    public static final int PAGE_LAST = 1;
    public static int defaultPageIndex = PAGE_FIRST;
    
    // Shared preferences for extraction tracking
    private static SharedPreferences extractPrefs;
    
    public static Map<String, Point> pointCache = null;
    
    public static boolean initialized = false;
    
    /**
     * Get shared preferences for extraction tracking
     */
    public static SharedPreferences getExtractPrefs(Context context) {
        // The preferences are created once from the first caller's context and reused after that.
        // From API 11 on, multi-process mode is requested so writes from other processes are seen.
        if (extractPrefs == null) {
            extractPrefs = context.getSharedPreferences("extractInfo", 
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        }
        return extractPrefs;
    }

    /**
     * Get list of packages that have been deleted
     */
    public static String[] getDeletedPackages(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("deleRomm",
            Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // A null result means nothing has been recorded yet, and the method passes that null on.
        String packageList = prefs.getString("delepak", null);
        if (packageList == null) {
            return null;
        } else {
            // Splits on ':', so "a:b" yields {"a", "b"}.
            return packageList.split(":");
        }
    }

    /**
     * Add a package to the list of deleted packages
     */
    public static void addDeletedPackage(String packageName, Context context) {
        // Appends packageName to the stored list. With nothing stored, adding "a" gives "a", and
        // adding "b" next gives "a:b". Duplicates are appended again, and a name containing ':' is
        // split apart by getDeletedPackages.
        SharedPreferences prefs = context.getSharedPreferences("deleRomm",
            Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String currentList = prefs.getString("delepak", null);
        String updatedList;
        
        if (currentList == null) {
            updatedList = packageName;
        } else {
            updatedList = currentList + ":" + packageName;
        }
        
        // commit writes synchronously, so the updated list is saved before the method returns.
        prefs.edit().putString("delepak", updatedList).commit();
    }
}
