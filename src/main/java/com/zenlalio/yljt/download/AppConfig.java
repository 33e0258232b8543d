/*
 * Build constants for this app: its package name, build type, flavor and version, plus feature
 * switches that are all false. PermissionConstants builds its JPush permission name from
 * PACKAGE_NAME.
 */
package com.zenlalio.yljt.download;

public final class AppConfig {
    
    // Build information
    public static final String PACKAGE_NAME = "com.zenlalio.yljt";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "oppo";
    public static final int VERSION_CODE = 449;
    public static final String VERSION_NAME = "2.9.9";
    
    // Debug settings
    public static final boolean DEBUG = false;
    public static final boolean ENABLE_LOGGING = false;
    public static final boolean ENABLE_CRASH_REPORT = false;
    public static final boolean ENABLE_ANALYTICS = false;
    public static final boolean ENABLE_UPDATE_CHECK = false;
}
