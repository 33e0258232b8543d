/*
 * Turns a cache file of glist XML elements into a deduplicated list of CachedAppInfo entries, and
 * can rewrite that file in sorted order. saveSortCachedApp drives the main path:
 * getSortedCacheApps(Context, String) calls parseAppDetails, pulls any DEFAULT_PKG_LIST matches to
 * the front and sorts the rest with SortModelComparator. The result is then serialized through
 * CachedAppInfo.CacheToSb into a temporary file that is renamed over the cache. Separately, a
 * static package filter map is shared by all callers and reference-counted: each fillMFilterMap
 * must be paired with one clearFilterMap, and filteredApp reads the map in between.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a cache file of glist XML elements into CachedAppInfo entries, orders them with pinned
 * packages first, and writes the sorted list back. It also holds a package filter map shared by
 * all callers.
 */
public class AppCacheSorter {
	public static String TAG = "AddGameData";
	private static final boolean DEBUG = false;

	public static final String[] DEFAULT_PKG_LIST2 = { 
		"com.facebook.katana",
		"com.whatsapp",
		"com.twitter.android",
		"com.supercell.clashofclans",
		"com.supercell.clashroyale",
		"com.hcg.cok.gp",
		"com.facebook.orca",
		"com.facebook.lite",
		"com.snapchat.android",
		"com.instagram.android",
		"com.skype.rover",
		"com.skype.raider",
		"co.vine.android",
		"jp.gree.android.app",
		"com.tumblr",
		"com.viber.voip",
		"jp.naver.line.android",
		"org.telegram.messenger",
		"com.kakao.talk",
		"com.facebook.groups",
		"com.tencent.mm",
		"com.tencent.mobileqq",
		"com.tencent.qqlite",
		"com.immomo.momo",
		"com.sina.weibo",
		"com.alibaba.android.babylon",
		"com.duowan.mobile"
	};

	/*
	 * 排序时置顶显示的包名列表
	 */
	public static final String[] DEFAULT_PKG_LIST = { 
	};

	/**
	 * Number of fillMFilterMap calls not yet matched by clearFilterMap; the map is emptied only
	 * when this count is zero, so nested users share one filled map.
	 */
	private static int useFilterMapCount = 0;
	/**
	 * Maps a package name to TRUE for every package found by the fill queries; filteredApp only
	 * tests whether a key is present.
	 */
	private static Map<String, Boolean> mFilterMap = new HashMap<String, Boolean>();

