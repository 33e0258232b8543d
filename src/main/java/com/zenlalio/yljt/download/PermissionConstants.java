package com.zenlalio.yljt.download;

/**
 *@des 权限集合
 */
public final class PermissionConstants {

    // 极光推送
    public static final class JPushPermission {
        /**
         * 极光推送的权限
         */
        public static final String JPUSH_MESSAGE_PERMISSION = AppConfig.PACKAGE_NAME + ".permission.JPUSH_MESSAGE";
    }
}
