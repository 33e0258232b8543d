// Stand-in for the cloning engine's package/activity manager of the clones (host program, not available).
package com.zenlalio.yljt.download;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.util.SparseArray;

import com.zenlalio.game.CloneEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Answers for the clones the stand-in engine (CloneEngine) installed: their package and
 * application info (the device's, with the clone's apk as source), flags, running state, and the
 * share channels (one per virtual user).
 */
public class CacheCleaner {

    private static CacheCleaner instance;

    public static synchronized CacheCleaner getInstance() {
        if (instance == null) {
            instance = new CacheCleaner();
        }
        return instance;
    }

    /** The clone's application info, or null when it is not installed for the user. */
    public ApplicationInfo getApplicationInfo(int uid, String pkg, int flags) {
        PackageInfo pi = getPackageInfo(uid, pkg, flags);
        return pi == null ? null : pi.applicationInfo;
    }

    /** The clone's package info, or null when it is not installed for the user. */
    public PackageInfo getPackageInfo(int uid, String pkg, int flags) {
        CloneEngine.Record r = CloneEngine.get(uid, pkg);
        Context context = CloneEngine.context();
        if (r == null || context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(pkg, 0);
        } catch (Exception e) {
            if (r.apk != null) {
                pi = pm.getPackageArchiveInfo(r.apk, 0);
            }
        }
        // a copy, so that the device's own package info keeps its source
        PackageInfo clone = new PackageInfo();
        clone.packageName = pkg;
        if (pi != null) {
            clone.versionCode = pi.versionCode;
            clone.versionName = pi.versionName;
        }
        ApplicationInfo ai = pi != null && pi.applicationInfo != null ? new ApplicationInfo(pi.applicationInfo) : new ApplicationInfo();
        ai.packageName = pkg;
        ai.sourceDir = r.apk;
        ai.publicSourceDir = r.apk;
        clone.applicationInfo = ai;
        return clone;
    }

    /** Sets or clears flag bits of an installed clone; false when it is not installed. */
    public boolean updateAppFlag(int uid, String pkg, long flag, boolean on) {
        CloneEngine.Record r = CloneEngine.get(uid, pkg);
        if (r == null) {
            return false;
        }
        r.flags = on ? (r.flags | flag) : (r.flags & ~flag);
        CloneEngine.update();
        return true;
    }

    // uid -> package -> badge count, as the clones reported them through reportBadge
    private final SparseArray<HashMap<String, Integer>> badges = new SparseArray<>();

    /**
     * A clone reported its launcher badge count (what the engine sees when a clone posts a
     * notification): kept for getBadgeData, then the host is told by its ".action.BADGE_REPORT"
     * broadcast, as the engine does.
     */
    public void reportBadge(int uid, String pkg, int count) {
        synchronized (badges) {
            HashMap<String, Integer> counts = badges.get(uid);
            if (counts == null) {
                counts = new HashMap<>();
                badges.put(uid, counts);
            }
            counts.put(pkg, count);
        }
        Context context = CloneEngine.context();
        if (context != null) {
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.BADGE_REPORT"));
        }
    }

    /** Badge counts reported by the clones: a parcel of int 1 and the uid -> package -> count array; null before any report. */
    public byte[] getBadgeData() {
        synchronized (badges) {
            if (badges.size() == 0) {
                return null;
            }
            android.os.Parcel parcel = android.os.Parcel.obtain();
            parcel.writeInt(1);
            SparseArray<Object> copy = new SparseArray<>();
            for (int i = 0; i < badges.size(); i++) {
                copy.put(badges.keyAt(i), new HashMap<>(badges.valueAt(i)));
            }
            parcel.writeSparseArray(copy);
            byte[] data = parcel.marshall();
            parcel.recycle();
            return data;
        }
    }

    /** Per started clone of the user: "pkg" and "pss" (KB) of its process, 0 when none is seen. */
    public SparseArray<HashMap<String, Object>> getRunningAppMemoryInfos(int uid) {
        SparseArray<HashMap<String, Object>> result = new SparseArray<>();
        Context context = CloneEngine.context();
        if (context == null) {
            return result;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        int key = 0;
        for (String pkg : CloneEngine.packages(uid)) {
            if (!CloneEngine.isRunning(uid, pkg)) {
                continue;
            }
            long pss = 0;
            if (procs != null) {
                for (ActivityManager.RunningAppProcessInfo p : procs) {
                    if (pkg.equals(p.processName)) {
                        Debug.MemoryInfo[] mi = am.getProcessMemoryInfo(new int[]{p.pid});
                        if (mi != null && mi.length > 0 && mi[0] != null) {
                            pss = mi[0].getTotalPss();
                        }
                    }
                }
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("pkg", pkg);
            map.put("pss", pss);
            result.put(key++, map);
        }
        return result;
    }

    public void killApp(int uid, String pkg) {
        Context context = CloneEngine.context();
        CloneEngine.setRunning(uid, pkg, false);
        if (context != null) {
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(pkg);
        }
    }

    /** One share channel per virtual user holding clones (user 0 always). */
    public List<Integer> getChannelIds() {
        List<Integer> ids = new ArrayList<>(CloneEngine.users());
        if (!ids.contains(0)) {
            ids.add(0, 0);
        }
        return ids;
    }

    /** The activities for the intent among the clones of the channel's user. */
    public List<ResolveInfo> queryShareActivities(Context context, int channel, Intent intent) {
        List<ResolveInfo> result = new ArrayList<>();
        for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(intent, 0)) {
            String pkg = ri.activityInfo != null ? ri.activityInfo.packageName : ri.resolvePackageName;
            if (CloneEngine.get(channel, pkg) != null) {
                if (ri.resolvePackageName == null) {
                    ri.resolvePackageName = pkg;
                }
                result.add(ri);
            }
        }
        return result;
    }

    public CharSequence getLabel(int channel, ResolveInfo ri) {
        return ri.loadLabel(CloneEngine.context().getPackageManager());
    }

    public Drawable getIcon(int channel, ResolveInfo ri) {
        return ri.loadIcon(CloneEngine.context().getPackageManager());
    }

    /** Starts the intent for a clone of the channel's user; 0 when started, -1 otherwise. */
    public int startActivity(int channel, Intent intent) {
        Context context = CloneEngine.context();
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (context == null || CloneEngine.get(channel, pkg) == null) {
            return -1;
        }
        try {
            context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            return -1;
        }
        CloneEngine.setRunning(channel, pkg, true);
        return 0;
    }
}
