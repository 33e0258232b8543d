package com.zenlalio.game;

/**
 * 桌面网格界面的全局状态：启动动画是否在播放，是否处于调整图标位置模式
 */
public class UiState {
    public static boolean isAnimation;
    public static boolean isEditPosition;
}
