package com.zenlalio.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.google.gson.Gson;
import com.torsarix.nui.yhsuper.bean.AbiConfigBean;
import com.torsarix.nui.yhsuper.bean.GlobalConfigBean;
import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.yljt.addgame.ApiUrls;
import com.zenlalio.yljt.addgame.AppPackageLists;
import com.zenlalio.yljt.addgame.Arm64Utils;
import com.zenlalio.yljt.addgame.SpManager;
import com.zenlalio.yljt.download.AbiManager;
import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.yljt.download.NetUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-list config store: app_list[uid].config files of glist entries under
 * game_res/3rd/config/ in the app's private directory, the jar copies under game_res/3rd/jar/,
 * icons under game_res/3rd/icon/ on external storage, and the server configs kept in SpManager.
 */
public class VersionManager {

	private static final String TAG = "VersionManager";

	/** Broadcast action suffix (after the package name) telling the lists changed. */
	public static final String DLIST_SUFFIX = ".action.dlist";
	/** Values of the DLIST broadcast's "type" extra. */
	public static final int STATE_RUNNING = 1;
	public static final int STATE_READY = 2;
	/** Adds still pending, passed on with notifyAppStatus. */
	public static int pendingCount = 0;

	/** Server paths, relative to ApiUrls.baseUrl. */
	public static final String GLOBAL_CONFIG_PATH = "v1/sys/globalConfig";
	public static final String ABI_CONFIG_PATH = "v1/sys/abiConfig";

	private static final String CONFIG_SUB_PATH = "game_res/3rd/config/";
	private static final String JAR_SUB_PATH = "game_res/3rd/jar/";
	private static final String ICON_SUB_PATH = "game_res/3rd/icon/";
	private static final String ROOT_TAG = "applist";
	// the type of an app cloned from its installed package
	private static final int TYPE_LOCAL = 5;
	// the type of an app kept as a jar copy (private space)
	private static final int TYPE_JAR = 1;

	private static VersionManager instance;
	private Context context;
	private String resFolderName = "";

	private VersionManager() {
	}

	public static synchronized VersionManager getInstance() {
		if (instance == null) {
			instance = new VersionManager();
		}
		return instance;
	}

	public static VersionManager getInstance(Context context) {
		VersionManager vm = getInstance();
		vm.init(context);
		return vm;
	}

	public void init(Context context) {
		if (context == null) {
			return;
		}
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.resFolderName = context.getPackageName();
	}

	// ---------------------------------------------------------------- paths

	/** The resource folder name; empty until init. */
	public String getResFolderName() {
		return resFolderName;
	}

	/** The app's private directory, ending in "/". */
	public String getPrivateResDir() {
		return context.getFilesDir().getParent() + "/";
	}

