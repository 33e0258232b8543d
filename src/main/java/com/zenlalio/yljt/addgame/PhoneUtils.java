package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 手机号码、运营商与设备类型
 */
public class PhoneUtils {

    /** 中国大陆手机号：1 开头的 11 位数字 */
    public static boolean isPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("^1[3-9]\\d{9}$");
    }

    /** QQ 号：5 到 11 位数字，不以 0 开头 */
    public static boolean isQq(String qq) {
        return !TextUtils.isEmpty(qq) && qq.matches("^[1-9]\\d{4,10}$");
    }

    /** SIM 卡运营商名称（"中国移动"、"中国联通"、"中国电信" 等），无 SIM 卡时为空串 */
    public static String getOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "";
        }
        String operator = manager.getSimOperator();
        if (operator != null) {
            switch (operator) {
                case "46000":
                case "46002":
                case "46004":
                case "46007":
                case "46008":
                    return "中国移动";
                case "46001":
                case "46006":
                case "46009":
                    return "中国联通";
                case "46003":
                case "46005":
                case "46011":
                    return "中国电信";
                default:
                    break;
            }
        }
        String name = manager.getSimOperatorName();
        return name == null ? "" : name;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
