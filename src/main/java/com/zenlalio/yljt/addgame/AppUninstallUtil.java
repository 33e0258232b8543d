/*
 * Removes a game that was added to the app. uninstallApp cancels its notification, records its
 * state through UserUtils, deletes its resource or plugin files, removes its launcher shortcuts,
 * takes it out of the stored shortcut priority list, hands it to VersionManager.removeApp and
 * clears its play-time and lock entries, then may open the system uninstall screen. The class is a
 * lazily created singleton. Its context field, set through setContext, is shared by every method
 * and must be set before any instance method runs. Shortcut order is kept in the "shortcutinfo"
 * preferences as a ";"-joined list of gameId:priority:flag entries, which updateShortcutPriority
 * rewrites for the top, bottom and disable opcodes.
 */
package com.zenlalio.yljt.addgame;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.galtenor.kxqp.ShortCutActivity;
import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.game.UserUtils;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.yljt.applist.AppListManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**游戏卸载、删除工具类（目前只用于游戏卸载、删除）
 */

public class AppUninstallUtil {

    private static AppUninstallUtil instance;
    private static final String TAG = "AppUninstallUtil";

    /**
     * These opcodes are passed to updateShortcutPriority; any other value leaves the stored list
     * untouched.
     */
    public static final int OPCODE_TOP = 1;         //置顶

    public static final int OPCODE_BOTTOM = 2;   //底部

    public static final int OPCODE_DISABLE = 3; //disable app

    /**
     * Shared by every caller of the singleton: each setContext call replaces it for all of them,
     * and the finish step at the end of uninstallApp checks this same object.
     */
    private Context context;

    private AppUninstallUtil() {
    }

    /**
     * Created on the first call and then kept; nothing in this class resets it.
     */
    public static AppUninstallUtil getInstance() {
        if (instance == null) {
            instance = new AppUninstallUtil();
        }
        return instance;
    }

