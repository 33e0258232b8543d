/*
 * Builds an underscore-joined request code from the app version, the channel ids, the device key,
 * the stored uid, a fixed rid and the package name. Numeric parts are shortened with toBase62, and
 * a random int is appended before the whole code is cut to 64 characters. XOR_KEY drives a
 * Base64-wrapped XOR encoding and its reverse. Small helpers read app metadata, build query pairs,
 * format GMT+8 times and write debug logs. Every method is static and no state is kept besides the
 * constant key and alphabet.
 */
package com.zenlalio.yljt.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zenlalio.yljt.addgame.DeviceInfo;
import com.zenlalio.yljt.addgame.ApkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;

public class PayRequestUtil {

    private static final String TAG = "PayHandleUtil";

    /**
     * Key used by the one-argument xorEncode and the two-argument xorDecode.
     */
    public static final String XOR_KEY = "lylptpay";
    /**
     * Digit alphabet for toBase62: indexes 0 to 61 map to 0-9, then a-z, then A-Z.
     */
    private static char[] BASE62_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * Delegates with appName null; the three-argument form never reads appName.
     */
    public static String buildRequestCode(Context context, String appPackageName) {
        return buildRequestCode(context, appPackageName, null);
    }

    /**
     * 生成请求code值
     */
    public static String buildRequestCode(Context context, String appPackageName, String appName) {
        // Parts in order: "A" plus versionCode, main channel, sub channel, device key, uid, "i",
        // rid, package name and random int, each pair separated by "_".
        StringBuffer requestCode = new StringBuffer();
        //A开头为版本号区分
        requestCode.append("A");
        //versionCode
        requestCode.append(getAppInfoField(context, "VersionCode"));
        requestCode.append("_");
        //主渠道
        String mainChannelId = ApkInfo.getMainChannel(context)+"";
        requestCode.append(toBase62(mainChannelId));
        requestCode.append("_");
        //子渠道
        String subChannelId = ApkInfo.getSubChannel(context)+"";
        requestCode.append(toBase62(subChannelId));
        requestCode.append("_");
        //设备号
        requestCode.append(getDeviceKey(context));
        requestCode.append("_");
        //账号  base62输出
        String uid = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getString("uid", null);
        requestCode.append(toBase62(uid));
        requestCode.append("_");
        //固定值
        requestCode.append("i");
        requestCode.append("_");
        //rid 非0时进行base62编码
        String rid = "0";
        logMessage(TAG, "rid = " + rid);
        if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
            requestCode.append(toBase62(rid));
            requestCode.append("_");
        } else {
            requestCode.append("0");
            requestCode.append("_");
        }
        //应用包名
        String to62Hex = toBase62(appPackageName);
        Log.d(TAG, "flag = " + appPackageName + ", to62Hex = " + to62Hex);
        requestCode.append(to62Hex);
        //追加一个随机数
        requestCode.append("_");
        // nextInt can be negative, so this last part may start with "-".
        requestCode.append(new Random().nextInt());
        String result = requestCode.toString();
        // Only the first 64 characters are kept, so a long package name can cut off the random
        // part or the name itself.
        if (result.length() > 64) {
            result = result.substring(0, 64);//截取64位
        }
        return result;
    }

    /**
     * Converts a decimal string to base 62. Remainders are pushed onto a stack and popped most
     * significant first: "125" gives 125%62=1, then 2%62=2, and pops as "21". "0" yields "". Input
     * that Long.valueOf rejects (null, letters, overflow) is returned unchanged, and so is a
     * negative number, whose negative remainder fails as an index.
     */
    public static String toBase62(String input) {
        try {
            Long inputLong = Long.valueOf(input);
            Stack<Character> stack = new Stack<Character>();
            StringBuilder result = new StringBuilder(0);

            while (inputLong != 0l) {
                stack.add(BASE62_CHARS[new Long(inputLong % 62).intValue()]);
                inputLong = inputLong / 62;
            }

            for (; !stack.isEmpty(); ) {
                result.append(stack.pop());
            }

            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * 异或
     */
    public static String xorDecode(String value, String decode){
        // Decodes with XOR_KEY.
        return xorDecode(value,XOR_KEY,decode);
    }

    /**
     * 异或
     */
    public static String xorDecode(String value,String xor, String decode) {
        try {
            byte[] xors = xor.getBytes("utf-8");
            byte[] encodeBytes = Base64.decode(value, Base64.DEFAULT);
            for (int i = 0; i < xors.length; i++) {
                byte ex = xors[i];
                for (int j = 0; j < encodeBytes.length; j++) {
                    encodeBytes[j] = (byte) (encodeBytes[j] ^ ex);
                }
            }
            if (decode.equalsIgnoreCase("utf-8")) {
                return new String(encodeBytes, "utf-8");
            } else if (decode.equalsIgnoreCase("base64")) {
                return Base64.encodeToString(encodeBytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 异或
     */
    public static String xorEncode(String value) {
        return xorEncode(value,XOR_KEY);
    }
    /**
     * 异或
     */
    public static String xorEncode(String value,String xor) {
        try {
            byte[] xors = xor.getBytes("utf-8");
            byte[] encodeBytes = value.getBytes("utf-8");
            for (int i = 0; i < xors.length; i++) {
                byte ex = xors[i];
                for (int j = 0; j < encodeBytes.length; j++) {
                    encodeBytes[j] = (byte) (encodeBytes[j] ^ ex);
                }
            }
            return Base64.encodeToString(encodeBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取应用信息
     */
    public static String getAppInfoField(Context context,String field) {
        String ret = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null) {
                if (field.equals("VersionCode")) {
                    PackageInfo pi = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0);
                    if (pi != null) {
                        ret = String.valueOf(pi.versionCode);
                    }
                } else {
                    if (field.equals("MainChId")) {
                        ret = String.valueOf(appInfo.metaData.get("MainChId"));
                    } else if (field.equals("SubChId")) {
                        ret = String.valueOf(appInfo.metaData.get("SubChId"));
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return ret;
    }

    /**
     * 生成设备唯一识别码
     */
    public static String getDeviceKey(Context context) {
        // A null context returns null, which buildRequestCode appends as "null".
        if (context != null) {
            return DeviceInfo.getImeiAuto(context);
        }
        return null;
    }

    /**
     * 获取主卡IMEI号
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceSerial(Context context) {
        String serial = DeviceInfo.getMainApkImei(context);
        return serial;
    }

    /**
     * Returns "key=value"; with isEncode the value is form-encoded as UTF-8, so spaces become "+",
     * and the raw value is used if that charset were unsupported.
     */
    public static String buildQueryParam(String key, String value, boolean isEncode) {
        StringBuilder b = new StringBuilder();
        b.append(key);
        b.append('=');
        if(isEncode){
            try {
                b.append(URLEncoder.encode(value,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                b.append(value);
            }
        }else{
            b.append(value);
        }
        return b.toString();
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in fixed GMT+8, whatever the device
     * zone: 0 gives "1970-01-01 08:00:00". Returns null only if formatting throws.
     */
    public static String formatTime(long timestamps) {
        String rt = null;
        try {
            Date date = new Date(timestamps);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            rt = format.format(date);
        } catch (Exception e) {}
        return rt;
    }

    /**
     * String concatenation turns info into text, so a null info prints as "MSG:null".
     */
    public static void logMessage(String tag, Object info) {
        Log.d(tag, "MSG:" + info);
    }
}
