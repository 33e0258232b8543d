/*
 * Reads build settings (version, channel, platform and other keys) from a string map that a class,
 * named at run time, supplies through reflection, and reads the app's own version from the package
 * manager. loadInfos fills the shared static infoMap; each getter first calls it and then falls
 * back to a fixed default while the map is still null. Getters for OTA, component and main
 * versions, and getIntInfo, force a reload on every call, while the others reuse the cached map.
 * The package version code and name are cached separately in static fields after the first
 * successful lookup.
 */
package com.zenlalio.yljt.addgame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

public class ApkInfo {
    /**
     * Zero means "not looked up yet", so a failed lookup is retried on the next call.
     */
    private static int sCurrentVersionCode;
    private static String sCurrentVersionName = "";
    private final static String logTag = "DualaidApkInfoUser";

    /**
     * Null until a reflective load succeeds; a failed load leaves the previous map in place.
     */
    public static Map<String, String> infoMap;
    /**
     * Must name a class with a static getAllInfos(Context) method returning Map<String, String>;
     * changing it only takes effect on the next load that actually runs.
     */
    public static String gameUtilClassName = "com.galtenor.kxqp.GameUtilBuild";

    public static void setGameUtilClassName(String className) {
        gameUtilClassName = className;
    }


    @SuppressLint("LongLogTag")
    public static void loadInfos(Context context, boolean forceLoad) {
        // Loads only the first time, or on every call when forceLoad is true.
        if (null == infoMap || forceLoad) {
            try {
                // Passing false looks the class up without running its static initializers; the
                // application context's loader is used so the lookup does not depend on which
                // context was passed in.
                Class<?> clazz = Class.forName(gameUtilClassName, false, context.getApplicationContext().getClassLoader());
                Method m = clazz.getDeclaredMethod("getAllInfos", Context.class);
                m.setAccessible(true);
                // Invoked with a null receiver, so getAllInfos must be static.
                infoMap = (Map<String, String>) m.invoke(null, context);
            } catch (Exception e) {
                Log.e("FATAL EXCEPTION", "getAllInfos: error " + gameUtilClassName);
                e.printStackTrace();
            } catch (NoClassDefFoundError err) {

            }
        }
    }

    public static String getVersionName(Context context) {
        loadInfos(context, false);
        return infoMap != null ? infoMap.get("vername") : "";
    }

    public static int getMainChannel(Context context) {
        loadInfos(context, false);
        // Once a map is loaded it must hold a numeric string under the key, or parseInt throws;
        // the "0" default applies only while the map is null.
        return Integer.parseInt(infoMap != null ? infoMap.get("mainch") : "0");
    }

    public static int getSubChannel(Context context) {
        loadInfos(context, false);
        return Integer.parseInt(infoMap != null ? infoMap.get("subch") : "0");
    }

    /**
     * addModeIfNeed 为 false 时走 getMainChannel
     */
    public static int getMainChannelForMode(Context context, boolean addModeIfNeed) {
        // With the flag false this reads "mainch"; with it true it reads "apkmainch".
        if (!addModeIfNeed) {
            return getMainChannel(context);
        }
        loadInfos(context, false);
        return Integer.parseInt(infoMap != null ? infoMap.get("apkmainch") : "0");
    }

    public static int getMainChannelDefault(Context context) {
        return getMainChannelForMode(context, false);
    }

    /**
     * addModeIfNeed 为 false 时走 getSubChannel
     */
    public static int getSubChannelForMode(Context context, boolean addModeIfNeed) {
        if (!addModeIfNeed) {
            return getSubChannel(context);
        }
        loadInfos(context, false);
        return Integer.parseInt(infoMap != null ? infoMap.get("apksubch") : "0");
    }

    public static int getSubChannelDefault(Context context) {
        return getSubChannelForMode(context, false);
    }

    public static int getOtaVersion(Context context) {
        // Forces a reload, so each call invokes the reflective method again.
        loadInfos(context, true);
        return Integer.parseInt(infoMap != null ? infoMap.get("otaver") : "0");
    }

    @SuppressLint("LongLogTag")
    public static int getApkVersionCode(Context context) {
        // Double-checked lazy lookup: the unlocked test skips locking once a nonzero code is
        // cached, and the second test stops two threads that both saw zero from both querying.
        if (sCurrentVersionCode == 0) {
            synchronized (ApkInfo.class) {
                if (sCurrentVersionCode == 0) {
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        sCurrentVersionCode = packageInfo.versionCode;
                        Log.d(logTag, String.format("DualaidApkInfo/getApkVersion:thread(%s) sCurrentVersionCode(%s) ",
                                Thread.currentThread().getName(), sCurrentVersionCode));
                    } catch (Exception e) {
                        Log.e(logTag, "DualaidApkInfo/getApkVersion:" + e.toString());
                    }
                }
            }
        }
        return sCurrentVersionCode;
    }

    @SuppressLint("LongLogTag")
    public static String getApkVersionName(Context context) {
        // An empty string marks "not loaded"; TextUtils.isEmpty is also true for null, so a null
        // versionName is looked up again on the next call.
        if (TextUtils.isEmpty(sCurrentVersionName)) {
            synchronized (ApkInfo.class) {
                if (TextUtils.isEmpty(sCurrentVersionName)) {
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        sCurrentVersionName = packageInfo.versionName;
                        Log.d(logTag, String.format("DualaidApkInfo/getApkVersion:thread(%s) sCurrentVersionName(%s) ",
                                Thread.currentThread().getName(), sCurrentVersionName));
                    } catch (Exception e) {
                        Log.e(logTag, "DualaidApkInfo/getApkVersion:" + e.toString());
                    }
                }
            }
        }
        return sCurrentVersionName;
    }

    /**
     * Returns 0 when the package is not installed or the lookup fails, since the exception is
     * swallowed and the initial value stays.
     */
    public static int getPackageVersionCode(Context context, String pkgName) {
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            version = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return version;
    }

    public static String getDefaultPayClass(Context context) {
        loadInfos(context, false);
        return infoMap != null ? infoMap.get("defaultpay") : "com.galtenor.kxqp.pay.GaltenorPayPlatform";
    }

    public static int getCompVersion(Context context) {
        loadInfos(context, true);
        return Integer.parseInt(infoMap != null ? infoMap.get("compver") : "0");
    }

    public static String getCurrentCompVersion(Context context) {
        loadInfos(context, true);
        return infoMap != null ? infoMap.get("currcompver") : "0";
    }

    public static String getPlatform(Context context) {
        loadInfos(context, false);
        // The containsKey check makes "19" the default both when there is no map and when the key
        // is absent.
        return infoMap != null ? (infoMap.containsKey("platform") ? infoMap.get("platform") : "19") : "19";
    }

    public static String getCurrentMainVersion(Context context) {
        loadInfos(context, true);
        return infoMap != null ? infoMap.get("currmainver") : "0";
    }

    public static int getMainVersion(Context context) {
        loadInfos(context, true);
        return Integer.parseInt(infoMap != null ? infoMap.get("mainver") : "0");
    }

    /**
     * Returns -1 when there is no map or the key is missing; a present value that is not an
     * integer still makes parseInt throw.
     */
    public static int getIntInfo(Context context, String key) {
        loadInfos(context, true);
        String value = "-1";
        if (infoMap != null) {
            value = infoMap.get(key) == null ? "-1" : infoMap.get(key);
        }

        Log.v("DualaidApkInfoUser", key + ":" + value);
        return Integer.parseInt(value);
    }

}
