package com.zenlalio.yljt.download;

import android.content.Context;

import com.zenlalio.yljt.addgame.Arm64Utils;

import java.io.File;

/**
 * Puts back a missing arm64 apk of a package from its inner copy, when that copy is an arm64
 * build.
 */
public class ApkRestorer {

    public static boolean restore(Context context, String pkg) {
        File target = new File(Arm64Utils.getArm64ApkPath(context, pkg));
        if (target.exists()) {
            return true;
        }
        String inner = Arm64Utils.getLastInnerApkPath(context, pkg);
        if (!new File(inner).exists() || (Arm64Utils.checkArmType(context, pkg, inner) & Arm64Utils.ARM_64) == 0) {
            return false;
        }
        target.getParentFile().mkdirs();
        return FileUtil.copyFile(inner, target.getAbsolutePath());
    }
}
