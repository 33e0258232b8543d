/*
 * Removes a game from the launcher through a process-wide singleton: it shows a confirmation
 * dialog, then deletes files, shortcuts, saved preferences and list entries. A caller first
 * supplies a Context, an optional adapter and the lists through one of the init methods, and every
 * later call reads that shared state. The confirm button runs removeApp, which deletes either
 * resource files or the plugin directory depending on the app path. It then removes launcher
 * shortcuts, rewrites the shortcut priority list, and clears play-time and locked-app entries.
 * Where the flag bit or download status calls for it, it asks the system to uninstall a real
 * package, and finally refreshes the adapter. updatePriority maintains a ";"-separated list of
 * "package:priority:count" records in the "shortcutinfo" preferences.
 */
package com.zenlalio.yljt.download;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.galtenor.kxqp.ShortCutActivity;
import com.zenlalio.yljt.addgame.ResourceUtil2;
import com.zenlalio.game.VersionManager;
import com.zenlalio.game.UserUtils;
import com.zenlalio.yljt.GameUtilExt;
import com.zenlalio.game.ViewBackgrounds;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class UninstallManager {

	/**
	 * Set only by the init methods; every preference, resource and system-service access goes
	 * through it, so an init call must come before any other method.
	 */
	private Context context;
	private String packageName;

	// updatePriority 的操作类型
	public static final int MODE_TOP = 1;

	/**
	 * Rebuilds the priority list ranked from 0 without the given key.
	 */
	public static final int MODE_REORDER = 2;

	/**
	 * Sets the count field of the given key's record to 0.
	 */
	public static final int MODE_DISABLE = 3;

	/**
	 * Created on the first getInstance call and then reused; each init call overwrites the state
	 * left by the previous caller.
	 */
	static UninstallManager instance;

	/**
	 * Optional; notifyAdapter skips the refresh when it is null.
	 */
	private BaseAdapter adapter;

	private Dialog dialog;

	/**
	 * The list is held by reference, not copied, so removeFromList mutates the caller's own list.
	 */
	private List<AppInfo> appList;

	/**
	 * Only initWithLists assigns this field; the other init methods leave any earlier value in
	 * place.
	 */
	private List<AppInfo> shortcutList;

	private UninstallManager() {

	}

	public void init(Context c) {
		// Leaves both the adapter and the page list null, so removeFromList and notifyAdapter do
		// nothing.
		initWithAdapter(c, null);
	}

	public void initWithAdapter(Context c, BaseAdapter adapter) {
		initWithList(c, adapter, null);
	}

	@SuppressWarnings("unchecked")
	public void initWithList(Context c, BaseAdapter adapter, List<? extends AppInfo> pageList) {
		context = c;
		this.adapter = adapter;
		appList = (List<AppInfo>) pageList;

		packageName = c.getPackageName();
	}

	@SuppressWarnings("unchecked")
	public void initWithLists(Context c, BaseAdapter adapter, List<? extends AppInfo> pageList, List<? extends AppInfo> shortcutList) {
		context = c;
		this.adapter = adapter;
		appList = (List<AppInfo>) pageList;
		this.shortcutList = (List<AppInfo>) shortcutList;
		packageName = c.getPackageName();
	}

	@SuppressWarnings("static-access")
	public static UninstallManager getInstance() {
		if (null == instance) {
			instance = new UninstallManager();
		}
		return instance;
	}

	public void showUninstallDialog(final AppInfo appInfo) {
		// A new dialog is built only when none is showing; if one is already up, building is
		// skipped and the final show check does nothing.
		if (null == dialog || !dialog.isShowing()) {
			final SharedPreferences preference = context.getSharedPreferences("deleRomm",
					(Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : 4);
			ViewGroup viewGroup = (ViewGroup) ResourceUtil2.inflateView(context, "ly_deleapp_dialog");

			// Views and resources are resolved by name through getIdentifier, which returns 0 when
			// the name is missing.
			final View customView = viewGroup.findViewById(context.getResources().getIdentifier("ll_dialog", "id", context.getPackageName()));

			int resourceId = context.getResources().getIdentifier("dr_border_dialog", "drawable", context.getPackageName());
			if (0 != resourceId) {
				ViewBackgrounds.setBackgroundDrawable(resourceId, customView, context.getResources());
			}

			View button = null;

			// If "bt_sure" is not found, no confirm handler is attached and the app cannot be
			// removed from this dialog.
			int id = ResourceUtil2.getId(context, "bt_sure");
			if (0 != id) {
				button = viewGroup.findViewById(id);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String oldamlist = preference.getString("delepak", "");
						String amlist = "";
						// Builds a ":"-separated record of deleted packages, e.g. stored "a.b"
						// plus deleting "c.d" gives "a.b:c.d".
						amlist = (("" == oldamlist)) ? "" : (oldamlist + ":");
						amlist = amlist + appInfo.getAppPackageName();
						preference.edit().putString("delepak", amlist).commit();
						GameUtilExt.mIconMap.remove(appInfo.getAppPackageName());

						// The dialog is dismissed and the field cleared before removal starts, so
						// the next showUninstallDialog builds a fresh dialog.
						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						// The confirm path sends "1" in the same argument where the cancel path
						// sends "2".
						StatisticsUploader.uploadData(context, "460", appInfo.getAppPackageName(), "app_press_del_confirm",
								"1", "1", "1", null);

						removeApp(appInfo);
						if (null != shortcutList) {
							if (null != appInfo && null != appInfo.getAdt()) {
								// Only entries with adt "0" are taken from shortcutList, and the
								// break removes just the first one whose package matches.
								if (appInfo.getAdt().equals("0")) {
									Iterator<AppInfo> iterator = shortcutList.iterator();
									while (iterator.hasNext()) {
										AppInfo info = iterator.next();
										if (appInfo.getAppPackageName().equals(info.getAppPackageName())) {
											iterator.remove();
											break;
										}
									}
								}
							}
						}
					}
				});
			}

			id = ResourceUtil2.getId(context, "bt_cancel");
			if (0 != id) {
				button = viewGroup.findViewById(id);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel uploads and dismisses only while the dialog is still showing, so
						// a repeated tap does nothing.
						if (null != dialog && dialog.isShowing()) {
							StatisticsUploader.uploadData(context, "460", appInfo.getAppPackageName(), "app_press_del_confirm",
									"1", "1", "2", null);
							dialog.dismiss();
							dialog = null;
						}
					}
				});
			}

			viewGroup.setBackgroundColor(context.getResources().getColor(
					context.getResources().getIdentifier("transparent", "color", context.getPackageName())));

			int dialogStyle = context.getResources().getIdentifier("pay_custom_dialog_theme", "style", context.getPackageName());

			dialog = new Dialog(context, dialogStyle);
			dialog.setContentView(viewGroup);
			Window window2 = dialog.getWindow();
			window2.setGravity(Gravity.CENTER);

			WindowManager.LayoutParams params = window2.getAttributes();

			// The dialog window is sized to the full display width and height and centred, so its
			// transparent background covers the whole screen.
			WindowManager manager = (WindowManager) viewGroup.getContext().getSystemService(Context.WINDOW_SERVICE);
			int width = manager.getDefaultDisplay().getWidth();
			int height = manager.getDefaultDisplay().getHeight();
			params.width = width;
			params.height = height;
			window2.setAttributes(params);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private static final String LOG_TAG = "GaltenorUtil";

	private void removeApp(AppInfo appInfo) {

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// getGameId must be a decimal integer string, or parseInt throws before anything is
		// removed.
		manager.cancel(Integer.parseInt(appInfo.getGameId()));

		final VersionManager vm = VersionManager.getInstance();

		UserUtils.getInstance().updateAppState(context, appInfo.getAppPackageName(), 0, 0);

		// 根据游戏路径判断要删除的位置
		if (appInfo.getPath().contains(VersionManager.getInstance().getResFolderName())) {
			removeGameResources(appInfo);
		} else {
			deleteGamePlugin(appInfo);
		}

		removeFromList(appInfo.getAppPackageName());

		// Removes the shortcut named after the app when GameUtilExt reports that one was added.
		if (GameUtilExt.isAddShortCut(context, appInfo.getAppName())) {
			removeDesktopShortcut(appInfo);
		}

		if (GameUtilExt.isAddShortCut(context, appInfo.getAppName())) {
			removeDesktopShortcut(appInfo);
		}

		// Apps with cid 0 may also have a second shortcut named with the "mate" string appended;
		// otherwise the suffix is empty and the name equals the plain app name.
		int id = context.getResources().getIdentifier("mate", "string", context.getPackageName());
		String str = "";
		if (appInfo.cid == 0 && 0 != id) {
			str = context.getResources().getString(id);
		}

		if (GameUtilExt.isAddShortCut(context, appInfo.getAppName() + str)) {
			removeShortcutByName(appInfo.getAppName() + str);
		}
		// Reorders the stored priority list with the game id passed as the record key.
		updatePriority(appInfo.getGameId(), UninstallManager.MODE_REORDER);

		int gameId = Integer.parseInt(appInfo.getGameId());
		if (gameId <= 100000 && gameId >= 0 && appInfo.getPath().contains(VersionManager.getInstance().getResFolderName())) {
			vm.removeApp(appInfo.getGameId(), appInfo.getAppPackageName(), appInfo.getUid());
		} else {
			vm.removeApp(appInfo.getGameId(), appInfo.getAppPackageName(), appInfo.getUid());
		}

		// Play-time records are kept per package only for adt "0", so only those are cleared.
		if ("0".equals(appInfo.getAdt())) {
			context.getSharedPreferences("playTime", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
					.edit().remove(appInfo.getAppPackageName()).commit();
		}

		notifyAdapter();

		Log.d(LOG_TAG, "showUninstallDialog, appInfo.getFlag()=" + appInfo.getFlag());

		// The system uninstall prompt opens when bit 0x80 of the numeric flag is set (e.g. "130"
		// is 0x82) or the download status is 5, and only if the package has a launch intent on the
		// device; any exception there is ignored.
		if (0x80 == (0x80 & Integer.parseInt(appInfo.getFlag()))
				|| 5 == appInfo.getDownloadStatus()) {
			try{
				Intent in = context.getPackageManager().getLaunchIntentForPackage(
						appInfo.getAppPackageName());
				Log.d(LOG_TAG, "showUninstallDialog, intent=" + in);
				if (null != in) {
					Uri packageURI = Uri.parse("package:" + appInfo.getAppPackageName());
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
					uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(uninstallIntent);
				}
			}catch(Exception e){
				
			}
			
		}

		removeLockedApp(appInfo.getAppPackageName());

		// When removal was started from ShortCutActivity, that activity is closed because its game
		// no longer exists.
		if (context instanceof ShortCutActivity) {
			((ShortCutActivity) context).finish();
		}

		notifyAdapter();

	}

	private void notifyAdapter() {
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Plugin files for a game live under /data/data/<own package>/gameplugins/<game package>.
	 */
	public void deleteGamePlugin(AppInfo appInfo) {
		String dexPath = "/data/data/" + context.getPackageName() + "/gameplugins/" + appInfo.getAppPackageName();
		File dexFile = new File(dexPath);
		if (dexFile.exists()) {
			deleteRecursively(dexFile);
		}
	}

	/**
	 * 递归删除文件和文件夹
	 */
	public static void deleteRecursively(File file) {
		// Children are deleted before their directory because File.delete fails on a non-empty
		// directory; listFiles returns null for a path it cannot list, which is then just passed
		// to delete; all delete results are ignored.
		if (file.isFile()) {
			file.delete();
		} else {
			File[] files = file.listFiles();
			if (null != files) {
				for (File f : files) {
					deleteRecursively(f);
				}
			}
			file.delete();
		}
	}

	/*
	 * 删除游戏资源
	 */
	public void removeGameResources(AppInfo appInfo) {
		// Chooses the base by the app path: paths starting with "/data/" use /data/data/<res
		// folder>/game_res/3rd/, all others use "/.<res folder>/game_res/3rd/" on external
		// storage; for package com.x the config is base + "config/com.x.cfg". Then it deletes that
		// config, the APK at the path, the partial ".dload" file and the plugin directory,
		// skipping any that do not exist.
		String resPathSdcard = "";
		String resPathBuildin = "";
		String resBasePath = "";

		resPathSdcard = Environment.getExternalStorageDirectory().toString() + "/." + VersionManager.getInstance().getResFolderName();
		resPathBuildin = "/data/data/" + VersionManager.getInstance().getResFolderName();

		if (appInfo.getPath().startsWith("/data/")) {
			resBasePath = resPathBuildin + "/game_res/3rd/";
		} else {
			resBasePath = resPathSdcard + "/game_res/3rd/";
		}
		String cfgPath = resBasePath + "config/" + appInfo.getAppPackageName() + ".cfg";

		File cfgFile = new File(cfgPath);
		Log.d(LOG_TAG, "removeGameRes cfg path:" + cfgFile);
		if (cfgFile.exists()) {
			Log.d(LOG_TAG, "removeGameRes cfg exists");
			cfgFile.delete();
		}

		File apkFile = new File(appInfo.getPath());
		Log.d(LOG_TAG, "removeGameRes apk path:" + apkFile);
		if (apkFile.exists()) {
			Log.d(LOG_TAG, "removeGameRes apk exists");
			apkFile.delete();
		}

		File apkDloadFile = new File(appInfo.getPath() + ".dload");
		if (apkDloadFile.exists()) {
			Log.d(LOG_TAG, "removeGameRes apk dload exists");
			apkDloadFile.delete();
		}

		String dexPath = "/data/data/" + context.getPackageName() + "/gameplugins/" + appInfo.getAppPackageName();
		File dexFile = new File(dexPath);
		Log.d(LOG_TAG, "removeGameRes dex path:" + dexFile);
		if (dexFile.exists()) {
			Log.d(LOG_TAG, "removeGameRes dex exists");
			deleteRecursively(dexFile);
		}

	}

	/**
	 * Searches linearly and removes only the first entry whose package matches; null input, no
	 * list or an empty list returns at once.
	 */
	public void removeFromList(String appPackageName) {
		boolean isFind = false;
		if (null == appPackageName || null == appList || appList.isEmpty()) {
			return;
		}

		AppInfo appInfo = null;
		Iterator<AppInfo> it = appList.iterator();
		while (it.hasNext()) {
			appInfo = it.next();
			if (appPackageName.equals(appInfo.getAppPackageName())) {
				isFind = true;
				break;
			}
		}

		if (isFind) {
			appList.remove(appInfo);
			notifyAdapter();
		}
	}

	/**
	 * Broadcasts the launcher's uninstall-shortcut action carrying the app name and a launch
	 * intent for ShortCutActivity with the game's id, path, package, flag and user extras;
	 * failures are ignored.
	 */
	private void removeDesktopShortcut(AppInfo appInfo) {
		try {
			Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.getAppName());

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			Intent startIntent = new Intent(Intent.ACTION_MAIN);

			startIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startIntent.addFlags(1048576);
			startIntent.putExtra("gameid", appInfo.getGameId());
			startIntent.putExtra("savePath", appInfo.getPath());
			startIntent.putExtra("gamelib", appInfo.getAppPackageName());
			startIntent.putExtra("flag", appInfo.getFlag());
			startIntent.putExtra("user", appInfo.getUid());

			startIntent.setClass(context, ShortCutActivity.class);
			startIntent.putExtra("lbExtraName", "lbExtra");
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent);
			context.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Same broadcast as removeDesktopShortcut, but with a caller-given name and a launch intent
	 * without game extras.
	 */
	private void removeShortcutByName(String appInfoName) {

		try {
			Log.d("launch", "removeShortcut:" + appInfoName);
			Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfoName);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			Intent startIntent = new Intent(Intent.ACTION_MAIN);

			startIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startIntent.addFlags(1048576);

			startIntent.setClass(context, ShortCutActivity.class);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent);
			context.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	public void updatePriority(String appPackageName, int mode) {
		// A null or empty key returns without reading or writing preferences.
		if (null == appPackageName || appPackageName.length() == 0) {
			return;
		}

		SharedPreferences share = context.getSharedPreferences("shortcutinfo", 0);
		SharedPreferences.Editor edit = share.edit();
		int index = 0;

		switch (mode) {
		case MODE_TOP:
			/**
			 * 保存游戏的优先级列表
			 * 
			 * <keYong.app>:<appUsedPriority>:<appUsedCount> keyword: pref_key_shortcut_game_list_priority
			 */
			String str1 = share.getString("pref_key_shortcut_game_list_priority", null);

			String apps1 = "";
			String[] works1 = new String[1];

			if (str1 != null && str1.length() > 0) {
				String[] tmp = str1.split(";");
				if (tmp != null) {
					works1 = new String[1 + tmp.length];

					index = 1;
					// A selection sort: each pass takes the remaining record with the lowest
					// stored priority, writes it with its new rank from 1, then blanks it in tmp.
					for (int i = 1; i < 1 + tmp.length; i++) {
						String strMin = null;
						int minIndex = -1;
						// Records whose priority is 999 or more are never picked, so they drop out
						// of the rewritten list; records without exactly three fields are dropped
						// too.
						int minPriority = 999;
						for (int k = 0; k < tmp.length; k++) {
							if (tmp[k].length() > 0) {
								String[] tmps = tmp[k].split(":");
								if (tmps != null && tmps.length == 3) {
									// Finding the target blanks it and skips it. The outer loop
									// has enough passes to collect every remaining entry.
									if (tmps[0].equals(appPackageName)) {
										// reset this app mPriority
										String strTmp = tmp[k];
										tmp[k] = "";
										continue;
									} else {
										if (Integer.parseInt(tmps[1]) < minPriority) {
											strMin = tmps[0] + ":" + index + ":" + tmps[2];
											minPriority = Integer.parseInt(tmps[1]);
											minIndex = k;
										}
									}
								}
							}
						}

						if (strMin != null && strMin.length() > 0) {
							works1[index++] = strMin;
							if (minIndex >= 0) {
								tmp[minIndex] = "";
							}
						}
					}
				}
			}

			// add the front app
			String strtemp = appPackageName + ":0:1";

			// The key always goes to slot 0 as "key:0:1", e.g. "a:0:3;b:1:2" with key b becomes
			// "b:0:1;a:1:3".
			works1[0] = strtemp;

			// Joins the non-empty slots with ";", skipping slots left null when fewer records were
			// picked than passes.
			for (int i = 0; i < works1.length; i++) {
				if (works1[i] != null && works1[i].length() > 0) {
					if (apps1.length() > 0) {
						apps1 += ";";
					}
					apps1 += works1[i];
				}
			}

			edit.putString("pref_key_shortcut_game_list_priority", apps1);
			Log.d(LOG_TAG, "opcode=" + mode + ", updateApps = " + apps1);
			edit.commit();
			break;

		case MODE_REORDER:
			/**
			 * 保存游戏的优先级列表
			 * 
			 * <keYong.app>:<appUsedPriority>:<appUsedCount> keyword: pref_key_shortcut_game_list_priority
			 */
			String str2 = share.getString("pref_key_shortcut_game_list_priority", null);

			String apps2 = "";
			String[] works2 = new String[1];

			if (str2 != null && str2.length() > 0) {
				String[] tmp = str2.split(";");
				if (tmp != null) {
					works2 = new String[tmp.length + 1];

					index = 0;
					// Same selection as MODE_TOP, but ranks start at 0 and the key is not added
					// back, e.g. "a:0:3;b:1:2;c:2:1" with key b becomes "a:0:3;c:1:1".
					for (int i = 0; i < tmp.length; i++) {
						String strMin = null;
						int minPriority = 999;
						int minIndex = -1;
						for (int k = 0; k < tmp.length; k++) {
							if (tmp[k].length() > 0) {
								String[] tmps = tmp[k].split(":");
								if (tmps != null && tmps.length == 3) {
									if (tmps[0].equals(appPackageName)) {
										// reset this app mPriority
										String strTmp = tmp[k];
										tmp[k] = "";
										continue;
									} else {
										if (Integer.parseInt(tmps[1]) < minPriority) {
											strMin = tmps[0] + ":" + index + ":" + tmps[2];
											minPriority = Integer.parseInt(tmps[1]);
											minIndex = k;
										}
									}
								}
							}
						}

						if (strMin != null && strMin.length() > 0) {
							works2[index++] = strMin;
							if (minIndex >= 0) {
								tmp[minIndex] = "";
							}
						}
					}
				}
			}

			for (int i = 0; i < works2.length; i++) {
				if (works2[i] != null && works2[i].length() > 0) {
					if (apps2.length() > 0) {
						apps2 += ";";
					}
					apps2 += works2[i];
				}
			}

			edit.putString("pref_key_shortcut_game_list_priority", apps2);
			Log.d(LOG_TAG, "opcode=" + mode + ", updateApps = " + apps2);
			edit.commit();
			break;

		case MODE_DISABLE:
			/**
			 * 保存游戏的优先级列表
			 * 
			 * <keYong.app>:<appUsedPriority>:<appUsedCount> keyword: pref_key_shortcut_game_list_priority
			 */
			String str3 = share.getString("pref_key_shortcut_game_list_priority", null);

			String apps3 = "";
			String[] works3 = null;

			boolean hasAppPriortiy = false;

			if (str3 != null && str3.length() > 0) {
				String[] tmp = str3.split(";");
				if (tmp != null) {
					works3 = new String[tmp.length];

					index = 0;
					// Keeps the stored order and only rewrites the key's record with count 0, e.g.
					// "a:0:3;b:1:1" with key b becomes "a:0:3;b:1:0".
					for (int i = 0; i < tmp.length; i++) {
						if (tmp[i].length() > 0) {
							String[] tmps = tmp[i].split(":");
							if (tmps != null && tmps.length == 3) {
								if (tmps[0].equals(appPackageName)) {
									if (tmps[2].equals("1")) {
										hasAppPriortiy = true;
									}
									tmp[i] = tmps[0] + ":" + tmps[1] + ":0";
								}
								works3[index++] = tmp[i];
							}
						}
					}
				}
			}

			// The list is saved only when the key's count was exactly "1"; in any other case
			// nothing is written.
			if (hasAppPriortiy) {
				for (int i = 0; works3 != null && i < works3.length; i++) {
					if (works3[i] != null && works3[i].length() > 0) {
						if (apps3.length() > 0) {
							apps3 += ";";
						}
						apps3 += works3[i];
					}
				}

				edit.putString("pref_key_shortcut_game_list_priority", apps3);
				edit.commit();
			}
			break;
		}
	}

	/**
	 * 取消锁定应用列表中的应用
	 * 
	 * @param appPackageName
	 *            :应用的包名
	 */
	private void removeLockedApp(String appPackageName) {
		// The locked list is stored as comma-separated packages; every matching entry is blanked,
		// and nothing is written when none matches.
		boolean isLockedApp = false;
		SharedPreferences preference = context.getSharedPreferences("lock_app",
				(Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : 4);
		String packageJson = preference.getString("lock_app_package", "");
		String[] packageArray = packageJson.split(",");
		if (packageArray == null || packageArray.length == 0)
			return;
		for (int i = 0; i < packageArray.length; i++) {
			if (packageArray[i].equals(appPackageName)) {
				packageArray[i] = "";
				isLockedApp = true;
			}
		}
		if (!isLockedApp) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (String str : packageArray) {
			if (str != null && str.length() > 0) {
				sb.append(str + ",");
			}
		}
		String result = "";
		// Each kept package is appended with a trailing comma and the last one is cut off, e.g.
		// "a,b,c" without b is saved as "a,c".
		if (sb.length() == 0) {
			result = sb.toString();
		} else {
			result = sb.substring(0, sb.length() - 1);
		}
		preference.edit().putString("lock_app_package", result).commit();
	}
}