    private List<AppInfo> gameList;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Runs every removal step for one game in a fixed order, and a null appInfo returns at once. A
     * gameId that is not a decimal int throws NumberFormatException at the notification cancel,
     * before any other step runs. A non-numeric flag throws at the uninstall-dialog check, which
     * skips the lock and finish steps.
     */
    public void uninstallApp(final SkNativeInfoBean2 appInfo) {
        Log.d(TAG, "___appInfo = " + appInfo);
        if (appInfo == null) {
            return;
        }
        Log.d(TAG, "___appInfo pkg = " + appInfo.getAppPackageName() + ", uid = " + appInfo.getUid());

        //删除该游戏的通知
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the numeric game id, so game id "1234" cancels notification 1234.
        notificationManager.cancel(Integer.parseInt(appInfo.getGameId()));

        final VersionManager vm = VersionManager.getInstance();
        // Records state 0 for this package and uid through UserUtils before any files are touched.
        UserUtils.getInstance().updateAppState(context, appInfo.getAppPackageName(), 0, appInfo.getUid());

        //删除游戏资源或插件目录
        if (appInfo.getApkPath().contains(VersionManager.getInstance().getResFolderName())) {
            // An apk path containing the resource folder name sends the game through removeGameRes
            // (config, apk, ".dload" file and plugin folder); any other path removes only the
            // plugin folder.
            removeGameRes(appInfo);
        } else {
            removeGamePlugins(appInfo);
        }
        // This plain-name shortcut is removed through a broadcast that carries the game's extras;
        // the name with the suffix is checked separately below.
        if (ChannelInfo.isShortcutAdded(context, appInfo.getAppName())) {
            removeShortcut(appInfo);
        }

        //cid为0时快捷方式名称带有mate后缀
        String mobileGameTag = "";
        boolean flag = appInfo.getCid() == 0;

        // getIdentifier returns 0 when no string resource named "mate" exists, so the suffix stays
        // empty and the next check looks up the plain name a second time.
        int resId = context.getResources().getIdentifier("mate", "string",
                context.getPackageName());
        if (flag && resId != 0) {
            mobileGameTag = context.getResources().getString(resId);
        }
        //检测是否存在带后缀名称的快捷方式
        if (ChannelInfo.isShortcutAdded(context, appInfo.getAppName()
                + mobileGameTag)) {

            removeShortcutByName(appInfo.getAppName() + mobileGameTag);
        }
        //更新快捷方式优先级列表
        updateShortcutPriority(appInfo.getGameId(), OPCODE_BOTTOM);
        if (Integer.parseInt(appInfo.getGameId()) <= 100000
                && Integer.parseInt(appInfo.getGameId()) >= 0
                && appInfo.getApkPath().contains(VersionManager.getInstance().getResFolderName())) {

            vm.removeApp(appInfo.getGameId(), appInfo.getAppPackageName(), appInfo.getUid());
        } else {
            vm.removeApp(appInfo.getGameId(), appInfo.getAppPackageName(), appInfo.getUid());
        }
        // Play time is cleared only when getAdt() returns exactly "0"; MODE_MULTI_PROCESS is
        // chosen from Honeycomb on, MODE_PRIVATE before it.
        if ("0".equals(appInfo.getAdt())) {
            context.getSharedPreferences("playTime",
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                            Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit()
                    .remove(appInfo.getAppPackageName()).commit();
        }
        try {
            ArrayList versionListByUid = AppListManager
                    .getInstance(context).getAppList(-1,appInfo.getUid());
            Log.d(TAG, "___size = " + versionListByUid.size() + ", uid = " + appInfo.getUid());
            if (versionListByUid != null) {
                versionListByUid.size();
            }
        } catch (Throwable e) {

        }

        // The system uninstall screen opens when bit 0x80 of the decimal flag is set or the
        // download status is 5. For example, flag "130" (0x82) qualifies and "2" does not.
        Log.d(TAG, "showUninstallDialog, appInfo.getFlag()=" + appInfo.getFlag());
        //是否包含卸载游戏属性
        if ((128 == (Integer.parseInt(appInfo.getFlag())
                & 0x80)) || (appInfo.getDownloadStatus() == 5)) {
            try {
                // getLaunchIntentForPackage returns null for a package that is not installed or
                // has no launcher activity, and in that case no dialog opens.
                Intent result = context.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
                Log.d(TAG, "showUninstallDialog, intent=" + result);
                if (result != null) {
                    Uri packageURI = Uri.parse("package:" + appInfo.getAppPackageName());
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    // NEW_TASK is required because the stored context may not be an Activity.
                    uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(uninstallIntent);

                }
            } catch (Exception e) {

            }
        }

        // This runs as soon as the dialog has been started, not after the user confirms, so the
        // lock entry is gone even if the user cancels the system uninstall.
        removeLockedApp(appInfo.getAppPackageName());

        //如果是快捷图标打开的卸载界面，关闭该界面
        if (context instanceof ShortCutActivity) {
            ((ShortCutActivity) context).finish();
        }
    }

    /**
     * Deletes the game's config file, apk and the apk's ".dload" companion, then its plugin
     * folder. The base folder follows where the apk sits: a path starting with "/data/" uses
     * "/data/data/<res folder>/game_res/3rd/", and any other path uses "<external storage>/.<res
     * folder>/game_res/3rd/". Each delete is guarded by exists(), and its result is ignored.
     */
    public void removeGameRes(final SkNativeInfoBean2 appInfo) {
        String expath = Environment.getExternalStorageDirectory().toString() + "/." + VersionManager.getInstance().getResFolderName();
        String inpath = "/data/data/" + VersionManager.getInstance().getResFolderName();
        String gameres = "/game_res/3rd/";
        if (appInfo.getApkPath().startsWith("/data/")) {
            gameres = inpath + gameres;
        } else {
            gameres = expath + gameres;
        }

        //删除配置文件
        String cfg = gameres + "config/" + appInfo.getAppPackageName() + ".cfg";
        File cfgfile = new File(cfg);
        Log.d(TAG, "removeGameRes cfg path:" + cfgfile);
        if (cfgfile.exists()) {
            Log.d(TAG, "removeGameRes cfg exists");
            cfgfile.delete();
        }
        //删除apk文件
        File apkfile = new File(appInfo.getApkPath());
        Log.d(TAG, "removeGameRes apk path:" + apkfile);
        if (apkfile.exists()) {
            Log.d(TAG, "removeGameRes apk exists");
            apkfile.delete();
        }
        File apkdfile = new File(appInfo.getApkPath() + ".dload");
        if (apkdfile.exists()) {
            Log.d(TAG, "removeGameRes apk dload exists");
            apkdfile.delete();
        }
        // A positive uid adds a per-uid subfolder. Uid 3 and package "a.b" give
        // ".../gameplugins/3/a.b", while uid 0 gives ".../gameplugins/a.b"; removeGamePlugins
        // builds the same path.
        String expastr = appInfo.getUid() > 0 ? (appInfo.getUid() + "/") : "";
        //删除dex文件
        String pname = "/data/data/" + context.getPackageName() + "/gameplugins/" + expastr + appInfo.getAppPackageName();
        File dexfile = new File(pname);
        Log.d(TAG, "removeGameRes dex path:" + dexfile);
        if (dexfile.exists()) {
            Log.d(TAG, "removeGameRes dex exists");
            deleteRecursively(dexfile);
        }
    }

    /**
     * Deletes children before their folder, because File.delete removes only empty directories.
     * For a missing or unreadable path listFiles returns null, so only the final delete is tried,
     * and it returns false rather than throwing.
     */
    public static void deleteRecursively(File curDir) {
        if (curDir.isFile()) {
            curDir.delete();
        } else {
            File[] files = curDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteRecursively(f);
                }
            }
            curDir.delete();
        }
    }

    /**
     * Removes only the plugin folder and leaves any apk or config file in place.
     */
    public void removeGamePlugins(final SkNativeInfoBean2 appInfo) {
        String expastr = appInfo.getUid() > 0 ? (appInfo.getUid() + "/") : "";
        String pname = "/data/data/" + context.getPackageName() + "/gameplugins/" + expastr + appInfo.getAppPackageName();
        File dexfile = new File(pname);
        if (dexfile.exists()) {
            deleteRecursively(dexfile);
        }
    }

    /**
     * Takes a package out of the comma-separated "lock_app_package" value in the "lock_app"
     * preferences. Every matching field is blanked, so duplicates all go. When nothing matches,
     * the stored value is not rewritten.
     */
    private void removeLockedApp(String packageName) {
        int mode = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ?
                Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;

        SharedPreferences lockAppPref = context.getSharedPreferences("lock_app", mode);
        String appPkgsStr = lockAppPref.getString("lock_app_package", "");
        String[] appPkgs = appPkgsStr.split(",");

        if (appPkgs == null || appPkgs.length == 0) {
            return;
        }

        boolean found = false;

        for (int i = 0; i < appPkgs.length; i++) {
            if (appPkgs[i].equals(packageName)) {
                appPkgs[i] = "";
                found = true;
            }
        }

        if (!found) {
            return;
        }

        StringBuffer strBuffer = new StringBuffer();
        int size = appPkgs.length;

        // Rebuilding also drops empty fields left by doubled commas: "a,,b,a" minus "a" builds
        // "b,", and the trailing comma is cut below, leaving "b".
        for (int i = 0; i < size; i++) {
            if (appPkgs[i] != null && appPkgs[i].length() > 0) {
                strBuffer.append(appPkgs[i] + ",");
            }
        }

        String appStr = "";

        // When every field has been removed the buffer is empty, and "" is stored.
        if (strBuffer.length() == 0) {
            appStr = strBuffer.toString();
        } else {
            appStr = strBuffer.substring(0, strBuffer.length() - 1);

        }
        lockAppPref.edit().putString("lock_app_package", appStr).commit();
    }

    /**
     * 从桌面上删除快捷方式
     */
    private void removeShortcut(SkNativeInfoBean2 appInfo) {
        try {
            // Asks the launcher, through the UNINSTALL_SHORTCUT broadcast, to drop the shortcut
            // named after the game. The inner intent carries the game's id, apk path, package and
            // flag and targets ShortCutActivity. Exceptions are swallowed, so a launcher that
            // ignores the broadcast leaves the shortcut in place with no error.
            Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            // 快捷名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.getAppName());
            shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // 快捷方式的动作
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            shortcutIntent.putExtra("gameid", appInfo.getGameId());
            shortcutIntent.putExtra("savePath", appInfo.getApkPath());
            shortcutIntent.putExtra("gamelib", appInfo.getAppPackageName());
            shortcutIntent.putExtra("flag", appInfo.getFlag());
            shortcutIntent.setClass(context, ShortCutActivity.class);

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            context.sendBroadcast(shortcut);
        } catch (Exception e) {

        }
    }

    /**
     * Sends the same broadcast as removeShortcut, keyed by any given name (here the name with the
     * suffix), and the inner intent carries no game extras.
     */
    private void removeShortcutByName(String appName) {
        try {
            Log.d("launch", "removeShortcut:" + appName);
            Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            // 快捷名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
            shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // 快捷方式的动作
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

            shortcutIntent.setClass(context, ShortCutActivity.class);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            context.sendBroadcast(shortcut);
        } catch (Exception e) {

        }
    }

    /**
     * Rewrites "pref_key_shortcut_game_list_priority" in the "shortcutinfo" preferences, stored as
     * "gameId:priority:flag" entries joined by ";". A null or empty gameId changes nothing.
     */
    public void updateShortcutPriority(String gameId, int opcode) {
        if (gameId != null && gameId.length() != 0) {

            SharedPreferences sharedPreferences = context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            String apps;
            switch (opcode) {
                // Sets the matching entry's flag to 0 but writes the list back only if a matching
                // entry had flag "1", so "5:2:1" becomes "5:2:0". When the list is written, empty
                // entries and entries without exactly three fields are dropped.
                case OPCODE_DISABLE:
                    apps = sharedPreferences.getString("pref_key_shortcut_game_list_priority", null);
                    boolean removeShortcut = false;
                    if (apps != null && apps.length() > 0) {
                        String[] shortcutEntries = apps.split(";");
                        if (shortcutEntries != null) {
                            String[] updateShortcutEntries = new String[shortcutEntries.length];
                            for (int i = 0; i < shortcutEntries.length; i++) {
                                if (shortcutEntries[i].length() > 0) {
                                    String[] itemEntries = shortcutEntries[i].split(":");
                                    if (itemEntries != null && itemEntries.length == 3) {
                                        if (itemEntries[0].equals(gameId)) {
                                            if (itemEntries[2].equals("1")) {
                                                removeShortcut = true;
                                            }
                                            itemEntries[2] = "0";
                                            shortcutEntries[i] = itemEntries[0] + ":" + itemEntries[1] + ":0";
                                        }
                                        updateShortcutEntries[i] = shortcutEntries[i];
                                    }
                                }
                            }
                            //更新源列表
                            apps = "";
                            if (removeShortcut) {
                                if (updateShortcutEntries != null) {
                                    for (int i = 0; i < updateShortcutEntries.length; i++) {
                                        if (updateShortcutEntries[i] != null && updateShortcutEntries[i].length() > 0) {
                                            if (apps.length() > 0) {
                                                apps += ";";
                                            }
                                            apps += updateShortcutEntries[i];
                                        }
                                    }
                                    editor.putString("pref_key_shortcut_game_list_priority", apps);
                                    editor.commit();
                                }
                            }
                        }
                    }
                    break;
                // Removes the game's entry and renumbers the rest from 0 in order of their old
                // priority. For example, "7:2:1;9:0:0;5:1:1" with gameId "5" becomes
                // "9:0:0;7:1:1". With no stored list an empty string is written.
                case OPCODE_BOTTOM:
                    apps = sharedPreferences.getString("pref_key_shortcut_game_list_priority", null);
                    String[] shortcutEntries = null;
                    String[] updateShortcutEntries = new String[1];
                    if (apps != null && apps.length() > 0) {
                        shortcutEntries = apps.split(";");
                        if (shortcutEntries != null) {
                            updateShortcutEntries = new String[shortcutEntries.length + 1];
                            int selPriorityCnt = 0;
                            // Each outer pass picks the remaining entry with the smallest priority
                            // below 999. The test is strict, so ties go to the earliest index, and
                            // entries at 999 or above are never picked and are dropped.
                            int lowestPriorityCnt = 999;
                            int selPriorityIndex = -1;
                            String selPriorityEntry = null;
                            for (int z = 0; z < shortcutEntries.length; z++) {
                                lowestPriorityCnt = 999;
                                selPriorityIndex = -1;
                                selPriorityEntry = null;
                                for (int i = 0; i < shortcutEntries.length; i++) {
                                    if (shortcutEntries[i].length() > 0) {
                                        String[] itemEntries = shortcutEntries[i].split(":");
                                        if (itemEntries != null && itemEntries.length == 3) {
                                            // The game's entry is blanked and skipped, and the
                                            // scan goes on past it. A non-numeric priority throws
                                            // NumberFormatException.
                                            if (itemEntries[0].equals(gameId)) {
                                                itemEntries[0] = "";
                                                shortcutEntries[i] = "";
                                                //移除当前游戏的条目
                                                continue;
                                            }
                                            if (Integer.parseInt(itemEntries[1]) < lowestPriorityCnt) {
                                                lowestPriorityCnt = Integer.parseInt(itemEntries[1]);
                                                selPriorityIndex = i;
                                                // The picked entry keeps its id and flag but takes
                                                // the pass number as its new priority.
                                                selPriorityEntry = itemEntries[0] + ":" + selPriorityCnt + ":" + itemEntries[2];
                                            }
                                        }
                                    }
                                }
                                if (selPriorityEntry != null && selPriorityEntry.length() > 0) {
                                    updateShortcutEntries[selPriorityCnt++] = selPriorityEntry;
                                    if (selPriorityIndex >= 0) {
                                        // Blanking the picked entry keeps later passes from
                                        // choosing it again; there are as many passes as entries,
                                        // enough to place each one.
                                        shortcutEntries[selPriorityIndex] = "";
                                    }
                                }
                            }
                        }
                    }
                    apps = "";
                    //更新源列表
                    if (updateShortcutEntries != null) {
                        for (int i = 0; i < updateShortcutEntries.length; i++) {
                            if (updateShortcutEntries[i] != null && updateShortcutEntries[i].length() > 0) {
                                if (apps.length() > 0) {
                                    apps += ";";
                                }
                                apps += updateShortcutEntries[i];
                            }
                        }
                        editor.putString("pref_key_shortcut_game_list_priority", apps);
                    }
                    Log.d(TAG, "opcode=" + opcode + ", updateApps = " + apps);
                    editor.commit();
                    break;
                // Puts the game first as "gameId:0:1" and renumbers all other entries from 1 by
                // old priority. For example, "7:2:1;9:0:0" with gameId "5" gives
                // "5:0:1;9:1:0;7:2:1". The game's old entry is dropped, and with no stored list
                // the result is just "5:0:1".
                case OPCODE_TOP:
                    apps = sharedPreferences.getString("pref_key_shortcut_game_list_priority", null);
                    String[] shortcutEntries2 = null;
                    String[] updateShortcutEntries2 = new String[1];
                    if (apps != null && apps.length() > 0) {
                        shortcutEntries2 = apps.split(";");
                        if (shortcutEntries2 != null) {
                            // The extra slot at index 0 holds the game's own entry, which is why
                            // numbering starts at 1 here.
                            updateShortcutEntries2 = new String[shortcutEntries2.length + 1];
                            int selPriorityCnt = 1;
                            int lowestPriorityCnt = 999;
                            int selPriorityIndex = -1;
                            String selPriorityEntry = null;
                            for (int z = 1; z < shortcutEntries2.length + 1; z++) {
                                lowestPriorityCnt = 999;
                                selPriorityIndex = -1;
                                selPriorityEntry = null;
                                for (int i = 0; i < shortcutEntries2.length; i++) {
                                    if (shortcutEntries2[i].length() > 0) {
                                        String[] itemEntries = shortcutEntries2[i].split(":");
                                        if (itemEntries != null && itemEntries.length == 3) {
                                            if (itemEntries[0].equals(gameId)) {
                                                itemEntries[0] = "";
                                                shortcutEntries2[i] = "";
                                                //移除当前游戏的条目，稍后放到首位
                                                continue;
                                            }
                                            // Selection works as in the bottom branch: the
                                            // smallest old priority under 999 wins, and the
                                            // earliest index wins ties.
                                            if (Integer.parseInt(itemEntries[1]) < lowestPriorityCnt) {
                                                lowestPriorityCnt = Integer.parseInt(itemEntries[1]);
                                                selPriorityIndex = i;
                                                selPriorityEntry = itemEntries[0] + ":" + selPriorityCnt + ":" + itemEntries[2];
                                            }
                                        }
                                    }
                                }
                                if (selPriorityEntry != null && selPriorityEntry.length() > 0) {
                                    updateShortcutEntries2[selPriorityCnt++] = selPriorityEntry;
                                    if (selPriorityIndex >= 0) {
                                        shortcutEntries2[selPriorityIndex] = "";
                                    }
                                }
                            }
                        }
                    }
                    apps = "";
                    updateShortcutEntries2[0] = gameId + ":" + 0 + ":1";
                    //更新源列表
                    for (int i = 0; i < updateShortcutEntries2.length; i++) {
                        if (updateShortcutEntries2[i] != null && updateShortcutEntries2[i].length() > 0) {
                            if (apps.length() > 0) {
                                apps += ";";
                            }
                            apps += updateShortcutEntries2[i];
                        }
                    }
                    editor.putString("pref_key_shortcut_game_list_priority", apps);
                    Log.d(TAG, "opcode=" + opcode + ", updateApps = " + apps);
                    editor.commit();
                    break;
            }

        }
    }
}
