package com.telmeno.domultiple;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenlalio.game.App;

/**
 * Holds the application context for the telmeno code and tells whether the 64-bit and 32-bit
 * companion apps are installed.
 */
public class TelmenoApp {
    static final String ARM64_PACKAGE = "com.telmeno.domultiple.arm64";
    static final String ARM32_PACKAGE = "com.tencent.Stay.id.arm32";

    public static Context getApp() {
        return App.appContext;
    }

    public static boolean hasArm64() {
        return isInstalled(ARM64_PACKAGE);
    }

    public static boolean hasArm32() {
        return isInstalled(ARM32_PACKAGE);
    }

    private static boolean isInstalled(String pkg) {
        try {
            getApp().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
