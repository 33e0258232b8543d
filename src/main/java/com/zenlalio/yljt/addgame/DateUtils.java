package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 日期字符串工具。保存用的时间格式为 yyyy-MM-dd-HH-mm-ss，服务器时间为秒级时间戳；天数按本地日历日计算。
 */
public class DateUtils {

    public static final String PATTERN = "yyyy-MM-dd-HH-mm-ss";

    /** 当前时间 yyyy-MM-dd-HH-mm-ss */
    public static String getCurrentTime() {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date());
    }

    /** 聊天消息显示的时间 yyyy-MM-dd HH:mm */
    public static String getMessageTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    /** 秒级时间戳转为 yyyy-MM-dd-HH-mm-ss，不是数字时原样返回 */
    public static String formatTimeString(String seconds) {
        if (!isDigits(seconds)) {
            return seconds;
        }
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(Long.parseLong(seconds) * 1000L));
    }

    /** 秒级时间戳转为 yyyy-MM-dd HH:mm，不是数字时原样返回 */
    public static String formatTime(String seconds) {
        if (!isDigits(seconds)) {
            return seconds;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(seconds) * 1000L));
    }

    /** 秒级时间戳转为 yyyy-MM-dd，不是数字时抛出 NumberFormatException */
    public static String formatDate(String seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(Long.parseLong(seconds) * 1000L));
    }

    /** 从 first 到 second 相隔的日历天数，second 较早时为负数 */
    public static int dayDiff(Date first, Date second) {
        return toDayNumber(second) - toDayNumber(first);
    }

    public static int dayDiff(int firstDay, int secondDay) {
        return secondDay - firstDay;
    }

    /** yyyy-MM-dd-HH-mm-ss 所在日期的序号，空串或格式不对时为 0 */
    public static int toDayNumber(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            return toDayNumber(new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(time));
        } catch (ParseException e) {
            return 0;
        }
    }

    private static int toDayNumber(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        long localMillis = date.getTime() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return (int) TimeUnit.MILLISECONDS.toDays(localMillis);
    }

    /** 当前时刻是否在 [beginHour:beginMinute, endHour:endMinute] 之内（按分钟，含两端） */
    public static boolean isInTimeRange(int beginHour, int beginMinute, int endHour, int endMinute) {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minutes >= beginHour * 60 + beginMinute && minutes <= endHour * 60 + endMinute;
    }

    /** key 中保存的时间（getCurrentTime 的格式）距今是否已满 days 天；未保存或无法解析时为 true */
    public static boolean isDaysPassed(Context context, String key, int days) {
        String saved = PrefsUtil.getString3(context, key);
        if (TextUtils.isEmpty(saved)) {
            return true;
        }
        try {
            Date savedDate = new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(saved);
            return dayDiff(savedDate, new Date()) >= days;
        } catch (ParseException e) {
            return true;
        }
    }

    private static boolean isDigits(String s) {
        return !TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s);
    }
}
