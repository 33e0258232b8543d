/*
 * Resolves a device's IMEI and Android ID by trying sources in order: a static in-memory cache,
 * the "dualaid_phone_info" preferences, an XML file named .phoneInfo.cfg, and finally the system
 * APIs. getImei and getAndroidId drive this chain. Both call readUserInfoMap, which parses the
 * file and fills missing keys through syncSpAndFile. Values go back into the preferences only when
 * the caller runs in the main process, where the process name equals the package name. The file
 * itself is only read here, and debug logging depends on DeviceInfo.imeiReady.
 */
package com.zenlalio.yljt.addgame;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UserInfoUtil {


    // userInfo preference
    public static final String userInfoPrefsName ="userInfo";
    public static final String aidKey ="aid";
    public static final String userIdKey ="userId";
    public static final String imeiKey ="imei";
    private static final String TAG = "UserInfoUtil";
    /**
     * Holds only the Android ID and IMEI keys; the userId key is not included.
     */
    public static final String[] lookupKeys = new String[]{ aidKey, imeiKey};

    /**
     * An empty string means not resolved yet. Null results are also cached, but TextUtils.isEmpty
     * treats null as empty, so the next call repeats the whole lookup.
     */
    public static String androidIdCache = "";

    public static String imeiCache ="";

    /**
     * The path argument names the directory that holds .phoneInfo.cfg; null or empty means the
     * package name is used. The result may be "" or null when no source has a value.
     */
    public static String getImei(Context context, String path) {
        String str3;
        logDebug("getImei: start");
        if (TextUtils.isEmpty(imeiCache)) {
            String imei = readPrefString(context,imeiKey);
            String packageName = context.getPackageName();
            if (TextUtils.isEmpty(imei)) {
                // The file is consulted only on API 28 or lower. Above 28, getImeiFromPhone also
                // returns "", so newer devices get the IMEI from the preferences or nothing.
                if (Build.VERSION.SDK_INT <= 28) {
                    String processName = getProcessName(context);
                    boolean isMainProcess = packageName.equals(processName);
                    logDebug("getImei: " + processName);
                    logDebug("getImei: isMainProcess = " + isMainProcess);
                    // isMainProcess is passed as the write-back flag, so only the main process
                    // copies values found in the file or the system into the preferences.
                    Map<String, String> userInfoMap = readUserInfoMap(context,isMainProcess,path);
                    logDebug("getImei: userInfoMap = " + userInfoMap);
                    if (userInfoMap != null) {
                        imei =userInfoMap.get(imeiKey);
                    }
                }
                if (TextUtils.isEmpty(imei)) {
                    imei = getImeiFromPhone(context);
                }
            }

            imeiCache = imei;
            str3 = imei;
        } else {
            str3 = imeiCache;
        }
        logDebug("getImei: end = " + str3);
        return str3;
    }

    public static String getAndroidId(Context context) {
        String androidIdValue ;
        logDebug("getAndroidId: start androidIdValue = " + androidIdCache);
        if (TextUtils.isEmpty(androidIdCache)) {
            androidIdValue = readPrefString(context,aidKey);;
            if (TextUtils.isEmpty(androidIdValue)) {
                String processName = getProcessName(context);
                boolean isMainProcess = context.getPackageName().equals(processName);
                logDebug("getAndroidId: " + processName);
                logDebug("getAndroidId: isMainProcess = " + isMainProcess);
                // The main process reads through loadUserInfoMap, which writes back to the
                // preferences. Other processes read the file only when it exists and never write
                // back.
                if (isMainProcess) {
                    Map<String, String> userInfoMap = loadUserInfoMap(context);
                    logDebug("getAndroidId: userInfoMap = " + userInfoMap);
                    if (userInfoMap != null) {
                        androidIdValue = userInfoMap.get(aidKey);
                    }
                } else if (getUserInfoFile(context).exists()) {
                    Map<String, String> userInfoMap2 = readUserInfoMap(context, false, null);
                    if (userInfoMap2 != null) {
                        androidIdValue = userInfoMap2.get(aidKey);
                    }
                }
                if(TextUtils.isEmpty(androidIdValue)){
                    androidIdValue =getAndroidIdFromPhone(context);
                }
            }
            androidIdCache =androidIdValue;;
        } else {
            androidIdValue = androidIdCache;
        }
        logDebug("getAndroidId: end androidIdValue = " + androidIdCache);
        return androidIdValue;
    }

    /**
     * 读取dualaid_phone_info中的数据
     */

    @SuppressLint({"WrongConstant"})
    private static String readPrefString(Context context, String str) {
        // Mode 4 is Context.MODE_MULTI_PROCESS, so other processes of the app see fresh values;
        // below API 11, private mode 0 is used. A missing key yields "".
        return context.getSharedPreferences("dualaid_phone_info",
                Build.VERSION.SDK_INT < 11 ? 0 : 4).getString(str, "");
    }


    /**
     * 向dualaid_phone_info中写数据
     */
    private static void writePrefString(Context context, String str, String str2) {
        // commit() writes synchronously, so a later readPrefString in any process sees the new
        // value.
        context.getSharedPreferences("dualaid_phone_info",
                Build.VERSION.SDK_INT < 11 ? 0 : 4).edit().putString(str, str2).commit();
    }

    /**
     * 从文件中读取用户信息，并同步到dualaid_phone_info
     */
    public static Map<String, String> loadUserInfoMap(Context context) {
        return readUserInfoMap(context, true, null);
    }

    /**
     * 读取用户信息
     */
    public static Map<String, String> readUserInfoMap(Context context,boolean z, String str) {
        // The flag z decides whether values are written back to the preferences, and str selects
        // the directory name. The returned map always has entries for aid, userId and imei, though
        // the values may be null.
        Map<String, String> hashMap = new HashMap();
        try {
            File phoneInfoFile = getPhoneInfoFile(context, str);
            if (phoneInfoFile != null && phoneInfoFile.exists()) {
                XmlPullParser newPullParser = XmlPullParserFactory.newInstance().newPullParser();
                newPullParser.setInput(new FileInputStream(phoneInfoFile), "utf-8");
                // The loop runs until END_DOCUMENT (1). Each START_TAG (2) named aid, userId or
                // imei stores its text, so a repeated tag overwrites the earlier one, and all
                // other tags are skipped.
                for (int eventType = newPullParser.getEventType();
                     eventType != 1; eventType = newPullParser.next()) {
                    if (eventType == 0) {
                        // do nothing
                    } else if (eventType == 2) {
                        String name = newPullParser.getName();
                        if ("aid".equals(name)) {
                            String nextText = newPullParser.nextText();
                            logDebug("getUserInfoMapFromFile: androidId = " + nextText);
                            hashMap.put("aid", nextText);
                        } else if ("userId".equals(name)) {
                            String nextText2 = newPullParser.nextText();
                            logDebug("getUserInfoMapFromFile: userId = " + nextText2);
                            hashMap.put("userId", nextText2);
                        } else if ("imei".equals(name)) {
                            String nextText3 = newPullParser.nextText();
                            logDebug("getUserInfoMapFromFile: imei = " + nextText3);
                            hashMap.put("imei", nextText3);
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            // On a parse error, whatever was collected before the failure is kept, and the fill-in
            // steps below still run.
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Each key is handled the same way. If it is empty, syncSpAndFile fills it in; otherwise,
        // when z is true, it is copied to the preferences. For example, a file holding only aid
        // "x" with z true writes aid "x", and userId and imei come from the preferences or the
        // system.
        String str2 = (String) hashMap.get("aid");
        if (TextUtils.isEmpty(str2)) {
            hashMap = syncSpAndFile(context,hashMap, "aid", "", z);
        } else if (z) {
            writePrefString(context,"aid", str2);
        }
        str2 = (String) hashMap.get("userId");
        if (TextUtils.isEmpty(str2)) {
            hashMap = syncSpAndFile(context,hashMap, "userId", "", z);
        } else if (z) {
            writePrefString(context,"userId", str2);
        }
        str2 = (String) hashMap.get("imei");
        if (TextUtils.isEmpty(str2)) {
            hashMap = syncSpAndFile(context,hashMap, "imei", "", z);
        } else if (z) {
            writePrefString(context,"imei", str2);
        }
        return hashMap;
    }


    private static File getUserInfoFile(Context context) {
        return getPhoneInfoFile(context, null);
    }

    /**
     * 获取读写.phoneInfo.cfg的文件
     */
    private static File getPhoneInfoFile(Context context, String str) {
        // For a package com.a.b this gives <external storage>/.com.a.b/.phoneInfo.cfg when
        // hasExternalStorage is true, and /data/data/com.a.b/.phoneInfo.cfg otherwise.
        return new File(getInfoDirPath(context,str) + ".phoneInfo.cfg");
    }

    /**
     * Synchronized on the class. Callers always pass "" as str2, so the body always runs. A
     * non-empty preference value goes straight into the map; only an empty one triggers a system
     * lookup.
     */
    private static synchronized Map<String, String> syncSpAndFile(Context context, Map<String, String> map, String str, String str2, boolean z) {
        if (TextUtils.isEmpty(str2)) {
            String readPrefString = readPrefString(context,str);
            logDebug("synchronizedSpAndFile: valueFromSp = " + str + ", value = " + str2);
            if (TextUtils.isEmpty(readPrefString)) {
                // The switch maps aid to 0, userId to 1 and imei to 2. Any other key keeps 65535
                // and matches no case, leaving the value null.
                char c = 65535;
                switch (str.hashCode()) {
                    case -836030906:
                        if (str.equals("userId")) {
                            c = 1;
                            break;
                        }
                        break;
                    case 96572:
                        if (str.equals("aid")) {
                            c = 0;
                            break;
                        }
                        break;
                    case 3236040:
                        if (str.equals("imei")) {
                            c = 2;
                            break;
                        }
                        break;
                }
                readPrefString = null;
                switch (c) {
                    case 0:
                        readPrefString = getAndroidIdFromPhone(context);
                        break;
                    case 1:
                        // The userId fallback is the "uid" entry of the "userInfo" preferences,
                        // not a system value. It uses the same mode rule as readPrefString.
                        readPrefString = context.getSharedPreferences("userInfo",
                                Build.VERSION.SDK_INT >= 11 ? 4: 0).getString("uid", null);
                        break;
                    case 2:
                        readPrefString = getImeiFromPhone(context);
                        break;
                }

                logDebug("synchronizedSpAndFile: value = " + readPrefString);
                // A fetched value is stored in the preferences only when it is non-empty and z is
                // true.
                if (!(TextUtils.isEmpty(readPrefString) || !z)) {
                    writePrefString(context,str, readPrefString);
                }
            }
            // This can put null into the map when every source came up empty.
            map.put(str, readPrefString);
        }
        return map;
    }

    public static String getInfoDirPath(Context context,String str) {
        if (TextUtils.isEmpty(str)) {
            str = context.getPackageName();
        }
        String str2 = null;
        if (hasExternalStorage(context)) {
            // The leading dot makes the directory hidden, for example <external
            // storage>/.com.a.b/.
            str2 = Environment.getExternalStorageDirectory().toString() + "/." + str + "/";
        }
        return str2 == null ? "/data/data/" + str + "/" : str2;
    }

    /**
     * Below API 23, or with a target below 23, this returns true without checking whether storage
     * is mounted. Otherwise it requires WRITE_EXTERNAL_STORAGE to be granted (0 is
     * PERMISSION_GRANTED) and the storage state to be "mounted".
     */
    public static boolean hasExternalStorage(Context context) {
        boolean z = true;
        if (Build.VERSION.SDK_INT < 23) {
            z = true;
        } else if (context.getApplicationInfo().targetSdkVersion < 23) {
            z = true;
        } else if (context.checkSelfPermission("android.permission" +
                ".WRITE_EXTERNAL_STORAGE") != 0) {
            z = false;
        } else if (!Environment.getExternalStorageState().equals("mounted")) {
            z = false;
        }
        logDebug("hasExternalStorage: " + z);
        return z;
    }

    /**
     * 从手机获取Android Id
     */
    public static String getAndroidIdFromPhone(Context context) {
        // Returns null for a null context; otherwise it returns whatever Settings.Secure holds
        // under "android_id".
        Log.d(TAG, "getAndroidIdFromPhone: ");
        String str = null;
        if (context != null) {
            str = Settings.Secure.getString(context
                    .getContentResolver(), "android_id");
        }
        return str;
    }

    /**
     * 从设备获取imei
     */
    @SuppressLint("MissingPermission")
    public static String getImeiFromPhone(Context context) {
        // Returns "" above API 28 or without READ_PHONE_STATE, and also when a call throws before
        // assigning. It can return null from a missing TelephonyManager or from a null device ID.
        String str = "";
        if (Build.VERSION.SDK_INT > 28){
            return "";
        }
        if (hasReadPhoneState(context)) {
            Log.d(TAG, "getImeiFromPhone: ");
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService
                        ("phone");
                // Below API 26, getDeviceId is used. From 26 on, getImei is tried first, then
                // getMeid when the IMEI is null or empty.
                if (Build.VERSION.SDK_INT < 26) {
                    str = manager != null ? manager.getDeviceId() : null;
                } else {
                    str = manager.getImei();
                    if (str == null || str.length() == 0) {
                        str = manager.getMeid();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * 获取当前进程名
     */
    public static String getProcessName(Context context) {
        // This first matches the current pid in the running-process list. If that fails, it falls
        // back to running "ps <pid>".
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
                .getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.pid == myPid) {
                    return runningAppProcessInfo.processName;
                }
            }
        }
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec("ps " + myPid);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String processLine = null;
            // the first line of the ps output is the header
            if (bufferedReader.readLine() == null || (processLine = bufferedReader.readLine()) == null) {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (process != null) {
                    process.destroy();
                }
                return null;
            }
            // The process name is the last whitespace-separated column. For example, "u0_a12 1234
            // ... com.a.b" yields "com.a.b".
            String[] split = processLine.split("\\s+", Integer.MAX_VALUE);
            String str = split[split.length - 1];
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
            return str;
        } catch (Throwable th) {
            th.printStackTrace();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
            return null;
        }
    }

    private static void logDebug(String s) {
        if (DeviceInfo.imeiReady) {
            Log.d(TAG, "MSG: " + s);
        }
    }

    /**
     * 判断是否有电话信息权限
     */
    public static boolean hasReadPhoneState(Context context) {
        return hasPermission(context, "android.permission.READ_PHONE_STATE");
    }

    /**
     * Runtime permissions do not apply below API 23 or to apps targeting below 23, so true is
     * assumed there. Otherwise 0 from checkSelfPermission means granted.
     */
    public static boolean hasPermission(Context context, String str) {
        boolean z = true;
        if (Build.VERSION.SDK_INT < 23) {
            z = true;
        } else if (context.getApplicationInfo().targetSdkVersion < 23) {
            z = true;
        } else if (context.checkSelfPermission(str) != 0) {
            z = false;
        }
        return z;
    }

}
