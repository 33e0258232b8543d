package com.zenlalio.yljt.addgame;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 毫秒时间与红点计时：点击时保存当前毫秒数，满指定天数（日历日）后红点再次显示。
 */
public class TimeUtils {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /** 秒级时间戳 */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    /** key 中保存的毫秒时间距今是否已满 days 天；从未保存时为 true */
    public static boolean isShowTimeReached(Context context, String key, int days) {
        long saved = PrefsUtil.getLong2(context, key);
        if (saved == 0) {
            return true;
        }
        return DateUtils.dayDiff(new Date(saved), new Date()) >= days;
    }
}
