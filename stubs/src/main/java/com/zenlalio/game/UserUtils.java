// Stand-in for the cloning engine's virtual-user facade (host program, not available).
package com.zenlalio.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenlalio.yljt.download.AppInfo;

import java.io.File;

/**
 * Installs into, launches in and removes from the stand-in engine's virtual users. A clone is
 * "launched" by starting the launch intent of its package from the device's PackageManager.
 */
public class UserUtils {

    private static UserUtils instance;

    public static synchronized UserUtils getInstance() {
        if (instance == null) {
            instance = new UserUtils();
        }
        return instance;
    }

    public boolean installApk(Context context, String apk, boolean innerApk, int uid) {
        CloneEngine.init(context);
        return PluginInstaller.getInstance().install(apk, uid);
    }

    /** Installs the apk of a known package for user 0. */
    public boolean importApk(Context context, String apk, String pkg) {
        return prepareSpecialApp(context, apk, pkg, 0);
    }

    public boolean prepareSpecialApp(Context context, String apk, String pkg, int uid) {
        CloneEngine.init(context);
        if (apk == null || pkg == null || !new File(apk).exists()) {
            return false;
        }
        CloneEngine.put(uid, pkg, apk);
        return true;
    }

    /** Reinstalls the apk for every user it was installed for; false if it was installed nowhere. */
    public boolean reinstall(String apk) {
        boolean found = false;
        for (Integer uid : CloneEngine.users()) {
            for (String pkg : CloneEngine.packages(uid)) {
                CloneEngine.Record r = CloneEngine.get(uid, pkg);
                if (r != null && apk != null && apk.equals(r.apk)) {
                    CloneEngine.put(uid, pkg, apk);
                    found = true;
                }
            }
        }
        return found && new File(apk).exists();
    }

    /** Starts the package's launch intent; nothing happens when the device has no such package. */
    public void launchApp(Context context, String apk, String pkg, int uid) {
        CloneEngine.init(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        CloneEngine.setRunning(uid, pkg, true);
    }

    /** Whether the engine can run the apk: an existing file of a known package. */
    public boolean isSupported(String apk) {
        return CloneEngine.packageOf(apk) != null;
    }

    public boolean isPluginRunning(String pkg, int uid) {
        return CloneEngine.isRunning(uid, pkg);
    }

    /** State 0 uninstalls the clone; other states are kept with it. */
    public void updateAppState(Context context, String pkg, int state, int uid) {
        CloneEngine.init(context);
        if (state == 0) {
            CloneEngine.remove(uid, pkg);
            return;
        }
        CloneEngine.Record r = CloneEngine.get(uid, pkg);
        if (r != null) {
            r.state = state;
            CloneEngine.update();
        }
    }

    /** Drops the clone's install, so that the next install is a fresh one. */
    public static void prepareRepair(Context context, AppInfo appInfo) {
        CloneEngine.init(context);
        CloneEngine.remove(appInfo.getUid(), appInfo.getAppPackageName());
    }

    /** The highest virtual user id holding a clone; 0 when there is none. */
    public static int getMaxUserId(Context context) {
        CloneEngine.init(context);
        int max = 0;
        for (Integer uid : CloneEngine.users()) {
            max = Math.max(max, uid);
        }
        return max;
    }

    /** The number of virtual users holding clones; user 0 always counts. */
    public static int getUserCount(Context context) {
        CloneEngine.init(context);
        int count = CloneEngine.users().size();
        return CloneEngine.users().contains(0) ? count : count + 1;
    }
}
