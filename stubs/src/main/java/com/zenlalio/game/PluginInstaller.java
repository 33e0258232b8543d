// Stand-in for the cloning engine's boot and install facade (host program, not available).
package com.zenlalio.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.List;

/**
 * Boots the stand-in engine (CloneEngine) and installs apks into its virtual users.
 */
public class PluginInstaller {

    private static PluginInstaller instance;

    public static synchronized PluginInstaller getInstance() {
        if (instance == null) {
            instance = new PluginInstaller();
        }
        return instance;
    }

    /** Boots the engine; it is ready afterwards. */
    public void init(Context context) {
        CloneEngine.init(context);
    }

    /** Boots the engine from the activity that hosts it. */
    public void attach(Activity activity) {
        CloneEngine.init(activity);
    }

    public boolean isVmReady() {
        return CloneEngine.isReady();
    }

    public boolean isInstalled(String pkg, int uid) {
        return CloneEngine.get(uid, pkg) != null;
    }

    /** Installs the apk at path for the user; false when the file is not a known package. */
    public boolean install(String path, int uid) {
        String pkg = CloneEngine.packageOf(path);
        if (pkg == null || !new File(path).exists()) {
            return false;
        }
        CloneEngine.put(uid, pkg, path);
        return true;
    }

    /** A clone that is not installed for the user can't be started. */
    public boolean isRestricted(String pkg, int uid) {
        return !isInstalled(pkg, uid);
    }

    public boolean isAppRunning(String pkg) {
        return CloneEngine.isRunning(pkg);
    }

    /** Sends the broadcast to each of the packages. */
    public void sendIntentToPackages(Intent intent, List<String> packages) {
        Context context = CloneEngine.context();
        if (context == null || packages == null) {
            return;
        }
        for (String pkg : packages) {
            Intent i = new Intent(intent);
            i.setPackage(pkg);
            context.sendBroadcast(i);
        }
    }
}