	/** External storage "/.<folder>/" when mounted, otherwise the private directory. */
	public String getDefaultResDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString() + "/." + resFolderName + "/";
		}
		return getPrivateResDir();
	}

	public String getJarPath(String pkg) {
		return getPrivateResDir() + JAR_SUB_PATH + pkg + ".jar";
	}

	public String getIconPath(GameInfo info) {
		return getDefaultResDir() + ICON_SUB_PATH + info.gameLib + ".png";
	}

	/** The list of uid 0 is app_list.config, the list of uid n > 0 is app_list<n>.config. */
	public String getAppListPath(int uid) {
		return getPrivateResDir() + CONFIG_SUB_PATH + (uid > 0 ? "app_list" + uid + ".config" : "app_list.config");
	}

	public String getAppListConfigPath() {
		return getAppListPath(0);
	}

	public String getUpgradeListPath() {
		return getPrivateResDir() + CONFIG_SUB_PATH + "upgrade_list.config";
	}

	private String getCacheListPath() {
		return getPrivateResDir() + CONFIG_SUB_PATH + "cache_list.config";
	}

	// ---------------------------------------------------------------- lists

	/** The games of uid 0; with loadIcons each gets its icon drawable from its icon file. */
	public List<GameInfo> getGameList(boolean loadIcons) {
		List<GameInfo> list = new ArrayList<GameInfo>();
		for (Map<String, String> e : readEntries(getAppListConfigPath())) {
			GameInfo gi = toGameInfo(e);
			if (loadIcons && gi.icon != null && new File(gi.icon).exists()) {
				gi.iconDrawable = Drawable.createFromPath(gi.icon);
			}
			list.add(gi);
		}
		return list;
	}

	/** The games of every user's list. */
	public List<GameInfo> getAllGames() {
		List<GameInfo> list = new ArrayList<GameInfo>();
		for (String path : listFiles()) {
			for (Map<String, String> e : readEntries(path)) {
				list.add(toGameInfo(e));
			}
		}
		return list;
	}

	public int queryAppList() {
		return readEntries(getAppListConfigPath()).size();
	}

	public GameInfo getGameInfo(String pkg) {
		for (Map<String, String> e : readEntries(getAppListConfigPath())) {
			if (pkg.equals(e.get("glib"))) {
				return toGameInfo(e);
			}
		}
		return null;
	}

	/** The entry of pkg whose apk file exists, or null. */
	public GameInfo getInstalledAppInfo(String pkg) {
		GameInfo gi = getGameInfo(pkg);
		if (gi == null || gi.savePath == null || !new File(gi.savePath).exists()) {
			return null;
		}
		return gi;
	}

	public List<GameDetail> readAppList() {
		List<GameDetail> list = new ArrayList<GameDetail>();
		for (Map<String, String> e : readEntries(getAppListConfigPath())) {
			list.add(toGameDetail(e));
		}
		return list;
	}

	/** The entries of the asset config/config.xml; empty if there is none. */
	public List<GameDetail> readAssetConfig() {
		List<GameDetail> list = new ArrayList<GameDetail>();
		try {
			InputStream in = context.getAssets().open("config/config.xml");
			String content = new String(readAll(in), "UTF-8");
			for (Map<String, String> e : parseEntries(content)) {
				list.add(toGameDetail(e));
			}
		} catch (Exception e) {
			Log.d(TAG, "readAssetConfig " + e);
		}
		return list;
	}

	public GameDetail findConfigByGameId(String gameId) {
		for (GameDetail d : readAppList()) {
			if (d.gameId != null && d.gameId.equals(gameId)) {
				return d;
			}
		}
		return null;
	}

	/** The first glist or ginfo entry of a config file. */
	public GameInfo parseLocalConfig(String path) {
		List<Map<String, String>> entries = readEntries(path);
		return entries.isEmpty() ? null : toGameInfo(entries.get(0));
	}

	/** The AppInfo of a shortcut: the entry of lib in uid's list, preferring the one with gameId. */
	public AppInfo loadGameEntry(String gameId, String lib, int uid) {
		Map<String, String> found = null;
		for (Map<String, String> e : readEntries(getAppListPath(uid))) {
			if (lib != null && lib.equals(e.get("glib"))) {
				if (TextUtils.isEmpty(gameId) || gameId.equals(e.get("gid"))) {
					found = e;
					break;
				}
				if (found == null) {
					found = e;
				}
			}
		}
		if (found == null) {
			return null;
		}
		String ppath = found.get("ppath");
		Bitmap icon = ppath != null && new File(ppath).exists() ? BitmapFactory.decodeFile(ppath) : null;
		String gid = found.get("gid");
		String gsid = found.get("gsid") != null ? found.get("gsid") : gid;
		AppInfo info = new AppInfo(context, found.get("glib"), found.get("gname"), icon, ppath, found.get("savepath"),
				found.get("flag"), found.get("gtype"), gid, toLong(gsid), found.get("adt"), found.get("adp"),
				found.get("getime"), found.get("promsg"), found.get("proic"));
		info.setUid(uid);
		info.setCid(toInt(found.get("gcid"), 0));
		info.setDownloadStatus(toInt(found.get("dstatus"), 1));
		info.setPlayTime(toInt(found.get("gtime"), 0));
		info.setImportFromSdCard("1".equals(found.get("sdimport")));
		return info;
	}

	public boolean containsGame(String pkg, int gameType, int cid) {
		return containsGameForUid(pkg, gameType, cid, 0);
	}

	/** Whether uid's list has pkg; a negative gameType or cid matches any. */
	public boolean containsGameForUid(String pkg, int gameType, int cid, int uid) {
		for (Map<String, String> e : readEntries(getAppListPath(uid))) {
			if (pkg.equals(e.get("glib"))
					&& (gameType < 0 || gameType == toInt(e.get("gtype"), -1))
					&& (cid < 0 || cid == toInt(e.get("gcid"), -1))) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- edits

	/**
	 * Adds an installed package to uid's list, unless it is there. A local entry runs from the
	 * installed apk, otherwise from its jar copy; fromSdCard takes the inner apk kept on the SD
	 * card when there is one.
	 */
	public synchronized void addLocalPkg(String pkg, boolean local, int uid, boolean fromSdCard) {
		String path = getAppListPath(uid);
		List<Map<String, String>> entries = readEntries(path);
		for (Map<String, String> e : entries) {
			if (pkg.equals(e.get("glib"))) {
				return;
			}
		}
		PackageManager pm = context.getPackageManager();
		String label = pkg;
		String version = "";
		try {
			PackageInfo pi = pm.getPackageInfo(pkg, 0);
			version = String.valueOf(pi.versionCode);
			if (pi.applicationInfo != null) {
				label = String.valueOf(pi.applicationInfo.loadLabel(pm));
			}
		} catch (Exception e) {
			Log.d(TAG, "addLocalPkg " + e);
		}
		String savePath = local ? ChannelInfo.getInstalledApkPath(context, pkg) : getJarPath(pkg);
		if (fromSdCard) {
			String inner = Arm64Utils.getInnerApkPath(context, pkg);
			if (inner != null && new File(inner).exists()) {
				savePath = inner;
			}
		}
		GameInfo gi = new GameInfo("" + (label + pkg).hashCode(), version, "0", label, pkg,
				local ? TYPE_LOCAL : TYPE_JAR, 1, 0, 1);
		gi.savePath = savePath;
		gi.icon = getIconPath(gi);
		gi.flag = 0x10;
		Map<String, String> entry = toEntry(gi);
		entry.put("sdimport", fromSdCard ? "1" : "0");
		entries.add(entry);
		writeEntries(path, entries);
	}

	/** Adds, or replaces by package, an entry of uid 0's list. */
	public synchronized void saveGameInfo(GameInfo info) {
		String path = getAppListConfigPath();
		List<Map<String, String>> entries = readEntries(path);
		for (Iterator<Map<String, String>> it = entries.iterator(); it.hasNext(); ) {
			if (info.gameLib.equals(it.next().get("glib"))) {
				it.remove();
			}
		}
		entries.add(toEntry(info));
		writeEntries(path, entries);
	}

	/** Brings uid 0's list in step with a package added elsewhere (as a local app). */
	public void preparePackage(String pkg) {
		if (ChannelInfo.getInstalledApkPath(context, pkg) != null) {
			addLocalPkg(pkg, true, 0, false);
		}
	}

	public void removePackage(String pkg) {
		removeFromAppListFile2(pkg, 0);
	}

	/** Removes the entry gameId of pkg from uid's list, and its cfg file. */
	public synchronized void removeApp(String gameId, String pkg, int uid) {
		String path = getAppListPath(uid);
		List<Map<String, String>> entries = readEntries(path);
		boolean changed = false;
		for (Iterator<Map<String, String>> it = entries.iterator(); it.hasNext(); ) {
			Map<String, String> e = it.next();
			if (pkg.equals(e.get("glib")) && (gameId == null || gameId.equals(e.get("gid")))) {
				it.remove();
				changed = true;
			}
		}
		if (changed) {
			writeEntries(path, entries);
		}
		new File(getPrivateResDir() + CONFIG_SUB_PATH + pkg + ".cfg").delete();
	}

	/** Removes every entry of pkg from uid's list. */
	public void removeFromAppListFile2(String pkg, int uid) {
		removeApp(null, pkg, uid);
	}

	public void updateAppDetail(String gameId, String pkg, Map<String, String> values) {
		updateAppDetailInFile(gameId, pkg, values, getAppListConfigPath());
	}

	/** Sets the given attributes on the entries of pkg (and gameId, unless empty) in a list file. */
	public synchronized void updateAppDetailInFile(String gameId, String pkg, Map<String, String> values, String path) {
		List<Map<String, String>> entries = readEntries(path);
		boolean changed = false;
		for (Map<String, String> e : entries) {
			if (pkg.equals(e.get("glib")) && (TextUtils.isEmpty(gameId) || gameId.equals(e.get("gid")))) {
				e.putAll(values);
				changed = true;
			}
		}
		if (changed) {
			writeEntries(path, entries);
		}
	}

	/** Sets the status and apk path of the entry gameId in every user's list. */
	public synchronized void updateAppListStatus(String gameId, int status, String savePath) {
		for (String path : listFiles()) {
			List<Map<String, String>> entries = readEntries(path);
			boolean changed = false;
			for (Map<String, String> e : entries) {
				if (gameId != null && gameId.equals(e.get("gid"))) {
					e.put("dstatus", String.valueOf(status));
					if (savePath != null) {
						e.put("savepath", savePath);
					}
					changed = true;
				}
			}
			if (changed) {
				writeEntries(path, entries);
			}
		}
	}

	/** Appends glist elements to the installed-apps cache list. */
	public synchronized void addCacheApp(String glistXml) {
		String path = getCacheListPath();
		String content = readFile(path);
		int end = content == null ? -1 : content.lastIndexOf("</" + ROOT_TAG + ">");
		if (end < 0) {
			content = "<" + ROOT_TAG + ">" + (content == null ? "" : content) + glistXml + "</" + ROOT_TAG + ">";
		} else {
			content = content.substring(0, end) + glistXml + content.substring(end);
		}
		sendContent(path, content);
	}

	/** Writes a config file. */
	public void sendContent(String path, String content) {
		try {
			File f = new File(path);
			f.getParentFile().mkdirs();
			Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			w.write(content);
			w.close();
		} catch (Exception e) {
			Log.d(TAG, "sendContent " + path + " " + e);
		}
	}

	/** Writes the ginfo cfg file of one download. */
	public void writeGameConfig(String cfgPath, GameDetail d) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ginfo");
		attr(sb, "id", d.gameId);
		attr(sb, "version", d.version);
		attr(sb, "name", d.gameName);
		attr(sb, "abbr", d.gameLib);
		attr(sb, "savepath", d.savePath);
		attr(sb, "url", d.url);
		attr(sb, "gametype", String.valueOf(d.gameType));
		attr(sb, "patch", d.patch ? "1" : "0");
		attr(sb, "omd5", d.omd5);
		attr(sb, "dmd5", d.dmd5);
		attr(sb, "flag", String.valueOf(d.flag));
		attr(sb, "icon", d.icon);
		sb.append("/>");
		sendContent(cfgPath, sb.toString());
	}

	/** Tells the lists that pkg's entry changed (for instance its app is gone). */
	public void notifyContent(String pkg) {
		Intent intent = new Intent(context.getPackageName() + DLIST_SUFFIX);
		intent.putExtra("type", STATE_READY);
		intent.putExtra("pkg", pkg);
		context.sendBroadcast(intent);
	}

	/** Tells the lists that pkg was added, with the number of adds still pending. */
	public void notifyAppStatus(String pkg, int pending) {
		Intent intent = new Intent(context.getPackageName() + DLIST_SUFFIX);
		intent.putExtra("type", STATE_READY);
		intent.putExtra("pkg", pkg);
		intent.putExtra("pending", pending);
		context.sendBroadcast(intent);
	}

	/** Whether the installed apk can't be used as it is and must be copied first. */
	public boolean isSkipped(Context context, String pkg) {
		String path = ChannelInfo.getInstalledApkPath(context, pkg);
		return path == null || !new File(path).canRead();
	}

	public void saveMainVersion(String versionCode) {
		prefs().edit().putString("mainVersion", versionCode).commit();
	}

	public void writeVersionInfo(String domain) {
		prefs().edit().putString("domain", domain).commit();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("version_info", Context.MODE_PRIVATE);
	}

	/** Packages that need the engine's special preparation (Google Play). */
	public static boolean isSpecialPackage(String pkg) {
		return Arrays.asList(AppPackageLists.PLAY_STORE_PACKAGES).contains(pkg);
	}

	// ---------------------------------------------------------------- server configs

	/** Fetches the global config (64-bit packages, settings) into SpManager; true on success. */
	public static boolean pullConfigFromServer(Context context, Arm64Utils.DialogListener listener) {
		String json = NetUtils.httpGet(ApiUrls.baseUrl + GLOBAL_CONFIG_PATH, 10000, 10000);
		if (json == null) {
			return false;
		}
		try {
			GlobalConfigBean bean = new Gson().fromJson(json, GlobalConfigBean.class);
			if (bean == null || bean.getData() == null) {
				return false;
			}
		} catch (Exception e) {
			Log.d(TAG, "pullConfigFromServer " + e);
			return false;
		}
		SpManager.putString4(context, SpManager.GLOBAL_CONFIG_FROM_SERVER, SpManager.CONFIG_VALUE_ALL, json, true);
		return true;
	}

	/** Fetches the 32/64-bit companion config for pkg into abi_config/abi_config; true on success. */
	public static boolean pullAbiConfigFromServer(Context context, String pkg) {
		String json;
		try {
			json = NetUtils.httpGet(ApiUrls.baseUrl + ABI_CONFIG_PATH + "?pkg=" + URLEncoder.encode(pkg, "UTF-8"), 10000, 10000);
		} catch (Exception e) {
			return false;
		}
		if (json == null) {
			return false;
		}
		AbiConfigBean bean;
		try {
			bean = new Gson().fromJson(json, AbiConfigBean.class);
		} catch (Exception e) {
			Log.d(TAG, "pullAbiConfigFromServer " + e);
			return false;
		}
		if (bean == null || bean.getData() == null) {
			return false;
		}
		SpManager.putString4(context, "abi_config", "abi_config", json, true);
		AbiManager.setAbiConfig(bean);
		return true;
	}

	// ---------------------------------------------------------------- entries

	private List<String> listFiles() {
		List<String> paths = new ArrayList<String>();
		File[] files = new File(getPrivateResDir() + CONFIG_SUB_PATH).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().matches("app_list[0-9]*\\.config")) {
					paths.add(f.getPath());
				}
			}
		}
		return paths;
	}

	private static List<Map<String, String>> readEntries(String path) {
		String content = readFile(path);
		if (content == null) {
			return new ArrayList<Map<String, String>>();
		}
		return parseEntries(content);
	}

	/** The attributes of each glist or ginfo element; a broken file gives what was read. */
	private static List<Map<String, String>> parseEntries(String content) {
		List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new java.io.StringReader(content));
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev == XmlPullParser.START_TAG
						&& ("glist".equalsIgnoreCase(parser.getName()) || "ginfo".equalsIgnoreCase(parser.getName()))) {
					Map<String, String> e = new LinkedHashMap<String, String>();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						e.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					entries.add(e);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "parseEntries " + e);
		}
		return entries;
	}

	private static boolean writeEntries(String path, List<Map<String, String>> entries) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + ROOT_TAG + ">\n");
		for (Map<String, String> e : entries) {
			sb.append("<glist");
			for (Map.Entry<String, String> a : e.entrySet()) {
				attr(sb, a.getKey(), a.getValue());
			}
			sb.append("/>\n");
		}
		sb.append("</" + ROOT_TAG + ">\n");
		try {
			File f = new File(path);
			f.getParentFile().mkdirs();
			Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			w.write(sb.toString());
			w.close();
			return true;
		} catch (Exception ex) {
			Log.d(TAG, "writeEntries " + path + " " + ex);
			return false;
		}
	}

	private static void attr(StringBuilder sb, String name, String value) {
		if (value == null) {
			return;
		}
		sb.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;")).append('"');
	}

	private static Map<String, String> toEntry(GameInfo gi) {
		Map<String, String> e = new LinkedHashMap<String, String>();
		e.put("gid", gi.gameId);
		e.put("gver", gi.version);
		e.put("gname", gi.gameName);
		e.put("glib", gi.gameLib);
		e.put("savepath", gi.savePath);
		e.put("gpath", "");
		e.put("gtype", String.valueOf(gi.gameType));
		e.put("patch", gi.patch ? "1" : "0");
		e.put("gsize", String.valueOf(gi.size));
		e.put("omd5", gi.omd5);
		e.put("nmd5", gi.nmd5);
		e.put("dmd5", gi.dmd5);
		e.put("dstatus", String.valueOf(gi.downloadStatus));
		e.put("flag", String.valueOf(gi.flag));
		e.put("gtime", "0");
		e.put("gsid", String.valueOf(gi.sid != 0 ? gi.sid : toLong(gi.gameId)));
		e.put("gfup", "1".equals(gi.forceUpdate) ? "1" : "0");
		e.put("adt", gi.adt);
		e.put("ppath", gi.icon);
		e.put("gcid", String.valueOf(gi.cid));
		e.put("gnet", String.valueOf(gi.nettype));
		e.put("level", gi.level);
		e.put("autodl", gi.autodl ? "1" : "0");
		e.put("dtype", String.valueOf(gi.downloadType));
		e.put("ntitle", gi.notifyTitle);
		e.put("nmsg", gi.notifyMsg);
		return e;
	}

	private static GameInfo toGameInfo(Map<String, String> e) {
		String id = e.get("gid") != null ? e.get("gid") : e.get("id");
		String lib = e.get("glib") != null ? e.get("glib") : e.get("abbr");
		String name = e.get("gname") != null ? e.get("gname") : e.get("name");
		String version = e.get("gver") != null ? e.get("gver") : e.get("version");
		String type = e.get("gtype") != null ? e.get("gtype") : e.get("gametype");
		GameInfo gi = new GameInfo(id, version, e.get("gfup") != null ? e.get("gfup") : "0", name, lib,
				toInt(type, 0), toInt(e.get("dstatus"), 1), toInt(e.get("gcid"), 0), toInt(e.get("gnet"), 1));
		gi.savePath = e.get("savepath");
		gi.icon = e.get("ppath") != null ? e.get("ppath") : e.get("icon");
		gi.flag = toInt(e.get("flag"), 0);
		gi.adt = e.get("adt");
		gi.size = toLong(e.get("gsize"));
		gi.sid = toLong(e.get("gsid"));
		gi.patch = "1".equals(e.get("patch"));
		gi.omd5 = e.get("omd5");
		gi.nmd5 = e.get("nmd5");
		gi.dmd5 = e.get("dmd5");
		gi.level = e.get("level");
		gi.autodl = "1".equals(e.get("autodl"));
		gi.downloadType = toInt(e.get("dtype"), 0);
		gi.notifyTitle = e.get("ntitle");
		gi.notifyMsg = e.get("nmsg");
		return gi;
	}

	private static GameDetail toGameDetail(Map<String, String> e) {
		GameInfo gi = toGameInfo(e);
		GameDetail d = new GameDetail();
		d.gameId = gi.gameId;
		d.gameName = gi.gameName;
		d.gameLib = gi.gameLib;
		d.version = gi.version;
		d.level = gi.level;
		d.forceUpdate = gi.forceUpdate;
		d.url = e.get("gpath");
		d.gameType = gi.gameType;
		d.savePath = gi.savePath;
		d.patch = gi.patch;
		d.size = gi.size;
		d.omd5 = gi.omd5;
		d.nmd5 = gi.nmd5;
		d.dmd5 = gi.dmd5;
		d.flag = gi.flag;
		d.notifyTitle = gi.notifyTitle;
		d.notifyMsg = gi.notifyMsg;
		d.icon = gi.icon;
		return d;
	}

	private static String readFile(String path) {
		File f = new File(path);
		if (!f.exists()) {
			return null;
		}
		try {
			return new String(readAll(new FileInputStream(f)), "UTF-8");
		} catch (Exception e) {
			Log.d(TAG, "readFile " + path + " " + e);
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
