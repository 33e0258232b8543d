/*
 * Gathers device, package, channel and preference values for a statistics module and formats them
 * as delimited strings, JSON or compressed bytes. Logging goes through a static debug switch that
 * starts off, so nothing is printed until setDebugEnabled(true) is called. Channel ids are read
 * first from the "kxqpChannal" preferences and only then from manifest metadata, and both
 * buildMetaInfo and buildBaseParams reuse that lookup. buildBaseParams joins the package, channel,
 * preference and extra-info values into one comma-separated record, and putCountryCodes caches SIM
 * and locale country codes in static fields for later calls.
 */
package com.galtenor.staticslio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zenlalio.yljt.addgame.DeviceInfo;
import com.zenlalio.yljt.addgame.ValueSanitizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUtil {
    private static final String TAG = "UtilTool";
    private static final String SEPARATOR = "||";

    private static boolean debugEnabled;
    private static boolean statsEnabled;

    /**
     * A null tag falls back to "StatisticsManager", and nothing is logged while debugEnabled is
     * false.
     */
    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            if (tag == null) {
                tag = "StatisticsManager";
            }
            Log.d(tag, msg);
        }
    }

    /**
     * The given tag is not used as the Log tag but is prefixed to the message, as in "UtilTool :
     * text", under the fixed tag.
     */
    public static void logTagged(String tag, String msg) {
        if (debugEnabled) {
            logDebug("StatisticsManager", tag + " : " + msg);
        }
    }

    public static void logMessage(String msg) {
        if (debugEnabled) {
            logDebug("StatisticsManager", msg);
        }
    }

    /**
     * Prints the full stack trace directly rather than through logDebug, and skips null
     * exceptions.
     */
    public static void logException(Exception e) {
        if (debugEnabled) {
            if (e != null) {
                Log.d("StatisticsManager", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * ISO-8859-1 maps each byte to exactly one char, so the compressed bytes can be recovered by
     * encoding the returned string with the same charset.
     */
    public static String gzipToString(byte[] data) throws Exception {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = null;

        try {
            gzipOut = new GZIPOutputStream(byteOut);
            gzipOut.write(data);
            gzipOut.flush();
        } finally {
            if (gzipOut != null) {
                try {
                    // Closing finishes the GZIP stream and writes its trailer, which flush alone
                    // does not, so the bytes must be read only after this close.
                    gzipOut.close();
                } catch (Exception ignored) {
                }
            }
        }
        return byteOut.toString("ISO-8859-1");
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setStatsEnabled(boolean enabled) {
        statsEnabled = enabled;
    }

    public static boolean isStatsEnabled() {
        return statsEnabled;
    }

    /**
     * Returns true only when the active network is mobile and either the default or the context
     * proxy host is set, and false when there is no active network.
     */
    public static boolean isUsingProxy(Context context) {
        boolean status = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if ((netInfo != null) && (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
            if (Proxy.getDefaultHost() != null || Proxy.getHost(context) != null) {
                status = true;
            }
        }
        return status;
    }

    public static final int CARRIER_CMCC = 0;
    public static final int CARRIER_UNICOM = 1;
    public static final int CARRIER_TELECOM = 2;

    /**
     * Matches the SIM operator code by prefix and returns the CARRIER_ constant with the same
     * value, or -1 for an unknown or null operator.
     */
    public static int getSimCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(
            Context.TELEPHONY_SERVICE);
        String operator = manager.getSimOperator();
        if (operator != null) {
            if ((operator.startsWith("46000")) || (operator.startsWith("46002"))) {
                return 0;
            }
            if (operator.startsWith("46001")) {
                return 1;
            }
            if (operator.startsWith("46003")) {
                return 2;
            }
        }
        return -1;
    }

    public static String getProxyHost(Context context) {
        return Proxy.getHost(context);
    }

    public static int getProxyPort(Context context) {
        return Proxy.getPort(context);
    }

    public static String getCurrentTimeString() {
        return formatTime(System.currentTimeMillis());
    }

    /**
     * The date is rendered in the fixed GMT+8 zone regardless of device settings, and any
     * formatting exception yields null.
     */
    public static String formatTime(long millis) {
        try {
            Date date = new Date(millis);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("",
                Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return format.format(date);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * With keepOld false an existing file is deleted and recreated empty. If the path has no
     * parent directory, the resulting exception is caught and the File is returned without being
     * created.
     */
    public static File getOrCreateFile(String filePath, boolean keepOld) {
        File f = new File(filePath);
        if (!keepOld && f.exists()) {
            f.delete();
        }
        if (!f.exists()) {
            try {
                createDirectory(f.getParentFile().getAbsolutePath());
                f.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    public static void createDirectory(String folderPath) {
        File folder = new File(folderPath);
        if (folder.exists()) {
            return;
        }
        folder.mkdirs();
    }

    /**
     * The "0" check is not trimmed, so "0" counts as empty but " 0" does not, while " null "
     * counts as empty after trimming.
     */
    public static boolean isEmptyValue(String s) {
        return (s == null) || (s.trim().equals("")) || (s.trim().equals("null")) || (s.equals(
            "0"));
    }

    /**
     * Synchronized on the class so concurrent first-run writes do not interleave. The timestamp
     * goes both into the caller's preferences and into the package-named preferences that
     * getDbFirstRunTime reads.
     */
    public static synchronized void recordFirstRunTime(Context context, SharedPreferences sp) {
        boolean isNewUser = isNewUser(context);
        try {
            if (isNewUser) {
                sp.edit().putLong("first_run_time", System.currentTimeMillis()).commit();
            } else {
                sp.edit().putLong("first_run_time", System.currentTimeMillis()).commit();
            }
        } catch (Exception e) {
            sp.edit().putLong("first_run_time", System.currentTimeMillis()).commit();
        }
        context.getSharedPreferences(context.getPackageName(), 0).edit().putLong("db_first_run_time", System.currentTimeMillis()).commit();
        logTagged("UtilTool", "checkIsNewUser: uploadBeanImmediate " + isNewUser);
    }

    // Reports whether the statistics database file already exists
    public static boolean isNewUser(Context context) {
        // A null path is logged as an error and reported as false.
        File dbFile = context.getDatabasePath("lio_statistics.db");
        if (dbFile == null) {
            Log.e("UtilTool", "checkIsNewUser: dbFile error null");
            return false;
        }

        logTagged("UtilTool", "checkIsNewUser: " + dbFile.getAbsolutePath());
        boolean dbExists = dbFile.exists();
        return dbExists;
    }

    /**
     * Returns 0 until recordFirstRunTime has stored a value.
     */
    public static long getDbFirstRunTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
        return sp.getLong("db_first_run_time", 0L);
    }

    /**
     * Math.abs keeps the id free of a leading minus sign, since nanoTime can be negative.
     */
    public static String nanoTimeId() {
        return String.valueOf(Math.abs(System.nanoTime()));
    }

    /**
     * On success the result is four metadata values joined by commas, then "||", then main and sub
     * channel ids, then "||". A missing metadata key appends the text "null".
     */
    public static String buildMetaInfo(Context context) {
        StringBuffer meta = new StringBuffer();
        ApplicationInfo info = null;
        try {
            // The flag 128 is PackageManager.GET_META_DATA, without which metaData would be null.
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, info stays null, so the else branch below appends two
            // more empty fields, giving "||||||||".
            meta.append("");
            meta.append("||");
            meta.append("");
            meta.append("||");
        }
        if (info != null && info.metaData != null) {
            meta.append(info.metaData.get("OTAVersion"));
            meta.append(",");
            meta.append(info.metaData.get("CompVersion"));
            meta.append(",");
            meta.append(info.metaData.get("MainVersion"));
            meta.append(",");
            meta.append(info.metaData.get("ShareVersion"));
            meta.append("||");
            meta.append(getMainChannelId(context));
            meta.append(",");
            meta.append(getSubChannelId(context));
            meta.append("||");
        } else {
            meta.append("");
            meta.append("||");
            meta.append("");
            meta.append("||");
        }
        return meta.toString();
    }

    /**
     * Returns an empty string when the package lookup fails or the name matches no branch, and
     * VersionCode resolves to the installed versionCode.
     */
    public static String getMetaValue(Context context, String name) {
        String value = "";
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
        } catch (PackageManager.NameNotFoundException e) {
            return value;
        }
        if (info != null) {
            if (name.equals("VersionCode")) {
                PackageInfo pinfo = DeviceInfoUtil.getPackageInfo(context);
                if (pinfo != null) {
                    value = String.valueOf(pinfo.versionCode);
                }
            } else if (name.equals("")) {
                value = String.valueOf(getMainChannelId(context));
            } else if (name.equals("")) {
                value = String.valueOf(getSubChannelId(context));
            }
        }
        return value;
    }

    /**
     * "0" is accepted only when type is String. A single space is rejected, but longer runs of
     * spaces pass.
     */
    public static boolean isValidValue(String value, Class<?> type) {
        boolean isStr = type == String.class;
        return (value != null) && (!value.equals("null")) && (
            (!value.equals("0")) || (isStr)) && (!value.equals(
            " ")) && (value.length() > 0);
    }

    public static String[] toStringArray(List<?> list) {
        String[] array = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = String.valueOf(list.get(i));
        }
        return array;
    }

    /**
     * A stored non-zero preference wins. Otherwise an int is read from manifest metadata, and a
     * missing metadata bundle throws NullPointerException, which is caught and turned into 0.
     */
    public static int getMainChannelId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("kxqpChannal", 0);
        int id = preferences.getInt("mainChannalId", 0);
        if (id != 0) {
            return id;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getInt("");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Same lookup order as getMainChannelId but keyed on "subChannalId", so a stored 0 is treated
     * as unset.
     */
    public static int getSubChannelId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("kxqpChannal", 0);
        int id = preferences.getInt("subChannalId", 0);
        if (id != 0) {
            return id;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getInt("");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * The literal string "null" is returned on failure, which isEmptyValue also treats as empty.
     */
    public static String getDeviceModel() {
        String model = "null";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public static String getSdkVersion() {
        String os = "null";
        try {
            os = Integer.toString(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return os;
    }

    public static String getOsVersion() {
        String os = "null";
        try {
            os = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return os;
    }

    /**
     * MODE_MULTI_PROCESS on API 11 and later makes the preference file reload changes made by
     * other processes. A null context yields "".
     */
    private static String getAbTestType(Context context) {
        if (context != null) {
            SharedPreferences sdata = context.getSharedPreferences("global_config",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                            ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            return sdata.getString("abTestType", "");
        }
        return "";
    }

    /**
     * Null preferences, an empty name or any parse failure all produce 0.
     */
    private static int getIntPref(SharedPreferences preferences, String name) {
        if (preferences == null || TextUtils.isEmpty(name))
            return 0;

        String str = preferences.getString(name, ValueSanitizer.encode(""));
        int i = 0;
        try {
            i = Integer.valueOf(ValueSanitizer.encode(str, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    private static String getUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int tUserId = getIntPref(sharedPreferences, "USER_ID");
        // A user id of 0 is reported as an empty string rather than "0".
        return tUserId != 0 ? String.valueOf(tUserId) : "";
    }

    /**
     * Prefers a non-zero "new_user_version" from the "hello" preferences, then the installed
     * versionCode, and finally an empty string if package info is unavailable.
     */
    private static String getAppVersion(Context context) {
        int version = context.getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getInt("new_user_version", 0);
        String tApkVersion = "";
        if (version != 0) {
            tApkVersion = String.valueOf(version);
        }
        boolean flag = TextUtils.isEmpty(tApkVersion);
        if (!flag) {
            return tApkVersion;
        }
        PackageInfo pkgInfo = DeviceInfoUtil.getPackageInfo(context);
        return pkgInfo != null ? String.valueOf(pkgInfo.versionCode) : tApkVersion;
    }

    private static String getExtraInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
        // Defaults to an empty JSON object string, so a fresh install yields "{}".
        return sp.getString("extra_common_nfo", new JSONObject().toString());
    }

    /**
     * Reads the stored JSON, adds or replaces one key and commits synchronously. It returns false
     * without writing if the stored string is not valid JSON.
     */
    public static boolean putExtraInfo(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
        String detail = sp.getString("extra_common_nfo", new JSONObject().toString());
        try {
            StatisticsUtil.logTagged("old extra_common_nfo", detail);
            JSONObject jo = new JSONObject(detail);
            jo.put(key, value);
            sp.edit().putString("extra_common_nfo", jo.toString()).commit();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fields are sd-card id, package, versionCode, main channel, sub channel, A/B type, user id,
     * app version and extra info, in that order. Every comma is appended even when a value is
     * missing, so field positions stay fixed.
     */
    public static String buildBaseParams(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(DeviceInfoUtil.getSdCardIdentify(context));
            sb.append(",");

            sb.append(context.getPackageName());
            sb.append(",");

            PackageInfo info = DeviceInfoUtil.getPackageInfo(context);
            if (info != null) {
                sb.append(info.versionCode);
            }

            sb.append(",");
            sb.append(getMainChannelId(context));
            sb.append(",");
            sb.append(getSubChannelId(context));
            sb.append(",");
            sb.append(getAbTestType(context));
            sb.append(",");
            sb.append(getUserId(context));
            sb.append(",");
            sb.append(getAppVersion(context));
            sb.append(",");
            String extralInfo = getExtraInfo(context);
            JSONObject jsonObject = null;
            try {
                // If the stored extra info is not valid JSON, jsonObject stays null and the raw
                // stored string is encoded instead.
                jsonObject = new JSONObject(extralInfo);
                putCountryCodes(context, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            extralInfo = jsonObject != null ? jsonObject.toString() : extralInfo;
            // Base64 with NO_WRAP contains no commas or line breaks, so the last field cannot
            // split the comma-separated record.
            sb.append(Base64.encodeToString(extralInfo.getBytes(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private static String countryCode;
    private static String localeCountryCode;

    /**
     * Each code is fetched once and cached in a static field, and fetched again only while it is
     * empty. The passed object is modified and returned.
     */
    public static JSONObject putCountryCodes(Context context, JSONObject json) {
        try {
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = DeviceInfo.getSimCountryIso2(context);
            }

            json.put("countryCode", countryCode);

            if (TextUtils.isEmpty(localeCountryCode)) {
                localeCountryCode = DeviceInfo.getLocaleTag();
            }

            json.put("localeCountryCode", localeCountryCode);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Equals 0x40000000, one bit inside TYPE_MASK.
     */
    public static final int TYPE_FLAG = 1 << 30;
    // Top two bits hold the type, the remaining bits hold the value
    public static final int TYPE_MASK = 0xc0000000;
    public static final int EXPIRE_DAYS = 30;

    /**
     * For TYPE_FLAG | 5, this returns 0x40000000 while getValueBits returns 5.
     */
    public static int getTypeBits(int type) {
        return type & TYPE_MASK;
    }

    public static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Clears the two type bits, leaving the lower 30 bits.
     */
    public static int getValueBits(int type) {
        return type & ~TYPE_MASK;
    }
}
