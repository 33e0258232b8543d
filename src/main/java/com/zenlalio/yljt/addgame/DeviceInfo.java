package com.zenlalio.yljt.addgame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * 设备标识与机型信息。IMEI 取自 UserInfoUtil（本地保存、用户信息文件或系统接口），取不到时为空串。
 */
public class DeviceInfo {

    /** 为 true 时统计只使用本应用的 IMEI，不再逐个卡槽读取 */
    public static boolean skipImeiLookup;
    /** 首次读取 IMEI 完成后为 true */
    public static boolean imeiReady;

    private static final String uuidKey = "uuid";

    public static String getMainApkImei(Context context) {
        String imei = UserInfoUtil.getImei(context, null);
        imeiReady = true;
        return imei == null ? "" : imei;
    }

    /** IMEI 为空时使用 Android ID */
    public static String getImeiAuto(Context context) {
        String imei = getMainApkImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = UserInfoUtil.getAndroidId(context);
        }
        return imei == null ? "" : imei;
    }

    /** IMSI，无权限或系统不再提供时为空串 */
    @SuppressLint("MissingPermission")
    public static String getSubscriberId2(Context context) {
        String imsi = null;
        if (Build.VERSION.SDK_INT <= 28 && UserInfoUtil.hasReadPhoneState(context)) {
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    imsi = manager.getSubscriberId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imsi == null ? "" : imsi;
    }

    /** 本机首次使用时生成并保存的随机 UUID */
    public static String getUuid(Context context) {
        String uuid = PhoneInfoCache.getValue(context, uuidKey);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PhoneInfoCache.saveValue(context, uuidKey, uuid);
        }
        return uuid;
    }

    /** SIM 卡国家码（小写），无 SIM 卡时为空串 */
    public static String getSimCountryIso2(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = manager != null ? manager.getSimCountryIso() : null;
        return iso == null ? "" : iso.toLowerCase(Locale.US);
    }

    /** 系统语言设置中的国家码（小写） */
    public static String getLocaleTag() {
        return Locale.getDefault().getCountry().toLowerCase(Locale.US);
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }
}
