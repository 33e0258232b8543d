package com.galtenor.staticslio.util;

/**
 * 屏幕信息, 由 StatisticsManager 初始化时填入
 */
public class DisplayInfo {
    public static float density;
    public static int screenWidth;
    public static int screenHeight;
}
