// Stand-in for the cloning engine (host program, not available): its state, kept in a file.
package com.zenlalio.game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * What the stand-in engine knows: which apk was installed for which package in which virtual
 * user (with its flags and state), kept in files/clone_engine/installed.json, and which clones it
 * launched in this process. It is booted by init and launches a clone by starting the device's
 * launch intent of that package.
 */
public final class CloneEngine {

    /** One installed clone. */
    public static final class Record {
        public String apk;
        public long flags;
        public int state;
    }

    private static Context context;
    private static boolean ready;
    // uid -> package -> record
    private static final TreeMap<Integer, TreeMap<String, Record>> installed = new TreeMap<>();
    private static final Set<String> running = new HashSet<>();

    private CloneEngine() {
    }

    public static synchronized void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (ready && context == app) {
            return;
        }
        context = app;
        load();
        ready = true;
    }

    public static synchronized boolean isReady() {
        return ready;
    }

    public static Context context() {
        return context;
    }

    public static synchronized Record get(int uid, String pkg) {
        TreeMap<String, Record> m = installed.get(uid);
        return m == null || pkg == null ? null : m.get(pkg);
    }

    public static synchronized void put(int uid, String pkg, String apk) {
        TreeMap<String, Record> m = installed.get(uid);
        if (m == null) {
            m = new TreeMap<>();
            installed.put(uid, m);
        }
        Record r = m.get(pkg);
        if (r == null) {
            r = new Record();
            m.put(pkg, r);
        }
        r.apk = apk;
        save();
    }

    public static synchronized boolean remove(int uid, String pkg) {
        TreeMap<String, Record> m = installed.get(uid);
        if (m == null || m.remove(pkg) == null) {
            return false;
        }
        if (m.isEmpty()) {
            installed.remove(uid);
        }
        running.remove(uid + "/" + pkg);
        save();
        return true;
    }

    /** Stores a changed record. */
    public static synchronized void update() {
        save();
    }

    public static synchronized List<Integer> users() {
        return new ArrayList<>(installed.keySet());
    }

    public static synchronized List<String> packages(int uid) {
        TreeMap<String, Record> m = installed.get(uid);
        return m == null ? new ArrayList<String>() : new ArrayList<>(m.keySet());
    }

    public static synchronized void setRunning(int uid, String pkg, boolean on) {
        if (on) {
            running.add(uid + "/" + pkg);
        } else {
            running.remove(uid + "/" + pkg);
        }
    }

    public static synchronized boolean isRunning(int uid, String pkg) {
        return running.contains(uid + "/" + pkg);
    }

    public static synchronized boolean isRunning(String pkg) {
        for (String s : running) {
            if (s.endsWith("/" + pkg)) {
                return true;
            }
        }
        return false;
    }

    /** The package of an apk: from the archive, else the device package installed from that file. */
    public static String packageOf(String apk) {
        if (context == null || apk == null || !new File(apk).exists()) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(apk, 0);
        if (pi != null && pi.packageName != null) {
            return pi.packageName;
        }
        for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
            if (apk.equals(ai.sourceDir) || apk.equals(ai.publicSourceDir)) {
                return ai.packageName;
            }
        }
        // a copy of a device package's apk (the app copies installed apks before adding them)
        for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
            if (ai.sourceDir != null && sameContent(new File(apk), new File(ai.sourceDir))) {
                return ai.packageName;
            }
        }
        return null;
    }

    private static boolean sameContent(File a, File b) {
        try {
            return b.isFile() && a.length() == b.length()
                    && java.util.Arrays.equals(java.nio.file.Files.readAllBytes(a.toPath()), java.nio.file.Files.readAllBytes(b.toPath()));
        } catch (Exception e) {
            return false;
        }
    }

    private static File file() {
        return new File(context.getFilesDir(), "clone_engine/installed.json");
    }

    private static void load() {
        installed.clear();
        running.clear();
        File f = file();
        if (!f.exists()) {
            return;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            byte[] buf = new byte[(int) f.length()];
            int n = 0;
            while (n < buf.length) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            in.close();
            JSONObject root = new JSONObject(new String(buf, 0, n, "UTF-8"));
            for (Iterator<String> u = root.keys(); u.hasNext(); ) {
                String uid = u.next();
                JSONObject pkgs = root.getJSONObject(uid);
                TreeMap<String, Record> m = new TreeMap<>();
                for (Iterator<String> p = pkgs.keys(); p.hasNext(); ) {
                    String pkg = p.next();
                    JSONObject o = pkgs.getJSONObject(pkg);
                    Record r = new Record();
                    r.apk = o.optString("apk", null);
                    r.flags = o.optLong("flags");
                    r.state = o.optInt("state");
                    m.put(pkg, r);
                }
                installed.put(Integer.parseInt(uid), m);
            }
        } catch (Exception e) {
            installed.clear();
        }
    }

    private static void save() {
        if (context == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject();
            for (Integer uid : installed.keySet()) {
                JSONObject pkgs = new JSONObject();
                for (java.util.Map.Entry<String, Record> e : installed.get(uid).entrySet()) {
                    JSONObject o = new JSONObject();
                    o.put("apk", e.getValue().apk);
                    o.put("flags", e.getValue().flags);
                    o.put("state", e.getValue().state);
                    pkgs.put(e.getKey(), o);
                }
                root.put(String.valueOf(uid), pkgs);
            }
            File f = file();
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(root.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            // the state stays in memory
        }
    }
}
