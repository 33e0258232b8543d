/*
 * Loads the game list from an XML config file of glist elements and turns each entry into an
 * AppInfo with an icon, deciding per entry whether it is shown. A single shared instance keeps the
 * context of whichever getInstance call came first. The public loaders build a config path from
 * VersionManager's private resource folder and the uid, and all of them end in loadAppListForGame,
 * except getAppListFromDataDir, which uses the simpler parseAppListFile. The result is ordered by
 * a priority string kept in the "shortcutinfo" preferences; moveApp rewrites that string for the
 * list last returned by getAppList, so the next load shows the new order. When a load finds
 * installed plugin games the cache does not know yet, it posts their paths to a handler, and
 * reinstallGames retries them on a background thread, then broadcasts a ready state and sets
 * "newInstalled".
 */
package com.zenlalio.yljt.applist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.game.GameInfo;
import com.zenlalio.game.PluginResources;
import com.zenlalio.game.UserUtils;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.yljt.download.CacheCleaner;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Manager class for loading and parsing the application list configuration.
 * Handles reading app_list.config files and creating AppInfo objects.
 */
public class AppListManager {

    /**
     * Appended to the app's own package name to form the action of the download service intent,
     * both in startDownloadService and in the icon download request of loadAppListForGame.
     */
    public static final String DOWNLOAD_ACTION_SUFFIX = ".action.downloadcomp";
    /**
     * Extra keys. loadAppListForGame puts GAME_ID, VERSION, GAME_NAME, GAME_LIB, URL_PATH,
     * GAME_TYPE, SAVE_PATH, PATCH, OLD_MD5, DOWNLOAD_MD5, AUTO_DOWNLOAD and ICON_URL on the intent
     * it sends when an icon has to be downloaded.
     */
    public static final String URL_PATH = "urlpath";
    public static final String ICON_URL = "iconurl";
    public static final String ICON_PATH = "iconpath";
    public static final String GAME_LIB = "gamelib";
    public static final String GAME_NAME = "gamename";
    public static final String GAME_ID = "gameid";
    public static final String GAME_TYPE = "gametype";
    public static final String SAVE_PATH = "savePath";
    public static final String PATCH = "patch";
    public static final String OLD_MD5 = "omd5";
    public static final String NEW_MD5 = "nmd5";
    public static final String DOWNLOAD_MD5 = "dmd5";
    public static final String FLAG = "flag";
    public static final String CHECK = "check";
    public static final String ALARM_CHECK = "alarmcheck";
    public static final String AUTO_DOWNLOAD = "autodl";
    public static final String VERSION = "version";
    public static final String LEVEL = "level";
    public static final String FORCE_UPDATE = "forceUpdate";
    public static final String NOTIFY_TITLE = "notifytitle";
    public static final String NOTIFY_MSG = "notifymsg";
    public static final String CHECK_PERIOD = "checkPeriod";
    public static final String UPGRADE_DOWNLOAD = "upgradeDownload";
    public static final String GET_TIME = "gettime";
    public static final String RESULT = "result";
    public static final String PROGRESS = "progress";
    public static final String ERROR = "error";
    public static final String CANCEL_DOWNLOADING = "canceldownloading";
    public static final String PROGRESS_ACTION = "com.galtenor.kxqp.downloadcomponent" + ".progress";
    public static final String ERROR_ACTION = "com.galtenor.kxqp.downloadcomponent" + ".error";
    /**
     * Tag for the debug logs written while parsing and reinstalling.
     */
    private static final String LOG_TAG = "InitialDataInternal";
    /**
     * Read from the "extractInfo" preferences when the instance is built from an Activity,
     * defaulting to true when the key has never been written.
     */
    private static boolean firstStart = true;
    /**
     * Built by whichever getInstance overload runs first. Later calls return it unchanged and
     * ignore their argument.
     */
    private static AppListManager instance;
    /**
     * Has the value 12, the same message code that the handler in loadAppListForGame posts and
     * checks as a literal.
     */
    protected static final int MSG_UPDATE_LIST = 12;
    private boolean loading = false;
    private Context context;
    private Activity activity;
    /**
     * Reset to true at the start of every loadAppListForGame call, and set to false only when that
     * call returns a non-empty list.
     */
    private boolean noGames = true;
    /**
     * Wall-clock time of construction, in milliseconds.
     */
    private long startTime = 0;
    /**
     * Set while a reinstall thread runs, so a second reinstallGames call made in that time returns
     * at once and the same paths are not worked on twice.
     */
    private boolean reinstalling = false;
    /**
     * The list last returned by getAppList. moveApp reorders this same object in place, so the
     * caller's list reflects the move too.
     */
    private ArrayList<AppInfo> shownList;

    /**
     * Keeps the Activity both as activity and as the general context, prepares ChannelInfo with
     * it, and records the start time.
     */
    private AppListManager(Activity activity) {
        this.activity = activity;
        this.context = activity;
        ChannelInfo.getInstance().init(activity);

        if (activity != null) {
            // MODE_MULTI_PROCESS is used from Honeycomb on so that values written by another
            // process of the app are read again, not served from this process's cache.
            SharedPreferences sp = activity.getSharedPreferences("extractInfo",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            firstStart = sp.getBoolean("gameCenterFirstStart", true);
        }
        startTime = System.currentTimeMillis();
    }

    /**
     * Builds the manager from a plain Context; activity stays null, and ChannelInfo is prepared
     * with the given context.
     */
    private AppListManager(Context context) {
        this.context = context;
        ChannelInfo.getInstance().init(context);

        if (activity != null) {
            SharedPreferences sp = context.getSharedPreferences("extractInfo",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            firstStart = sp.getBoolean("gameCenterFirstStart", true);
        }
        startTime = System.currentTimeMillis();
    }

    /**
     * Synchronized so that two threads making the first call still share one instance. The first
     * caller's Activity is the one kept for the life of the process.
     */
    public static synchronized AppListManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new AppListManager(activity);
        }
        return instance;
    }