	/**
	 * 填充过滤表。调用filteredApp()前需填充，用完后调用clearFilterMap()
	 */
	public static void fillMFilterMap(Context context) {
		// Clears only when no fill is outstanding. For example, fill, fill, clear leaves the count
		// at 1 with the map intact, and a later fill at count 0 starts from an empty map.
		if (useFilterMapCount == 0) {
			mFilterMap.clear();
		}
		useFilterMapCount++;

		Intent msgIntent;
		List<ResolveInfo> msgRIs = null;
		// Any exception from the package manager stops filling silently and keeps the entries
		// added so far; the count was already incremented, so clearFilterMap must still be called.
		try {
			PackageManager mPackageManager = context.getPackageManager();
			// 要过滤的：1.SENDTO 应用列表 2.短信应用列表 3.无线设置应用列表 4.拨号应用列表
			// 1.SENDTO 应用列表
			msgIntent = new Intent(Intent.ACTION_SENDTO);
			msgRIs = mPackageManager.queryIntentActivities(msgIntent, 0);
			// 2.短信应用列表集合
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			msgRIs = mPackageManager.queryIntentActivities(intent, 0);

			// For this step only the MMS/SMS view query from the line above is used; if it yields
			// no activities, SENDTO handlers are queried again and used instead.
			if (msgRIs == null || msgRIs.size() == 0) {
				msgRIs = mPackageManager.queryIntentActivities(new Intent(Intent.ACTION_SENDTO), 0);
			}
			for (int i = 0; i < msgRIs.size(); i++) {
				ResolveInfo ri = msgRIs.get(i);
				// A package already present is skipped, so an app handling several of these
				// intents is stored once.
				if (!mFilterMap.containsKey(ri.activityInfo.packageName)) {
					mFilterMap.put(ri.activityInfo.packageName, Boolean.TRUE);
				}
			}

			// 3.无线设置应用列表集合
			List<ResolveInfo> wlRi = mPackageManager.queryIntentActivities(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
			for (int i = 0; i < wlRi.size(); i++) {
				ResolveInfo ri = wlRi.get(i);
				if (!mFilterMap.containsKey(ri.activityInfo.packageName)) {
					mFilterMap.put(ri.activityInfo.packageName, Boolean.TRUE);
				}
			}

			// 4.电话应用列表集合
			List<ResolveInfo> diRi = mPackageManager.queryIntentActivities(new Intent(Intent.ACTION_DIAL), 0);
			for (int i = 0; i < diRi.size(); i++) {
				ResolveInfo ri = diRi.get(i);
				if (!mFilterMap.containsKey(ri.activityInfo.packageName)) {
					mFilterMap.put(ri.activityInfo.packageName, Boolean.TRUE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true (filtered) for a null or empty name, for any package in the map, and for names
	 * ending in .stk, .stk1 or .stk2. For example, "a.b.stk1" is filtered even with an empty map,
	 * so results beyond the suffix rule depend on fillMFilterMap having run.
	 */
	public static boolean filteredApp(String pkgName) {
		if (pkgName == null || pkgName.length() == 0) {
			return true;
		} else {
			Log.d(TAG, "filteredApp: mFilterMap.get(pkgName) != null=" + (mFilterMap.get(pkgName) != null));
			return (mFilterMap.get(pkgName) != null || pkgName.endsWith(".stk") || pkgName.endsWith(".stk1") || pkgName
					.endsWith(".stk2"));
		}
	}

	public static void clearFilterMap() {
		useFilterMapCount--;
		// The count is clamped at zero so that an extra clear cannot leave it negative, which
		// would make the next fill skip its reset.
		useFilterMapCount = useFilterMapCount < 0 ? 0 : useFilterMapCount;
		if (useFilterMapCount == 0) {
			mFilterMap.clear();
		}
	}

	/**
	 * Keeps only packages whose glib has a launch intent and keeps the first entry per glib.
	 * Returns an empty list if the file is missing or blank; on a parse error it returns the
	 * entries collected before the error.
	 */
	public static ArrayList<CachedAppInfo> parseAppDetails(Context context, String filePath) {
		long before = System.currentTimeMillis();
		File file = new File(filePath);
		ArrayList<CachedAppInfo> list = new ArrayList<CachedAppInfo>();
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		String xml = "";
		if (file.exists()) {
			try {
				InputStreamReader read = new InputStreamReader(new FileInputStream(file), "UTF-8");
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					// Lines are joined with no separator, so line breaks inside the file are
					// dropped before parsing.
					xml += lineTxt;
				}
				read.close();
			} catch (Exception e) {
				// A read failure is only logged; parsing then goes ahead on whatever text was read
				// before it.
				Log.d(TAG, "e=" + e);
			}
		} else {
			return list;
		}

		PackageManager pm = context.getPackageManager();
		if (xml != null) {
			ByteArrayInputStream stream;
			try {
				if (xml.trim().equals("")) {
					return list;
				}
				// getBytes uses the platform default charset while the parser is told UTF-8; the
				// two agree on Android, where the default is UTF-8.
				stream = new ByteArrayInputStream(xml.getBytes());
			} catch (Exception e2) {
				Log.d(TAG, "parseAppDetails e" + e2);
				e2.printStackTrace();
				return list;
			}
			XmlPullParser parser = Xml.newPullParser();
			try {

				parser.setInput(stream, "UTF-8");
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
					if (eventType == XmlPullParser.START_DOCUMENT) {

					} else if (eventType == XmlPullParser.START_TAG) {

						if (parser.getName().equalsIgnoreCase("glist")) {// 找到glist的begin
							String gver = parser.getAttributeValue(null, "gver");
							String gvname = parser.getAttributeValue(null, "gvname");
							String gname = parser.getAttributeValue(null, "gname");
							String glib = parser.getAttributeValue(null, "glib");
							String savepath = parser.getAttributeValue(null, "savepath");
							String ppath = parser.getAttributeValue(null, "ppath");
							String flag = parser.getAttributeValue(null, "flag");
							long t = System.currentTimeMillis();
							try {
								// Packages with no launcher activity, including ones not
								// installed, are skipped. continue still advances the parser
								// because next() runs in the for-loop update.
								Intent inta = pm.getLaunchIntentForPackage(glib);
								if (inta == null) {
									continue;
								} // 也不解析未安装的应用
							} catch (Exception e1) {
								e1.printStackTrace();
								continue;
							}
							int v1 = 0;
							int iFlag = 0;
							// If gver fails to parse, both version and flag become 0 and flag is
							// never read; a bad flag alone only zeroes the flag. For example, gver
							// "12" with flag "x" gives 12 and 0, while an empty gver gives 0 and
							// 0.
							try {
								v1 = Integer.parseInt(gver);
								try {
									iFlag = Integer.parseInt(flag);
								} catch (Exception e) {
									iFlag = 0;
								}
							} catch (Exception e) {
								v1 = 0;
								iFlag = 0;
							}
							// Deduplicates by glib, so a package listed twice keeps its first
							// entry.
							if (!map.containsKey(glib)) {
								list.add(new CachedAppInfo(glib, gname, v1, gvname, ppath, iFlag));
								map.put(glib, true);
							}
						}
					}
				}
				stream.close();
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
				return list;
			} catch (Exception e1) {
				e1.printStackTrace();
				return list;
			}
		} else {
			return list;
		}
		return list;
	}

	/**
	 * 解析缓存文件，不过滤未安装的应用
	 */
	public static ArrayList<CachedAppInfo> parseAppDetailsNoFilter(Context context, String filePath) {
		// Uses the same reading, parsing and deduplication as parseAppDetails but skips the
		// launch-intent check, so entries for packages that are not installed are kept.
		long before = System.currentTimeMillis();
		File file = new File(filePath);
		ArrayList<CachedAppInfo> list = new ArrayList<CachedAppInfo>();
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		String xml = "";
		if (file.exists()) {
			try {
				InputStreamReader read = new InputStreamReader(new FileInputStream(file), "UTF-8");
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					xml += lineTxt;
				}
				read.close();
			} catch (Exception e) {
				Log.d(TAG, "e=" + e);
			}
		} else {
			return list;
		}
		PackageManager pm = context.getPackageManager();
		if (xml != null) {
			ByteArrayInputStream stream;
			try {
				if (xml.trim().equals("")) {
					return list;
				}
				stream = new ByteArrayInputStream(xml.getBytes());
			} catch (Exception e2) {
				Log.d(TAG, "parseAppDetails e" + e2);
				e2.printStackTrace();
				return list;
			}
			XmlPullParser parser = Xml.newPullParser();
			try {

				parser.setInput(stream, "UTF-8");
				int eventType = parser.getEventType();
				// next() is called at the end of each pass, so no branch in this loop may continue
				// without advancing the parser.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {

					} else if (eventType == XmlPullParser.START_TAG) {

						if (parser.getName().equalsIgnoreCase("glist")) {// 找到glist的begin
							String gver = parser.getAttributeValue(null, "gver");
							String gvname = parser.getAttributeValue(null, "gvname");
							String gname = parser.getAttributeValue(null, "gname");
							String glib = parser.getAttributeValue(null, "glib");
							String savepath = parser.getAttributeValue(null, "savepath");
							String ppath = parser.getAttributeValue(null, "ppath");
							String flag = parser.getAttributeValue(null, "flag");
							int v1 = 0;
							int iFlag = 0;
							try {
								v1 = Integer.parseInt(gver);
								try {
									iFlag = Integer.parseInt(flag);
								} catch (Exception e) {
									iFlag = 0;
								}
							} catch (Exception e) {
								v1 = 0;
								iFlag = 0;
							}
							// Keeps at most one entry per glib value, including a single entry for
							// a missing glib attribute, which becomes a null key.
							if (!map.containsKey(glib)) {
								list.add(new CachedAppInfo(glib, gname, v1, gvname, ppath, iFlag));
								map.put(glib, true);
							}
						}
					}
					eventType = parser.next();
				}
				stream.close();
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
				return list;
			} catch (Exception e1) {
				e1.printStackTrace();
				return list;
			}
		} else {
			return list;
		}
		return list;
	}

	/**
	 * 置顶显示，比较排序
	 */
	public static ArrayList<CachedAppInfo> getSortedCacheApps(Context context, ArrayList<CachedAppInfo> cacheAppList) {
		// Mutates and returns the passed list. For each DEFAULT_PKG_LIST name in order, the first
		// entry whose gameLib matches is pulled out; the rest is sorted by SortModelComparator and
		// the pulled entries are put back at the front. For example, pins [b, a] over entries a,
		// c, b give b, a, c. With DEFAULT_PKG_LIST empty, the result is purely comparator order.
		ArrayList<CachedAppInfo> fistModelList = new ArrayList<CachedAppInfo>();
		int pkgListLen = DEFAULT_PKG_LIST.length;
		for (int i = 0; i < pkgListLen; i++) {
			String tempPkgName = DEFAULT_PKG_LIST[i];
			for (int j = 0; j < cacheAppList.size(); j++) {
				if (tempPkgName.equals(((CachedAppInfo) cacheAppList.get(j)).gameLib)) {
					fistModelList.add((CachedAppInfo) cacheAppList.get(j));
					break;
				}
			}
		}

		// removeAll drops every list element that equals a pulled entry, as decided by
		// CachedAppInfo.equals.
		cacheAppList.removeAll(fistModelList);
		Collections.sort(cacheAppList, new SortModelComparator());
		// Inserting at index 0 keeps the pinned entries ahead of everything the comparator
		// ordered, in DEFAULT_PKG_LIST order.
		cacheAppList.addAll(0, fistModelList);
		int cacheAppLen = cacheAppList.size();
		for (int i = 0; i < cacheAppLen; i++) {
		}
		return cacheAppList;

	}

	/**
	 * Parses the file with the launch-intent filter and applies the same pin-then-sort order as
	 * the list overload; a missing or unreadable file gives an empty list.
	 */
	public static ArrayList<CachedAppInfo> getSortedCacheApps(Context context, String gameCachePath) {
		ArrayList<CachedAppInfo> cacheAppList = parseAppDetails(context, gameCachePath);

		ArrayList<CachedAppInfo> fistModelList = new ArrayList<CachedAppInfo>();
		int pkgListLen = DEFAULT_PKG_LIST.length;
		for (int i = 0; i < pkgListLen; i++) {
			String tempPkgName = DEFAULT_PKG_LIST[i];
			for (int j = 0; j < cacheAppList.size(); j++) {
				if (tempPkgName.equals(cacheAppList.get(j).gameLib)) {
					fistModelList.add(cacheAppList.get(j));
					break;
				}
			}
		}

		cacheAppList.removeAll(fistModelList);
		Collections.sort(cacheAppList, new SortModelComparator());
		cacheAppList.addAll(0, fistModelList);
		int cacheAppLen = cacheAppList.size();
		for (int i = 0; i < cacheAppLen; i++) {
		}

		return cacheAppList;

	}

	/**
	 * 保存排序好的游戏列表
	 */
	public static void saveSortCachedApp(Context context, String gameCachePath) {
		// Each entry is checked again for a launch intent, so an app removed between parsing and
		// this loop is left out of the saved file.
		ArrayList<CachedAppInfo> appList = getSortedCacheApps(context, gameCachePath);
		StringBuffer gamelistCacheConfig = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");
		PackageManager pm = context.getPackageManager();
		for (int i = 0; i < appList.size(); i++) {
			CachedAppInfo modle = appList.get(i);
			try {
				Intent inta = pm.getLaunchIntentForPackage(modle.gameLib);
				if (inta == null) {
					continue;
				} // 也不保存未安装的应用
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			gamelistCacheConfig.append(CachedAppInfo.CacheToSb(modle));

		}
		gamelistCacheConfig.append("</listpack>");
		// The list is written to path + ".tmp" first and renamed over the cache file only after
		// the writer is closed, so the cache is replaced by a fully written copy; the renameTo
		// result is not checked.
		File file = new File(gameCachePath + ".tmp");
		try {
			// If the temp file is absent, its parent directories are created; if an old temp file
			// exists, it is deleted before a new empty one is created.
			if (!file.exists()) {
				file.getParentFile().mkdirs();// 如果文件不存在，则创建父目录
			} else {
				file.delete();// 如果已经存在，先删除
			}
			file.createNewFile();
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			BufferedWriter bw = new BufferedWriter(writer);
			bw.write(gamelistCacheConfig.toString());
			bw.close();

			File tmp2Config = new File(gameCachePath + ".tmp");
			File gameCacheFile = new File(gameCachePath);
			tmp2Config.renameTo(gameCacheFile);

			writer.close();

		} catch (Exception e) {
			// On any failure the stack trace is printed, and the existing cache file stays as it
			// was unless the rename already happened.
			e.printStackTrace();
		}

	}

}