    /**
     * Same shared instance as the Activity overload. Whichever overload runs first fixes the
     * context and decides whether activity is set.
     */
    public static synchronized AppListManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppListManager(context);
        }
        return instance;
    }

    /**
     * With external storage mounted, this returns a hidden folder on it named after
     * VersionManager's resource folder, such as "<sd>/.<res>/". Otherwise it returns the app's
     * data folder path. Both forms end in "/" so callers can append relative paths directly.
     */
    public static String getBaseDir(Context context) {
        String packageName = context.getPackageName();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString() + "/." + VersionManager.getInstance(context).getResFolderName() + "/";
        }
        return "/data/data/" + packageName + "/";
    }

    /**
     * Starts the download service through an action of the form "<package>.action.downloadcomp".
     */
    public void startDownloadService() {
        Log.e("108", "start!!");
        Intent i = new Intent(this.context.getPackageName() + DOWNLOAD_ACTION_SUFFIX);
        // setPackage limits resolution to this app's own service, which newer Android versions
        // require for service intents.
        i.setPackage(this.context.getPackageName());
        this.context.startService(i);
        Log.e("119", "end!!");
    }

    /**
     * Reads the config kept under getBaseDir. The one-argument loadAppList means all game types
     * and uid 0.
     */
    public ArrayList<AppInfo> getAppListFromStorage() {
        String configPath = getBaseDir(this.context) + "game_res/3rd/config/app_list.config";
        return loadAppList(configPath);
    }

    /**
     * Same config name as getAppListFromStorage, but read from VersionManager's private resource
     * folder instead of the storage base folder.
     */
    public ArrayList<AppInfo> getAppListFromGameDir() {
        VersionManager versionManager = VersionManager.getInstance(this.context);
        return loadAppList(versionManager.getPrivateResDir() + "game_res/3rd/config/app_list.config");
    }

    public ArrayList<AppInfo> loadAppListByUid(int uid) {
        VersionManager versionManager = VersionManager.getInstance(this.context);
        return loadAppList(versionManager.getPrivateResDir() + "game_res/3rd/config/app_list.config", uid);
    }

    /**
     * Each uid has its own file. For uid 3 the name is "app_list3.config"; for uid 0 or a negative
     * uid it is "app_list.config". A gameType of -1 disables the type filter.
     */
    public ArrayList<AppInfo> loadAppListByType(int gameType, int uid) {
        VersionManager versionManager = VersionManager.getInstance(this.context);
        String configName = uid > 0 ? "app_list" + uid + ".config" : "app_list.config";
        return loadAppList(versionManager.getPrivateResDir() + "game_res/3rd/config/" + configName, gameType, uid);
    }

    public ArrayList<AppInfo> loadAppListByType(int gameType) {
        return loadAppListByType(gameType, 0);
    }

    /**
     * The list of one type for uid 0; it is also the list moveApp reorders.
     */
    public ArrayList<AppInfo> getAppList(int gameType) {
        return getAppList(gameType, 0);
    }

    /**
     * Remembers the list so that a later moveApp works on the list the user is looking at.
     */
    public ArrayList<AppInfo> getAppList(int gameType, int uid) {
        ArrayList<AppInfo> list = loadAppListByType(gameType, uid);
        this.shownList = list;
        return list;
    }

    /**
     * All types of uid's list, kept to one category when cid is not negative.
     */
    public ArrayList<AppInfo> loadAppListByCid(int cid, int uid) {
        // Loads every type (-1) for the uid, then removes entries whose category differs. For cid
        // 2 only entries with getCid() == 2 stay; a negative cid keeps the whole list.
        ArrayList<AppInfo> list = loadAppListByType(-1, uid);
        if (cid >= 0) {
            for (Iterator<AppInfo> it = list.iterator(); it.hasNext(); ) {
                if (it.next().getCid() != cid) {
                    it.remove();
                }
            }
        }
        return list;
    }

    /**
     * Linear search over a freshly loaded list, where the first match wins. It returns null when
     * no entry has that package name, and also when pkg is null, since equals(null) is false.
     */
    public AppInfo getAppInfo(int cid, int uid, String pkg) {
        for (AppInfo info : loadAppListByCid(cid, uid)) {
            if (info.getAppPackageName() != null && info.getAppPackageName().equals(pkg)) {
                return info;
            }
        }
        return null;
    }

    public ArrayList<AppInfo> loadLocalAppList() {
        return getAppListFromGameDir();
    }

    /**
     * Moves an entry of the list last returned by getAppList and saves the new order as the
     * shortcut priority ("id:0:0" entries), ahead of the saved entries of other games.
     */
    public void moveApp(int from, int to) {
        // Does nothing before any getAppList call or when either index is outside the list. For
        // example, with 4 entries, moveApp(4, 0) returns without change.
        ArrayList<AppInfo> list = this.shownList;
        if (list == null || from < 0 || to < 0 || from >= list.size() || to >= list.size()) {
            return;
        }
        // The removal comes first, so "to" counts positions in the shortened list. For [A,B,C,D],
        // moveApp(1, 3) gives [A,C,D,B].
        list.add(to, list.remove(from));
        StringBuilder sb = new StringBuilder();
        ArrayList<String> ids = new ArrayList<>();
        // Writes one "id:0:0;" entry per game id in the new order, which also clears the third
        // ("new") field for every shown game. Entries with no game id get no priority and so fall
        // to the end on the next load.
        for (AppInfo info : list) {
            if (info.getGameId() != null) {
                ids.add(info.getGameId());
                sb.append(info.getGameId()).append(":0:0;");
            }
        }
        SharedPreferences sp = this.context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
        // Saved entries for ids outside this list are kept after the new ones, so the order of
        // games not shown here survives. For example, old "7:0:1;9:0:0;" with list ids [9,5]
        // becomes "9:0:0;5:0:0;7:0:1;". Old entries that do not split into exactly three parts are
        // dropped.
        String old = sp.getString("pref_key_shortcut_game_list_priority", "");
        if (old != null && old.length() > 0) {
            for (String item : old.split(";")) {
                String[] parts = item.split(":");
                if (parts.length == 3 && !ids.contains(parts[0])) {
                    sb.append(item).append(";");
                }
            }
        }
        // commit writes synchronously, so the next loadAppListForGame on this thread already sees
        // the new order.
        sp.edit().putString("pref_key_shortcut_game_list_priority", sb.toString()).commit();
    }

    /**
     * Unlike the other loaders, this uses parseAppListFile. It keeps only types 1 and 3 and
     * applies no priority ordering, uid or type filter.
     */
    public ArrayList<AppInfo> getAppListFromDataDir() {
        VersionManager versionManager = VersionManager.getInstance(this.context);
        return parseAppListFile(versionManager.getPrivateResDir() + "game_res/3rd/config/app_list.config");
    }

    /**
     * Reads the whole config into a string, parses it with a pull parser, and returns the glist
     * entries of type 1 or 3 that pass the flag and download-status checks. A missing or blank
     * file gives an empty list, and an XML error returns the entries parsed up to that point.
     */
    private ArrayList<AppInfo> parseAppListFile(String path) {
        String content = "";
        VersionManager versionManager = VersionManager.getInstance(this.context);
        ArrayList<AppInfo> list = new ArrayList<>();

        File file = new File(path);
        if (file.exists()) {
            try {
                InputStreamReader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader reader = new BufferedReader(in);

                try {
                    String line;
                    // Lines are joined without their line breaks.
                    while ((line = reader.readLine()) != null) {
                        content += line;
                    }
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ByteArrayInputStream inputStream;
                try {
                    if (content == null || content.trim().equals("")) {
                        return list;
                    }

                    // A bare "&" breaks the XML parser, so every "&" is escaped unless the text
                    // already has "&amp;". A file mixing both forms is left as it is.
                    String escapedContent = content;
                    if (!content.contains("&amp;")) {
                        escapedContent = content.replaceAll("&", "&amp;");
                    }
                    // On Android the default charset of getBytes is UTF-8, which matches the
                    // encoding given to setInput below.
                    inputStream = new ByteArrayInputStream(escapedContent.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    return list;
                }

                XmlPullParser parser = Xml.newPullParser();
                SharedPreferences sharedPreferences = this.context.getSharedPreferences("playTime",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

                try {
                    parser.setInput(inputStream, "UTF-8");
                    int event = parser.getEventType();
                    // Once opening an asset icon fails for one entry, the asset lookup is not
                    // tried again for the rest of the file.
                    boolean showPluginIcon = true;

                    while (event != XmlPullParser.END_DOCUMENT) {
                        if (event == XmlPullParser.START_TAG) {
                            String tagName = parser.getName();
                            // Only start tags named glist, in any letter case, are read. All their
                            // data comes from attributes, so nested text and other tags are
                            // ignored.
                            if (tagName.equalsIgnoreCase("glist")) {
                                String gid = parser.getAttributeValue(null, "gid");
                                String version = parser.getAttributeValue(null, "gver");
                                String gname = parser.getAttributeValue(null, "gname");
                                String glib = parser.getAttributeValue(null, "glib");
                                String savepath = parser.getAttributeValue(null, "savepath");
                                String gpath = parser.getAttributeValue(null, "gpath").replaceAll("&amp;", "&");
                                String gtype = parser.getAttributeValue(null, "gtype");
                                String patch = parser.getAttributeValue(null, "patch");
                                String gsize = parser.getAttributeValue(null, "gsize");
                                String omd5 = parser.getAttributeValue(null, "omd5");
                                String dmd5 = parser.getAttributeValue(null, "dmd5");
                                String downloadStatus = parser.getAttributeValue(null, "dstatus");
                                String flag = parser.getAttributeValue(null, "flag");
                                String gtime = parser.getAttributeValue(null, "gtime");
                                String gsid = parser.getAttributeValue(null, "gsid");
                                String gfup = parser.getAttributeValue(null, "gfup");
                                String adt = parser.getAttributeValue(null, "adt");
                                String adp = parser.getAttributeValue(null, "adp");
                                String getime = parser.getAttributeValue(null, "getime");
                                String promsg = parser.getAttributeValue(null, "promsg");
                                String proic = parser.getAttributeValue(null, "proic");
                                String gcid = parser.getAttributeValue(null, "gcid");

                                // a game type that is not a number is treated as type 4
                                if (gtype != null) {
                                    try {
                                        Integer.parseInt(gtype);
                                    } catch (Exception e) {
                                        gtype = String.valueOf(4);
                                    }
                                }

                                // A gcid that is missing or not a number puts the entry in
                                // category 1; Integer.parseInt(null) throws and lands in the same
                                // catch.
                                int cid;
                                try {
                                    cid = Integer.parseInt(gcid);
                                } catch (Exception e) {
                                    cid = 1;
                                }

                                // A missing or empty gfup counts as "0", so force-update ends up
                                // false.
                                if (gfup == null || gfup.length() == 0) {
                                    gfup = "0";
                                }

                                // Without gsid the game id is used instead; the value is later
                                // parsed as a long, so it has to be numeric.
                                if (gsid == null) {
                                    gsid = gid;
                                }

                                if (gname != null) {
                                    gname.replaceAll("&amp;", "&");
                                }

                                // entries with a flag lacking bit 0x10 are skipped
                                int flagValue = 259;
                                if (flag != null) {
                                    flagValue = Integer.parseInt(flag);
                                }
                                // For flag "3", 3 & 16 is 0 and the entry is skipped; for "19", 19
                                // & 16 is 16 and it is kept. Without a flag this test never skips.
                                // A flag that is not a number throws out of the parse loop.
                                boolean skipEntry = flag != null && 16 != (flagValue & 16);

                                // Folder of the config file, taken up to its last "/".
                                String dir = path.substring(0, path.lastIndexOf("/"));
                                // Without a savepath, the jar is expected at ChannelInfo's
                                // external path plus "game_res/3rd/jar/<glib>.jar".
                                if (savepath == null || savepath.length() == 0) {
                                    String jarBasePath = dir.substring(0, dir.lastIndexOf("/"));
                                    ChannelInfo.getInstance();
                                    savepath = ChannelInfo.getExternalPath(this.context) + "game_res/3rd/jar/" + glib + ".jar";
                                }

                                // dstatus defaults to 3. When the saved file exists and the status
                                // is 1, this replaces the flag decision: the entry is skipped
                                // exactly when it has no adt attribute.
                                int status = downloadStatus != null ? Integer.parseInt(downloadStatus) : 3;
                                if (savepath != null && new File(savepath).exists() && status == 1) {
                                    skipEntry = adt == null;
                                }

                                if (!skipEntry) {
                                    String ppath = parser.getAttributeValue(null, "ppath");
                                    Bitmap bitmap = null;
                                    // Icon sources are tried in order: the image file named by
                                    // ppath, then the icon of the package at savepath drawn into
                                    // an ARGB bitmap at its intrinsic size, then an asset icon
                                    // from the plugin resources.
                                    if (ppath != null && new File(ppath).exists()) {
                                        bitmap = BitmapFactory.decodeFile(ppath);
                                    }

                                    if (bitmap == null) {
                                        if (savepath != null && new File(savepath).exists()) {
                                            Drawable drawable = ChannelInfo.getApkIcon(this.context, savepath);
                                            int width = drawable.getIntrinsicWidth();
                                            int height = drawable.getIntrinsicHeight();
                                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(bitmap);
                                            drawable.setBounds(0, 0, width, height);
                                            drawable.draw(canvas);
                                        } else if (showPluginIcon) {
                                            String iconName = glib + ".png";
                                            // The asset file takes its extension from the last dot
                                            // in ppath. A ppath of "/x/a.jpg" with glib "pkg"
                                            // looks up "icon/pkg.jpg", while a missing ppath gives
                                            // "icon/pkg.png".
                                            if (ppath != null && ppath.lastIndexOf(".") >= 0) {
                                                iconName = glib + ppath.substring(ppath.lastIndexOf("."));
                                            }

                                            try {
                                                InputStream is = PluginResources.getApkResources(this.context)
                                                    .getAssets().open("icon/" + iconName);
                                                bitmap = BitmapFactory.decodeStream(is);
                                                is.close();
                                            } catch (IOException e) {
                                                showPluginIcon = false;
                                            }
                                        }
                                    }

                                    // For types 2 and 4, an installed package (one with a launch
                                    // intent) is reported to VersionManager.notifyContent. Lookup
                                    // errors are ignored, and these types are never added to this
                                    // list.
                                    if (gtype != null && (2 == Integer.parseInt(gtype) || 4 == Integer.parseInt(gtype))) {
                                        try {
                                            PackageManager pm = this.context.getPackageManager();
                                            Intent launchIntent = pm.getLaunchIntentForPackage(glib);
                                            if (launchIntent != null) {
                                                versionManager.notifyContent(glib);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }

                                    // Only types 1 and 3 become AppInfo entries. gtime must be a
                                    // number, because it is parsed for the play time without a
                                    // fallback.
                                    if (gtype != null && (1 == Integer.parseInt(gtype) || 3 == Integer.parseInt(gtype))) {
                                        AppInfo appInfo = new AppInfo(this.context, glib, gname, bitmap, ppath, savepath, flag, gtype, gid, Long.parseLong(gsid), adt, adp, getime, promsg, proic);
                                        appInfo.setCid(cid);
                                        appInfo.setPlayTime(Integer.parseInt(gtime));
                                        if (downloadStatus != null) {
                                            appInfo.setDownloadStatus(Integer.parseInt(downloadStatus));
                                        }
                                        appInfo.setForceUpdate(Integer.parseInt(gfup) == 1);
                                        // This check always holds inside the block above, so
                                        // entries of type 1 and 3 both get their path from
                                        // VersionManager.getJarPath, replacing the savepath-based
                                        // one.
                                        if (3 == Integer.parseInt(gtype) || 1 == Integer.parseInt(gtype)) {
                                            appInfo.setPath(versionManager.getJarPath(glib));
                                        }
                                        list.add(appInfo);
                                    }
                                }
                            }
                        }

                        try {
                            event = parser.next();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * gameType -1 means no type filter.
     */
    ArrayList<AppInfo> loadAppList(String configPath) {
        return loadAppList(configPath, -1);
    }

    /**
     * uid 0 selects the default user.
     */
    ArrayList<AppInfo> loadAppList(String configPath, int gameType) {
        return loadAppList(configPath, gameType, 0);
    }

    /**
     * A null game name means no package filter.
     */
    ArrayList<AppInfo> loadAppList(String configPath, int gameType, int uid) {
        return loadAppListForGame(configPath, gameType, uid, null);
    }

    /**
     * Reads the config at configPath and applies the type filter, uid and optional package filter
     * (gameName is compared with each glib). It resolves each entry's save path and icon, drops
     * duplicates, and returns the entries sorted by the saved priority string. A missing or empty
     * file yields an empty list. As a side effect it can update statuses and save paths in the
     * config, start icon downloads, clear the saved priority, and queue plugin reinstalls.
     */
    ArrayList<AppInfo> loadAppListForGame(String configPath, int gameType, int uid, String gameName) {
        boolean hasLibFilter = !TextUtils.isEmpty(gameName);
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
        ArrayList<AppInfo> list = new ArrayList<>();
        ArrayList<AppInfo> orderedList = new ArrayList<>();
        ArrayList<String> newGames = new ArrayList<>();

        File file = new File(configPath);
        // Reset before parsing so that a failed or empty load reports no games.
        this.noGames = true;
        ChannelInfo.getInstance().init(this.context);

        VersionManager versionManager = VersionManager.getInstance(this.context);
        if (file.exists()) {
            String content = "";

            try {
                InputStreamReader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader reader = new BufferedReader(in);

                String line;
                while ((line = reader.readLine()) != null) {
                    content += line;
                }
                in.close();
            } catch (Exception e) {
                Log.d(LOG_TAG, "e=" + e);
            }
            this.context.getPackageManager();

            if (content == null) {
                return orderedList;
            }

            ByteArrayInputStream inputStream;
            try {
                if (content.trim().equals("")) {
                    return orderedList;
                }

                String escapedContent = content;
                if (!content.contains("&amp;")) {
                    escapedContent = content.replaceAll("&", "&amp;");
                }
                inputStream = new ByteArrayInputStream(escapedContent.getBytes());
            } catch (Exception e) {
                Log.d(LOG_TAG, "parseDownloadedAppListConfig e" + e);
                e.printStackTrace();
                // At this point list is still empty, so this returns an empty result just as the
                // blank-file case does.
                return list;
            }

            XmlPullParser parser = Xml.newPullParser();

            try {
                parser.setInput(inputStream, "UTF-8");
                int event = parser.getEventType();
                boolean showPluginIcon = true;

                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("glist")) {
                            String gid = parser.getAttributeValue(null, "gid");
                            String version = parser.getAttributeValue(null, "gver");
                            String gname = parser.getAttributeValue(null, "gname");
                            String glib = parser.getAttributeValue(null, "glib");

                            // with a filter only the entry of that package is loaded
                            if (!hasLibFilter || gameName.equals(glib)) {
                                String savepath = parser.getAttributeValue(null, "savepath");
                                String gpath = parser.getAttributeValue(null, "gpath").replaceAll("&amp;", "&");
                                String gtype = parser.getAttributeValue(null, "gtype");
                                String patch = parser.getAttributeValue(null, "patch");
                                String gsize = parser.getAttributeValue(null, "gsize");
                                String omd5 = parser.getAttributeValue(null, "omd5");
                                String dmd5 = parser.getAttributeValue(null, "dmd5");
                                String downloadStatus = parser.getAttributeValue(null, "dstatus");
                                String flag = parser.getAttributeValue(null, "flag");
                                String gtime = parser.getAttributeValue(null, "gtime");
                                String gsid = parser.getAttributeValue(null, "gsid");
                                String gfup = parser.getAttributeValue(null, "gfup");
                                String adt = parser.getAttributeValue(null, "adt");

                                if (gfup == null || gfup.length() == 0) {
                                    gfup = "0";
                                }

                                if (gsid == null) {
                                    gsid = gid;
                                }

                                if (gname != null) {
                                    gname.replaceAll("&amp;", "&");
                                }

                                String dir = configPath.substring(0, configPath.lastIndexOf("/"));
                                String cfgPath = dir + "/" + glib + ".cfg";

                                // By default the jar sits next to the config folder's parent. For
                                // ".../game_res/3rd/config/app_list.config", the path becomes
                                // ".../game_res/3rd/jar/<glib>.jar".
                                if (savepath == null || savepath.length() == 0) {
                                    String jarBasePath = dir.substring(0, dir.lastIndexOf("/"));
                                    savepath = jarBasePath + "/jar/" + glib + ".jar";
                                }

                                boolean skipEntry;
                                // When the save file exists, the entry is skipped only if a type
                                // filter is set, the type differs, and the path lies under
                                // "game_res/3rd/".
                                if (savepath == null || new File(savepath).exists()) {
                                    skipEntry = gtype != null && gameType >= 0
                                        && Integer.parseInt(gtype) != gameType
                                        && savepath != null && savepath.contains("game_res/3rd/");
                                } else if (savepath.contains("/ready/")) {
                                    savepath = savepath.replace("/ready/", "/");
                                    skipEntry = !new File(savepath).exists();
                                } else if (gtype == null || Integer.parseInt(gtype) != 5) {
                                    savepath = savepath.replace("/jar/", "/ready/jar/");
                                    skipEntry = !new File(savepath).exists();
                                } else {
                                    // Type 5 needs both the installed package file and a
                                    // PluginInfo marker under the app's gameplugins/<glib> folder.
                                    // Without them the entry stays visible only when dstatus is
                                    // absent or "8".
                                    savepath = ChannelInfo.getInstalledApkPath(this.context, glib);
                                    if (savepath == null || !new File(savepath).exists() || !new File("/data/data/" + this.context.getPackageName() + "/gameplugins/" + glib + "/PluginInfo").exists()) {
                                        skipEntry = downloadStatus != null && !downloadStatus.equals(String.valueOf(8));
                                    } else {
                                        boolean inCache = false;
                                        try {
                                            // A package the cache does not know for this uid
                                            // counts as new when loading from an Activity. Its
                                            // path is queued for reinstall and written into the
                                            // config as the savepath, so later loads find it.
                                            inCache = CacheCleaner.getInstance().getPackageInfo(uid, glib, 0) != null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if ((this.context instanceof Activity) && !inCache) {
                                            newGames.add(savepath);
                                            Map<String, String> map = new HashMap<>();
                                            map.put("savepath", savepath);
                                            versionManager.updateAppDetailInFile("", glib, map, versionManager.getAppListConfigPath());
                                        }
                                        skipEntry = false;
                                    }
                                }

                                // A type filter also overrides everything above: an entry of
                                // another type, or one with adt "0", is hidden.
                                if (gtype != null && gameType >= 0 &&
                                    (Integer.parseInt(gtype) != gameType || "0".equals(adt))) {
                                    skipEntry = true;
                                }

                                // flag bit 0x80: shown anyway when the package is installed
                                if (skipEntry && flag != null && 128 == (Integer.parseInt(flag) & 128)) {
                                    try {
                                        PackageManager pm = this.context.getPackageManager();
                                        if (pm.getLaunchIntentForPackage(glib) != null) {
                                            skipEntry = false;
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                // For types 2 and 4, visibility depends only on whether the
                                // package has a launch intent. A missing package is reported and
                                // hidden, and a lookup error leaves the entry visible.
                                if (gtype != null && (Integer.parseInt(gtype) == 2 || 4 == Integer.parseInt(gtype))) {
                                    try {
                                        PackageManager pm = this.context.getPackageManager();
                                        if (pm.getLaunchIntentForPackage(glib) == null) {
                                            versionManager.notifyContent(glib);
                                            skipEntry = true;
                                        } else {
                                            skipEntry = false;
                                        }
                                    } catch (Exception e) {
                                        skipEntry = false;
                                    }
                                }

                                if (!skipEntry) {
                                    // The && operators bind before ||. So a status that is absent,
                                    // or that is none of 5, 1 and 8, is written back as 1 together
                                    // with the resolved path. For example, dstatus "3" becomes "1"
                                    // both in the config and in the AppInfo below.
                                    if (downloadStatus == null || Integer.parseInt(downloadStatus) != 5
                                        && Integer.parseInt(downloadStatus) != 1 && Integer.parseInt(downloadStatus) != 8) {
                                        versionManager.updateAppListStatus(gid, 1, savepath);
                                        downloadStatus = "1";
                                    }

                                    if (gtype != null) {
                                        Integer.parseInt(gtype);
                                    }

                                    String iconUrl = parser.getAttributeValue(null, "ppath");
                                    String gcidStr = parser.getAttributeValue(null, "gcid");
                                    if (gcidStr != null) {
                                        Integer.parseInt(gcidStr);
                                    }

                                    String gnetStr = parser.getAttributeValue(null, "gnet");
                                    if (gnetStr != null) {
                                        Integer.parseInt(gnetStr);
                                    }

                                    if (patch != null) {
                                        patch.equals("1");
                                    }

                                    // an http icon is cached under icon/ next to the config folder
                                    String iconPath;
                                    // An http ppath is treated as a remote URL, and its icon is
                                    // cached one level above the config folder, for example
                                    // ".../3rd/icon/<glib>.png". Any other ppath is already the
                                    // local icon path, and iconUrl is cleared so no download
                                    // starts.
                                    if (iconUrl != null && iconUrl.toLowerCase().startsWith("http")) {
                                        dir = configPath.substring(0, configPath.lastIndexOf("/"));
                                        iconPath = dir.substring(0, dir.lastIndexOf("/") + 1) + "icon/" + glib + ".png";
                                    } else {
                                        iconPath = iconUrl;
                                        iconUrl = null;
                                    }

                                    Bitmap bitmap = null;
                                    if (iconPath != null && new File(iconPath).exists()) {
                                        bitmap = BitmapFactory.decodeFile(iconPath);
                                    } else {
                                        try {
                                            // When ppath is not an existing file, it is tried as a
                                            // positive drawable resource id of this app. Null,
                                            // non-numeric values and drawables that are not
                                            // BitmapDrawable throw and are ignored.
                                            int iconResId = Integer.valueOf(iconPath);
                                            if (iconResId != 0 && iconResId > 0) {
                                                Drawable drawable = this.context.getResources().getDrawable(iconResId);
                                                if (drawable != null) {
                                                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }

                                    if (bitmap == null) {
                                        if (savepath != null && new File(savepath).exists()) {
                                            Drawable drawable = ChannelInfo.getApkIcon(this.context, savepath);
                                            int width = drawable.getIntrinsicWidth();
                                            int height = drawable.getIntrinsicHeight();
                                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(bitmap);
                                            drawable.setBounds(0, 0, width, height);
                                            drawable.draw(canvas);
                                        } else if (showPluginIcon) {
                                            String iconFileName = glib + ".png";
                                            if (iconPath != null && iconPath.lastIndexOf(".") >= 0) {
                                                iconFileName = glib + iconPath.substring(iconPath.lastIndexOf("."));
                                            }

                                            try {
                                                InputStream is = PluginResources.getApkResources(this.context)
                                                    .getAssets().open("icon/" + iconFileName);
                                                bitmap = BitmapFactory.decodeStream(is);
                                                is.close();
                                            } catch (IOException e) {
                                                showPluginIcon = false;
                                            }
                                        }
                                    }

                                    // Reached only for an http ppath whose cached file was missing
                                    // or unreadable. The service is asked to fetch it into
                                    // iconPath, where a later load finds it through the file check
                                    // above. Here gtype and patch must be numeric, because both
                                    // are parsed without a fallback.
                                    if (bitmap == null && iconUrl != null) {
                                        Intent intent = new Intent(this.context.getPackageName() + DOWNLOAD_ACTION_SUFFIX);
                                        intent.setPackage(this.context.getPackageName());
                                        intent.putExtra(GAME_ID, gid);
                                        intent.putExtra(VERSION, version);
                                        intent.putExtra(GAME_NAME, gname);
                                        intent.putExtra(GAME_LIB, glib);
                                        intent.putExtra(URL_PATH, gpath);
                                        intent.putExtra(GAME_TYPE, Integer.parseInt(gtype));
                                        intent.putExtra(SAVE_PATH, savepath);
                                        intent.putExtra(PATCH, Integer.parseInt(patch) == 1);
                                        intent.putExtra(OLD_MD5, omd5);
                                        intent.putExtra(DOWNLOAD_MD5, dmd5);
                                        intent.putExtra(AUTO_DOWNLOAD, false);
                                        intent.putExtra(ICON_URL, iconUrl);
                                        // DownloadService takes the icon as url, savepath and game
                                        GameInfo game = new GameInfo(gid, version, gfup, gname, glib, Integer.parseInt(gtype), 1, 0, 0);
                                        game.icon = iconUrl;
                                        intent.putExtra("url", iconUrl);
                                        intent.putExtra("savepath", iconPath);
                                        intent.putExtra("game", game);
                                        this.context.startService(intent);
                                    }

                                    // Type 2 entries reach this point only when a launch intent
                                    // was found, so the installed app's own icon replaces any icon
                                    // found above.
                                    if (Integer.parseInt(gtype) == 2) {
                                        PackageManager pm = this.context.getPackageManager();
                                        Drawable drawable = pm.getApplicationInfo(glib, PackageManager.GET_META_DATA).loadIcon(pm);
                                        bitmap = ChannelInfo.drawableToBitmap(drawable);
                                    }

                                    // downloadStatus is never null here, since an absent status
                                    // was replaced by "1" above. It and gtime must be numeric; any
                                    // parse error ends the loop through the catch below.
                                    AppInfo appInfo = new AppInfo(this.context, glib, gname, bitmap, iconPath, savepath, flag, gtype, gid, Long.parseLong(gsid));
                                    appInfo.setPlayTime(Integer.parseInt(gtime));
                                    appInfo.setDownloadStatus(Integer.parseInt(downloadStatus));
                                    appInfo.setForceUpdate(Integer.parseInt(gfup) == 1);
                                    appInfo.setImportFromSdCard("1".equals(parser.getAttributeValue(null, "sdimport")));

                                    // of two type-1 entries for one package, the one with the smaller id wins
                                    boolean isDuplicate = false;
                                    Iterator<AppInfo> iterator = list.iterator();
                                    try {
                                        while (iterator.hasNext()) {
                                            AppInfo existingInfo = iterator.next();
                                            if (!glib.equals(existingInfo.getAppPackageName())) {
                                                continue;
                                            }
                                            if (existingInfo.getGameType() != null && gtype != null &&
                                                1 == Integer.parseInt(gtype) &&
                                                1 == Integer.parseInt(existingInfo.getGameType())) {
                                                // For example, a new entry with gid 500 removes an
                                                // earlier one with gid 200000 and is added, while a
                                                // new gid 200000 is dropped when the earlier one has
                                                // gid 500. Non-numeric ids throw into the empty
                                                // catch, and the new entry is then added.
                                                if (Integer.parseInt(gid) < 100000 && Integer.parseInt(existingInfo.getGameId()) > 10000) {
                                                    iterator.remove();
                                                    continue;
                                                }
                                                if (Integer.parseInt(gid) >= 100000 && Integer.parseInt(existingInfo.getGameId()) < 10000) {
                                                    isDuplicate = true;
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }

                                    SharedPreferences sp = this.context.getSharedPreferences("platform",
                                        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                                    boolean newInstalled = sp.getBoolean("newInstalled", false);

                                    if (!isDuplicate) {
                                        // Entries are tagged with the uid whose config they came
                                        // from.
                                        appInfo.setUid(uid);
                                        list.add(appInfo);
                                    }
                                }
                            }
                        }
                    }

                    event = parser.next();
                }

                inputStream.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                file.delete();
                Log.d(LOG_TAG, "invalid xml deleted");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String gamePriority = null;
        String priorityStr = sharedPreferences.getString("pref_key_shortcut_game_list_priority", null);

        if (list.size() > 0) {
            if (priorityStr != null && priorityStr.length() > 0) {
                gamePriority = priorityStr;
            }

            String[] priorityArray = null;
            if (gamePriority != null && gamePriority.length() > 0) {
                priorityArray = gamePriority.split(";");
            }

            // Marks entries of list already placed, so that a game id repeated in the priority
            // string picks up a second game with that id instead of the same one again.
            boolean[] added = new boolean[list.size()];

            // Each entry has the form "id:x:new". Its id is matched whole against the game ids,
            // and the first matching game not yet taken is used. "new" set to "1" marks that
            // game as new.
            if (priorityArray != null) {
                // For priority "9:0:0;5:0:1;" and list ids [5,7,9], the result is [9, 5 marked
                // new, 7]. Entries that do not split into exactly three parts are ignored.
                for (int i = 0; i < priorityArray.length; i++) {
                    String[] priorityInfo = priorityArray[i].split(":");
                    if (priorityInfo != null && priorityInfo.length == 3) {
                        String id = priorityInfo[0];
                        String newValue = priorityInfo[2];
                        boolean isNewValue = false;

                        if (newValue.equals("1")) {
                            isNewValue = true;
                        }

                        for (int j = 0; j < list.size(); j++) {
                            if (id == null) {
                                break;
                            }
                            AppInfo info = list.get(j);
                            if (!added[j] && info.getGameId() != null && id.equals(info.getGameId())) {
                                info.setNew(isNewValue);
                                orderedList.add(info);
                                added[j] = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Games with no priority entry follow in file order.
            if (list.size() != orderedList.size()) {
                for (int i = 0; i < list.size(); i++) {
                    AppInfo info = list.get(i);
                    if (!added[i]) {
                        orderedList.add(info);
                    }
                }
            }
        }

        // An existing file that yields nothing to show clears the saved priority. After the
        // malformed-XML deletion the file no longer exists, so the priority is kept in that case.
        if (orderedList.size() == 0 && priorityStr != null && priorityStr.length() > 0 && file.exists()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("pref_key_shortcut_game_list_priority", "");
            editor.commit();
        }

        if (newGames.size() > 0 && (this.context instanceof Activity)) {
            // The no-argument Handler binds to the calling thread's Looper, so this branch needs a
            // thread that has one. The reinstall then starts from that thread's message queue
            // after this load returns.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 12) {
                        ArrayList<String> gameList = (ArrayList<String>) msg.obj;
                        reinstallNewGames(gameList);
                    }
                }
            };
            handler.removeMessages(12);
            Message msg = handler.obtainMessage(12);
            msg.obj = newGames;
            msg.arg1 = uid;
            handler.sendMessage(msg);
        } else {
            SharedPreferences spf = this.context.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = spf.edit();
            editor.putBoolean("newInstalled", true);
            editor.commit();
        }

        if (orderedList.size() > 0) {
            this.noGames = false;
        }

        return orderedList;
    }

    /**
     * Reinstalls the queued package paths, with type 0.
     */
    private void reinstallNewGames(ArrayList<String> newGames) {
        reinstallGames(newGames, 0);
    }

    /**
     * Runs on its own thread and is skipped while one is already running. It marks every path
     * through ChannelInfo.setPackageFlag, retries the reinstall in rounds, clears the marks,
     * broadcasts VersionManager.STATE_READY under "<package>" + DLIST_SUFFIX, sets "newInstalled",
     * and releases the reinstalling guard. With a null list only the preference is written.
     */
    private void reinstallGames(ArrayList<String> games, int type) {
        Log.d(LOG_TAG, "reinstallForNew loaded = " + ChannelInfo.isDebugFlag());

        if (reinstalling) {
            return;
        }
        reinstalling = true;

        new Thread() {
            @Override
            public void run() {
                boolean shouldDelay = true;

                if (games != null) {
                    for (String gamePath : games) {
                        ChannelInfo.setPackageFlag(gamePath, true);
                    }

                    // up to five attempts, 1.5 s apart
                    for (int i = 0; i < 5 && shouldDelay; i++) {
                        // Reinstalls are attempted only in rounds where ChannelInfo.isDebugFlag()
                        // returns true; other rounds just wait and check again.
                        if (ChannelInfo.isDebugFlag()) {
                            boolean hasErrors = false;
                            for (String gamePath : games) {
                                boolean result = UserUtils.getInstance().reinstall(gamePath);
                                ChannelInfo.setPackageFlag(gamePath, false);
                                if (!result) {
                                    hasErrors = true;
                                }
                            }
                            // shouldDelay stays true while any path fails, so the loop ends early
                            // only after a round in which every reinstall succeeded. If every
                            // round fails, the thread sleeps five times, 7.5 s in all.
                            shouldDelay = hasErrors;
                        } else {
                            shouldDelay = true;
                        }

                        if (shouldDelay) {
                            Log.d(LOG_TAG, "reinstallForNew " + shouldDelay);
                            try {
                                Thread.sleep(1500L);
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Clears every mark even if the rounds ended without a successful reinstall.
                    for (String gamePath : games) {
                        ChannelInfo.setPackageFlag(gamePath, false);
                    }

                    if (context != null) {
                        Intent intent = new Intent(context.getPackageName() + VersionManager.DLIST_SUFFIX);
                        intent.putExtra("type", VersionManager.STATE_READY);
                        context.sendBroadcast(intent);
                    }
                }

                // Written after the broadcast, and also when games is null, so "newInstalled"
                // always ends true once the thread finishes.
                SharedPreferences spf = context.getSharedPreferences("platform",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = spf.edit();
                editor.putBoolean("newInstalled", true);
                editor.commit();

                // Cleared last, so a new reinstall request can start only after this run has
                // finished its broadcast and preference write.
                reinstalling = false;
            }
        }.start();
    }
}
