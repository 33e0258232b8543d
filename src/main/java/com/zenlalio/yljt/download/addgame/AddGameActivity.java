/*
 * Shows the device's launchable apps so the user can pick one and add it under a free user id. On
 * a background thread `loadApps` fills `games`, `topGames` and `whiteGames`. It reads either the
 * sorted cache config through `loadCacheFromConfig` and `loadCachedApps`, or a live
 * `PackageManager` scan through `loadInstalledApps`, and passes each app through the preset,
 * black-list, app-list and excluded checks. `uiHandler` then trims `games` to `addedCount`, binds
 * `AppListAdapter`, and re-applies the search text so that `filterGames` runs once `appsLoading`
 * is false. Tapping a row runs `checkAddPermission`, then on an IO thread picks a uid slot,
 * records the package for that uid, registers it with `VersionManager`, broadcasts the change and
 * finishes the activity.
 */
package com.zenlalio.yljt.download.addgame;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.yljt.GameUtilExt;
import com.zenlalio.game.GameInfo;
import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.game.SortLettersComparator;
import com.zenlalio.game.PinyinHelper;
import com.zenlalio.game.PluginInstaller;
import com.zenlalio.game.R;
import com.zenlalio.game.UserUtils;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.download.AppCacheSorter;
import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.yljt.applist.AppListManager;
import com.zenlalio.yljt.download.AppStyleConfig;
import com.zenlalio.yljt.download.CachedAppInfo;
import com.zenlalio.yljt.download.ShortcutGridAdapter;
import com.zenlalio.yljt.download.StatisticsUploader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import com.zenlalio.yljt.addgame.DialogUtil;
import com.zenlalio.yljt.addgame.LoginActivity;
import com.zenlalio.yljt.addgame.DataCache;
import com.zenlalio.yljt.addgame.CommUtils;
import com.zenlalio.yljt.addgame.ApiUrls;
import com.zenlalio.yljt.addgame.AppConfig;
import com.zenlalio.yljt.addgame.PrefsUtil;
import com.zenlalio.yljt.addgame.ToastUtils;
import com.zenlalio.yljt.addgame.AppPackageLists;
import com.zenlalio.yljt.addgame.Arm64Utils;
import com.zenlalio.yljt.addgame.BaseActivity;
import com.zenlalio.yljt.addgame.SkInfoUtils;
import com.zenlalio.yljt.addgame.ThreadPools;

public class AddGameActivity extends BaseActivity implements View.OnClickListener {
	private static final String LOG_TAG = "AllAppActivity";
	private static final boolean DEBUG = false;

	/**
	 * What codes for `uiHandler`: the list is bound after a load finishes, or cleared/redrawn
	 * during a load, and `MSG_FAILED` is posted when adding fails.
	 */
	private static final int MSG_UPDATE_LIST = 2;
	private static final int MSG_REFRESH_LIST = 4;
	private static final int MSG_FAILED = 100;

	/**
	 * Packages handled before any other app in both loaders. `isWhiteListed` matches them by
	 * substring, so they feed the top "热门应用" section; `packageDescriptions` uses the same names as
	 * keys.
	 */
	public static String[] PRESET_PACKAGES = new String[] {
			"com.tencent.mm",
			"com.tencent.mobileqq",
			"com.sina.weibo",
			"com.smile.gifmaker",
			"com.tencent.karaoke",
			"com.tencent.tmgp.pubgmhd",
			"com.baidu.netdisk",
			"com.tencent.tmgp.sgame"
	};

	/**
	 * Static, so one map is shared by every instance. `initData` fills it and `getView` reads it
	 * for the subtitle of top-section rows only.
	 */
	public static final Map<String, String> packageDescriptions = new HashMap<String, String>();

	/**
	 * Exact package names that `isBlackListed` always rejects, before the stored black list is
	 * consulted.
	 */
	public static final String[] SYSTEM_PACKAGES = new String[]{
		"com.google.android.gms",
		"com.google.android.play.games",
		"com.android.vending",
		"com.qihoo360.mobilesafe",
	};

	VersionManager resourceManager;

	/**
	 * Static, so a lock taken by one add run is released by the next run or by the end of the
	 * current one, whatever the instance.
	 */
	private static PowerManager.WakeLock wakeLock = null;

	/**
	 * Rows for the lower, letter-grouped section. Loaders overwrite it from index 0 using
	 * `addedCount` as a write cursor. Anything left past the cursor from a previous, longer run is
	 * removed when `MSG_UPDATE_LIST` arrives.
	 */
	private List<GameInfo> games = new ArrayList<GameInfo>();
	/**
	 * Cleared on every `loadAppList`. Here it only ever gets this app's own package, with a null
	 * value, so the value checks in the loaders reject that package.
	 */
	private Map<String, GameInfo> addedGames = new HashMap<String, GameInfo>();
	/**
	 * Filled by `loadCacheFromXml`, keyed by package name. `loadInstalledApps` uses it to reuse a
	 * cached label and icon instead of asking `PackageManager`.
	 */
	private Map<String, CachedAppInfo> cacheAppMap = new HashMap<String, CachedAppInfo>();
	/**
	 * Sorted cache entries from `loadCacheFromConfig`. The next field maps each package to its
	 * index here, so presets can be looked up without a scan.
	 */
	private ArrayList<CachedAppInfo> cacheApps;
	private HashMap<String, Integer> cacheAppIndex;
	/**
	 * Written on the loader thread. It decides both which cache parser runs and whether
	 * `loadAppList` may take the cached path.
	 */
	private boolean cacheFileExists;

	/**
	 * Rows drawn above `games`. It is rebuilt from `whiteGames` when the search text is empty, and
	 * cleared while a keyword is active so that matches appear only in the lower section.
	 */
	private List<GameInfo> topGames = new ArrayList<GameInfo>();
	/**
	 * Stays the full list of whitelisted rows from the last load, so clearing the search can
	 * restore `topGames` from it.
	 */
	private List<GameInfo> whiteGames = new ArrayList<GameInfo>();
	private ImageView backSearchButton;
	private RelativeLayout searchLayout;
	private EditText searchInput;
	private ImageView clearInputButton;
	private TextView cancelView;
	private InputMethodManager inputMethodManager;
	private ProgressDialog progressDialog;
	/**
	 * Timestamp of the last accepted item click, read and updated only by `isRapidClick`.
	 */
	private long lastClickTime;

	private AppListAdapter adapter = new AppListAdapter();

	private PackageManager packageManager;

	private SortLettersComparator pinyinComparator;

	private PinyinHelper pinyinUtils;

	private ListView appListView;

	private View listLayout;

	/**
	 * Packages that handle SMS/`SENDTO`, wireless settings or dialing, gathered at the start of
	 * each loader. `isExcludedApp` hides them from the list.
	 */
	private Map<String, Boolean> defaultAppPackages = new HashMap<String, Boolean>();

	/**
	 * Runs on the main looper, so list and view changes posted from the loader or add threads
	 * happen on the UI thread.
	 */
	private final Handler uiHandler = new Handler(
			Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_LIST:
					// Shows the empty-state layout only when both the top and lower lists are
					// empty.
					noAppLayout.setVisibility((games.size() + topGames.size() != 0) ? View.GONE : View.VISIBLE);

					// While a cache load is still in progress, the list is left as it is and only
					// the loading dialog is dismissed.
					if (!isLoadingCache) {
						// Drops leftovers from a previous run. For example, if `games` held 12
						// rows and this load wrote 9 (`addedCount` = 9), indices 11, 10 and 9 are
						// removed.
						for (int i = games.size() - 1; i >= addedCount; i--) {
							games.remove(i);
						}
						if (appListView.getAdapter() != null) {
							adapter.setItems(games);
							ListRefresher.onListUpdated();
							if (searchInput != null) {
								// Writing the same text back fires the `TextWatcher`, which calls
								// `filterGames` again. Now that `appsLoading` is false, an active
								// query is applied to the new rows.
								String str = searchInput.getText() + "";
								searchInput.setText(str);
							}
						} else {
							// The adapter is attached lazily on the first update, since
							// `appListView` starts without one.
							appListView.setAdapter(adapter);
							adapter.setItems(games);
							ListRefresher.onListUpdated();
							if (searchInput != null) {
								String str = searchInput.getText() + "";
								searchInput.setText(str);
							}
						}
					}
					// 取消加载进度
					dismissLoadingDialog();
					break;

				case MSG_REFRESH_LIST:
					// A positive `arg1` comes from the progress posts in `loadCachedApps` (it
					// carries the `topGames` size) and ends the cache-loading state. An `arg1` of
					// 0 comes from an aborted `loadInstalledApps` and empties every list.
					if (msg.arg1 > 0) {
						isLoadingCache = false;
					} else {
						games.clear();
						topGames.clear();
						whiteGames.clear();
					}
					if (appListView.getAdapter() != null) {
						adapter.setItems(games);
						ListRefresher.onListUpdated();
						if (searchInput != null) {
							String str = searchInput.getText() + "";
							searchInput.setText(str);
						}
					} else {
						appListView.setAdapter(adapter);
						ListRefresher.onListUpdated();
					}
					break;

				default:
					break;
			}
		};
	};

	/**
	 * Read from `AppStyleConfig` in `createContentView`. The click handler uses it together with
	 * `style` to decide whether to prune `ShortcutGridAdapter.recommendGames`.
	 */
	private static int bannerStyle = -1;

	private static int style = 1;

	private View rootView;

	/**
	 * Wires the search bar. Each text change re-filters the list and shows the clear button only
	 * while there is text. It dereferences `rootView`, which is set only in `createContentView`.
	 */
	@Override
	protected void initViews() {
		searchLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_after);
		searchLayout.setOnClickListener(this);
		searchInput = (EditText) rootView.findViewById(R.id.et_input);
		searchInput.setOnClickListener(this);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
				String word = s.toString();
				filterGames(word);
				if (!TextUtils.isEmpty(word)) {
					clearInputButton.setVisibility(View.VISIBLE);
				} else {
					clearInputButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		clearInputButton = (ImageView) rootView.findViewById(R.id.iv_remove_input);
		clearInputButton.setOnClickListener(this);
		cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(this);
		TextView textView = rootView.findViewById(R.id.tv_toolbar);
		textView.setText("交流群123456789");
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		rootView.findViewById(R.id.iv_searchApp).setOnClickListener(this);
		backSearchButton = (ImageView) rootView.findViewById(R.id.iv_back_search_after);
		backSearchButton.setOnClickListener(this);
	}

	/**
	 * Posts a statistics event, reads the two style values, inflates `rootView`, binds the list
	 * views, and starts the background load. `initNoAppViews` must run before `loadApps` because
	 * the handler the loader posts to uses those views.
	 */
	@Override
	protected View createContentView() {
		StatisticsUploader
				.uploadData(mContext.getApplicationContext(), "460",
						"app_add_f000", "1");
		style = AppStyleConfig.getStyle(mContext);
		bannerStyle = AppStyleConfig.getBannerStyle(mContext);

		pinyinUtils = PinyinHelper.getInstance();
		pinyinComparator = new SortLettersComparator();

		rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_all_app, null, false);

		initNoAppViews();
		ListRefresher.init(mContext);

		loadApps();
		return rootView;
	}

	/**
	 * Fills the static description map for the preset packages. Repeated calls overwrite the same
	 * keys with the same text.
	 */
	@Override
	protected void initData() {
		packageDescriptions.put("com.tencent.mm", "多个微信，工作生活两不误");
		packageDescriptions.put("com.tencent.mobileqq", "同时在线，想聊就聊");
		packageDescriptions.put("com.sina.weibo", "看到不一样的世界");
		packageDescriptions.put("com.smile.gifmaker", "记录不同的世界");
		packageDescriptions.put("com.tencent.karaoke", "麦当劳全系统支持，就是我");
		packageDescriptions.put("com.tencent.tmgp.pubgmhd", "不同帐号，资金流转更安全");
		packageDescriptions.put("com.baidu.netdisk", "两个帐号，更大的空间");
		packageDescriptions.put("com.tencent.tmgp.sgame", "无处不团，好友齐聚");
	}

	/**
	 * Searches the union of `whiteGames` and `games`, then sorts the matches with
	 * `pinyinComparator` and hands them to the adapter. An empty key restores the full view
	 * instead.
	 */
	private void filterGames(String keyString) {
		if(keyString == null){
			return;
		}
		// The lists are still being built on the loading thread; the filter is applied again
		// once loading is done.
		if (appsLoading) {
			return;
		}
		List<GameInfo> tempGames = new ArrayList<GameInfo>();
		List<GameInfo> filterGames = new ArrayList<>();
		filterGames.addAll(whiteGames);
		filterGames.addAll(games);
		if (TextUtils.isEmpty(keyString)) {
			// `tempGames` aliases `games` here, so the sort below reorders `games` in place.
			// `setItems` then copies it into the adapter.
			tempGames = games;
			topGames.clear();
			topGames.addAll(whiteGames);
		} else {
			tempGames.clear();
			topGames.clear();

			// 匹配字母
			boolean patternA = keyString.matches("[a-zA-Z]+");
			if (patternA) {
				Log.d(LOG_TAG, "您输入的属于字符类型");
				for (GameInfo gameInfo : filterGames) {
					String name = pinyinUtils.getSelling(gameInfo.getGameName());
					int index = keyString.toUpperCase().indexOf(name.toUpperCase());
					if (index != -1 ||name.toUpperCase().startsWith(pinyinUtils.getSelling(keyString).toUpperCase())) {
						tempGames.add(gameInfo);
						Log.d("1111000===", "name:_"+name);
						Log.d("1111000===", "gameName:_"+gameInfo.gameName);
					}
				}
			} else {
				for (GameInfo gameInfo : filterGames) {
					if (gameInfo.getGameName().contains(keyString)) {
						tempGames.add(gameInfo);
					}
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(tempGames, pinyinComparator);
		adapter.setItems(tempGames);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_back_search_after:
			case R.id.tv_cancel:
				if (searchInput != null && inputMethodManager != null) {
					searchInput.setText("");
					inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				}
				if (searchLayout != null) {
					searchLayout.setVisibility(View.GONE);
				}

				break;
			case R.id.iv_remove_input:
				if (searchInput != null) {
					searchInput.setText("");
				}
				break;
			case R.id.iv_searchApp:
				searchLayout.setVisibility(View.VISIBLE);
				searchInput.requestFocus();
				// `inputMethodManager` is obtained only here, so the cancel path hides the
				// keyboard only after the search bar has been opened at least once.
				inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;

			default:
				break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		userInfo = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
	}

	/**
	 * 读取所有安装的应用
	 */
	private void loadApps() {
		if (resourceManager == null) {
			resourceManager = VersionManager.getInstance();
			resourceManager.init(mContext);
		}

		appsLoading = true;
		new Thread() {
			public void run() {
				String cachePath = resourceManager.getPrivateResDir() + "game_res/3rd/config/cache_list.config";
				File cacheFile = new File(cachePath);
				cacheFileExists = cacheFile.exists();
				// With a cache config present, it is parsed first and then topped up with apps not
				// yet in it. Otherwise the XML reader is tried and the live scan in `loadAppList`
				// builds the list.
				if (cacheFileExists) {
					loadCacheFromConfig();
					scanInstalledApps();
				} else {
					loadCacheFromXml();
				}
				loadAppList();
				appsLoading = false;
				uiHandler.sendEmptyMessage(MSG_UPDATE_LIST);
			}
		}.start();
	}

	/**
	 * 扫一下已安装的应用程序将图标提出来，维护一个文件
	 */
	private void scanInstalledApps() {
		// Paired with `clearFilterMap` at the end; `filteredApp` below depends on the map filled
		// here.
		AppCacheSorter.fillMFilterMap(mContext);

		Context context = mContext;
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> appList = null;
		try {
			appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 列表中没有银联但它可以启动时，手动加入
		if (appList != null && appList.size() > 0) {
			boolean contains = false;
			for (ApplicationInfo info : appList) {
				if ("com.unionpay".equals(info.packageName)) {
					contains = true;
					break;
				}
			}
			Log.d(LOG_TAG, "checkCacheApp: contains = " + contains);
			if (!contains) {
				Intent upIntent = pm.getLaunchIntentForPackage("com.unionpay");
				Log.d(LOG_TAG, "checkCacheApp: intent = " + upIntent);
				if (upIntent != null) {
					ApplicationInfo upInfo = null;
					try {
						upInfo = pm.getApplicationInfo("com.unionpay", 0);
						Log.d(LOG_TAG, "checkCacheApp: applicationInfo = " + upInfo);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// `upInfo` stays null when the name lookup failed. Reading its package name
					// below then throws, and the per-item catch skips that entry.
					appList.add(upInfo);
				}
			}
		}

		int size = appList != null ? appList.size() : 0;
		ArrayList<CachedAppInfo> cacheInfo = null;
		for (int i = 0; i < size; i++) {
			try {
				ApplicationInfo appInfo = null;
				if (appList != null && appList.size() > 0) {
					appInfo = appList.get(i);
				}
				Log.d(LOG_TAG, "checkCacheApp: appInfo = " + appInfo.packageName);
				// Skips packages already in the cache index, and system apps that `AppCacheSorter`
				// marks as filtered.
				if ((cacheAppIndex != null && cacheAppIndex.containsKey(appInfo.packageName))
						|| (AppCacheSorter.filteredApp(appInfo.packageName) && ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0))) {
					Log.d(LOG_TAG, "checkCacheApp: mCacheAppsMap=" + cacheAppIndex + ", " + (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) + ", " + appInfo.flags);
					continue;
				}

				Intent intent = pm.getLaunchIntentForPackage(appInfo.packageName);
				if (intent == null) {
					Log.d(LOG_TAG, "checkCacheApp: getLaunchIntentForPackage");
					continue;
				}

				PackageInfo info = pm.getPackageInfo(appInfo.packageName, 0);
				String gameLib = info.packageName;

				String gameVer = info.versionName;
				int verCode = info.versionCode;

				CharSequence charSequence = appInfo.loadLabel(pm);
				String gameName = charSequence.toString();

				Drawable drawable = info.applicationInfo.loadIcon(pm);
				String voideoClearPath = resourceManager.getDefaultResDir() + "game_res/3rd/icon/" + gameLib + ".png";
				final Bitmap packgeiconbd = ChannelInfo.drawableToBitmap(drawable);

				// Only entries with both a bitmap icon and a label are saved and queued for the
				// cache file.
				if (packgeiconbd != null && gameName != null) {
					GameUtilExt.saveBitmapToFile(packgeiconbd, voideoClearPath);
					if (cacheInfo == null) {
						cacheInfo = new ArrayList<CachedAppInfo>();
					}
					cacheInfo.add(new CachedAppInfo(gameLib, gameName, verCode, gameVer,
							voideoClearPath, appInfo.flags));
				}
			} catch (Exception e) {
			}
		}
		if (cacheInfo != null && cacheInfo.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < cacheInfo.size(); i++) {
				sb.append(CachedAppInfo.CacheToSb(cacheInfo.get(i)));
			}
			Log.v(LOG_TAG, sb.toString() + "---");
			resourceManager.addCacheApp(sb.toString());
		}

		AppCacheSorter.clearFilterMap();
	}

	/**
	 * Synchronized, so two loads on this activity cannot interleave their writes to `games`,
	 * `addedGames` and `addedCount`. The cached path is taken only when the config file existed
	 * and both the index and the list parsed to non-empty results.
	 */
	private synchronized void loadAppList() {
		addedGames.clear();

		VersionManager resManager = VersionManager.getInstance();
		resManager.init(mContext);

		resManager.getGameList(false);

		// 本应用自身不出现在列表中
		addedGames.put(mContext.getPackageName(), null);

		if (cacheFileExists && cacheAppIndex != null && cacheApps != null &&
				cacheAppIndex.size() > 0 && cacheApps.size() > 0) {
			loadCachedApps();
		} else {
			loadInstalledApps();
		}
	}

	/**
	 * Substring match against the presets. A package name that merely contains a preset name, such
	 * as a preset plus a suffix, also counts as whitelisted.
	 */
	private boolean isWhiteListed(String packageName) {
        return matchesPreset(packageName, false);
	}

    /**
     * With `exact` false a substring hit is enough; with `exact` true only an equal name counts. A
     * null name never matches.
     */
    private boolean matchesPreset(String packageName, boolean exact) {
        if(packageName == null) {
            return false;
        }

        for (int j = 0; j < PRESET_PACKAGES.length; j++) {
            if ((!exact && packageName.contains(PRESET_PACKAGES[j])) || packageName.equals(PRESET_PACKAGES[j])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Empty or null names are not excluded. Otherwise a name is excluded if it is one of the
     * default SMS, Wi-Fi or dialer handlers, or if it ends with ".stk", ".stk1" or ".stk2".
     */
    private boolean isExcludedApp(String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }

        return defaultAppPackages.get(packageName) != null
                || packageName.endsWith(".stk")
                || packageName.endsWith(".stk1")
                || packageName.endsWith(".stk2");
    }

    /**
     * A null name counts as black-listed. After the fixed system list, the ';'-separated
     * "black_list" preference is read on every call and matched by substring. Empty segments, for
     * example from "a;;b", are ignored. `MODE_MULTI_PROCESS` is requested from API 11 on, so
     * values written by other processes are re-read.
     */
    private boolean isBlackListed(String packageName) {
    	if(packageName == null){
    		return true;
    	}
    	
		for (int i = 0; i < SYSTEM_PACKAGES.length; i++) {
			if (packageName.equals(SYSTEM_PACKAGES[i])) {
				return true;
			}
		}
		
		SharedPreferences preferences = mContext.getSharedPreferences("appsConfig", android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		String blackList = preferences.getString("black_list", null);
		
		Log.v("AllAppActivity", "black_list:" + blackList);
		if (blackList != null) {
			String[] appArray = blackList.split(";");
			if (appArray != null) {
				for (int i = 0; i < appArray.length; i++) {
					if(appArray[i].length() > 0 && packageName.contains(appArray[i])){
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Acts as an allow list with two open cases: every package passes when there is no network,
	 * and when the "app_list" preference has never been stored. Otherwise a non-empty
	 * ';'-separated segment must occur inside the package name. A stored list with only empty
	 * segments admits nothing.
	 */
	private boolean isInAppList(String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return false;
		}

		if (!GameUtilExt.getIntance().isNetworkConnected(mContext)) {
			return true;
		}

		SharedPreferences preferences = mContext.getSharedPreferences("appsConfig", android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		String appList = preferences.getString("app_list", null);

		if (appList == null) {
			return true;
		}
		String[] appArray = appList.split(";");
		if (appArray != null) {
			for (int i = 0; i < appArray.length; i++) {
				if (appArray[i].length() > 0 && packageName.contains(appArray[i])) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * True while `loadCachedApps` runs. `loadInstalledApps` snapshots it at start and aborts if it
	 * turns true mid-run. A positive `MSG_REFRESH_LIST` turns it off.
	 */
	private boolean isLoadingCache = false;

	/**
	 * Volatile because the loader thread writes it and the main thread reads it in `filterGames`.
	 */
	private volatile boolean appsLoading = false;

	/**
	 * Live-scan loader: presets first, then every installed app. Each row is written over `games`
	 * at `addedCount`; `mAddedCount` is the old length, so old slots are reused before the list
	 * grows.
	 */
	private void loadInstalledApps() {

		Context cxt = mContext;
		PackageManager pm = cxt.getPackageManager();
		boolean isLoadCache = isLoadingCache;
		addedCount = 0;
		int mAddedCount = games.size();
		List<ApplicationInfo> appList = null;
		try {
			appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (Exception ex) {
		}
		try {
			// The first `SENDTO` query result is discarded. Default SMS handlers come from the
			// MMS/SMS `VIEW` query, with `SENDTO` as a fallback when that returns nothing.
			Intent msgIntent = new Intent(Intent.ACTION_SENDTO);
			pm.queryIntentActivities(msgIntent, 0);

			msgIntent = new Intent(Intent.ACTION_VIEW);
			msgIntent.setType("vnd.android-dir/mms-sms");
			List<ResolveInfo> preferApps = pm.queryIntentActivities(msgIntent, 0);

			if (preferApps == null || preferApps.size() == 0) {
				preferApps = pm.queryIntentActivities(
						new Intent(Intent.ACTION_SENDTO), 0);
			}

			for (int i = 0; i < preferApps.size(); i++) {
				ResolveInfo r = preferApps.get(i);
				defaultAppPackages.put(r.activityInfo.packageName, true);
			}

			// WLAN
			List<ResolveInfo> wifiApp = pm.queryIntentActivities(new Intent(
					Settings.ACTION_WIRELESS_SETTINGS), 0);

			for (int i = 0; i < wifiApp.size(); i++) {
				ResolveInfo r = wifiApp.get(i);
				defaultAppPackages.put(r.activityInfo.packageName, true);
			}

			// DIALER
			List<ResolveInfo> dialerActivities = pm.queryIntentActivities(
					new Intent(Intent.ACTION_DIAL), 0);

			for (int i = 0; i < dialerActivities.size(); i++) {
				ResolveInfo ri = dialerActivities.get(i);
				defaultAppPackages.put(ri.activityInfo.packageName, true);
			}
		} catch (Exception e) {
		}

		try {
			topGames.clear();
			whiteGames.clear();
			// 已处理过的预置包名
			Map<String, String> titledPkgs = new HashMap<String, String>();
			VersionManager res = VersionManager.getInstance();
			res.init(mContext);

			// Without an installed-apps list, the second loop runs once per preset and fetches
			// each preset's `ApplicationInfo` by name.
			int appCnt = appList != null && appList.size() > 0 ? appList.size()
					: PRESET_PACKAGES.length;

			for (int i = 0; i < PRESET_PACKAGES.length; i++) {
				// Abort path: if a cache load has started since this method began, the rows so far
				// are sorted and `MSG_REFRESH_LIST` with `arg1` 0 makes the handler clear the
				// lists.
				if (!isLoadCache && isLoadingCache) {
					Collections.sort(games, pinyinComparator);
					uiHandler.removeMessages(MSG_REFRESH_LIST);
					Message msg = uiHandler.obtainMessage(MSG_REFRESH_LIST);
					msg.arg1 = 0;
					uiHandler.sendMessage(msg);
					break;
				}
				boolean flag = titledPkgs.containsKey(PRESET_PACKAGES[i]) || addedGames.containsKey(PRESET_PACKAGES[i]);

				if (flag) {
					continue;
				}

				try {

					String gameLib = null;
					String gameVer = null;
					int verCode = 0;
					String gameName = null;
					Drawable drawable = null;
					// Cached label and icon are tried first. A cached icon path is decoded only if
					// the file still exists.
					if (cacheAppMap.containsKey(PRESET_PACKAGES[i])) {
						CachedAppInfo sgi = cacheAppMap.get(PRESET_PACKAGES[i]);
						gameName = sgi.gameName;
						gameLib = sgi.gameLib;
						gameVer = sgi.verName;
						verCode = sgi.verCode;
						if (sgi.icon != null && new File(sgi.icon).exists()) {
							Bitmap bm = BitmapFactory.decodeFile(sgi.icon);

							if (bm != null) {
								drawable = new BitmapDrawable(mContext.getResources(), bm);
							}
						}
					}

					// Throws `NameNotFoundException` for a preset that is not installed; the
					// per-item catch then skips it.
					PackageInfo packageInfo = pm.getPackageInfo(PRESET_PACKAGES[i], 0);
					if (drawable == null || gameName == null) {
						if (packageInfo != null) {
							gameName = packageInfo.applicationInfo.loadLabel(pm).toString();
							gameLib = packageInfo.packageName;
							gameVer = packageInfo.versionName;
							verCode = packageInfo.versionCode;
							// A live icon is loaded only when the cache file exists, and rows
							// without an icon are then dropped. Without the file the icon stays
							// null and `getView` loads it on first display.
							if (cacheFileExists) {
								drawable = packageInfo.applicationInfo.loadIcon(pm);
							}
						}
						if (drawable == null && cacheFileExists) {
							continue;
						}
						if (gameName == null) {
							continue;
						}
					}
					// The row id is the string hash of the label followed by the package name.
					GameInfo gameInfo = new GameInfo("" + (gameName + gameLib).hashCode(), gameVer, "0", gameName, gameLib, 5, 1, 0, 1);

					gameInfo.version = verCode + "";
					gameInfo.iconDrawable = drawable;
					gameInfo.downloadStatus = 1;
					gameInfo.icon = res.getIconPath(gameInfo);
					gameInfo.dmd5 = "";
					gameInfo.omd5 = "";
					gameInfo.nmd5 = "";
					gameInfo.downloadType = 0;

					gameInfo.autodl = false;
					gameInfo.forceUpdate = "0";
					gameInfo.size = 0;
					gameInfo.savePath = GameUtilExt.getIntance().getInstalledApkPath(gameLib);
					gameInfo.cid = 0;

					gameInfo.sid = 0;
					gameInfo.patch = false;

					gameInfo.notifyTitle = "";
					gameInfo.notifyMsg = "";

					gameInfo.nettype = 1;
					gameInfo.level = "1";

					gameInfo.appProvider = null;
					// Records the preset so the all-apps loop below does not add it a second time.
					titledPkgs.put(gameLib, gameLib);

					// The section letter is the upper-cased first pinyin character: a spelling
					// starting "g" gives "G", a leading digit gives "#". An empty spelling makes
					// `substring` throw, and the row is skipped by the catch.
					String py = pinyinUtils.getSelling(gameInfo.gameName);
					String clear = py.substring(0, 1);
					clear = clear.toUpperCase();
					if (clear.matches("[A-Z]")) {
						gameInfo.setSortLetters(clear.toUpperCase());
					} else {
						gameInfo.setSortLetters("#");
					}
					if(isWhiteListed(gameInfo.gameLib)){
						topGames.add(gameInfo);
						whiteGames.add(gameInfo);
					}else{
						// Reuses an old slot while any remain (cursor below the old size),
						// otherwise appends; both paths advance the cursor.
						if (mAddedCount > addedCount) {
							games.set(addedCount++, gameInfo);
						} else {
							addedCount++;
							games.add(gameInfo);
						}
						if ((games.size() + 1) % 10 == 0) {
						}
					}
				} catch (Exception ex) {
				}
			}

			for (int i = 0; i < appCnt; i++) {
				if (!isLoadCache && isLoadingCache) {
					Collections.sort(games, pinyinComparator);
					uiHandler.removeMessages(MSG_REFRESH_LIST);
					Message msg = uiHandler.obtainMessage(MSG_REFRESH_LIST);
					msg.arg1 = 0;
					uiHandler.sendMessage(msg);
					break;
				}
				ApplicationInfo app = null;
				try {
					if (appList != null && appList.size() > 0) {
						app = appList.get(i);
					} else {
						app = pm.getApplicationInfo(PRESET_PACKAGES[i], 0);
					}
					String gameLib = null;
					String gameVer = null;
					int verCode = 0;
					String gameName = null;
					GameInfo sgi;
					boolean locked = cacheAppMap.containsKey(app.packageName);
					Drawable drawable = null;
					if (locked) {
						CachedAppInfo gi = cacheAppMap.get(app.packageName);
						gameName = gi.gameName;
						gameLib = gi.gameLib;
						gameVer = gi.verName;
						verCode = gi.verCode;
						int cachedFlags = gi.flags;
						if (gi.icon != null && new File(gi.icon).exists()) {
							Bitmap bm = BitmapFactory.decodeFile(gi.icon);
							if (bm != null) {
								drawable = new BitmapDrawable(mContext.getResources(), bm);
							}
						}
					}
					PackageInfo packageInfo = pm
							.getPackageInfo(app.packageName, 0);
					boolean authenticated = false;
					authenticated = isInAppList(app.packageName)
							|| TextUtils.equals(app.packageName, "com.unionpay");

					// System apps are always skipped here. Remaining apps must pass `isInAppList`
					// or be the hard-coded package, and must not be black-listed or excluded.
					if (packageInfo != null) {
						if(isExcludedApp(app.packageName)){
							continue;
						}
						
						if((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
							continue;
						}
						
						if(authenticated || ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
							if (isBlackListed(app.packageName) && ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
								continue;
							}
						} else {
							continue;
						}

						// When the cached name or icon is missing, package and version come from
						// the live `PackageInfo`; the label is filled further down if still empty.
						if (gameName == null || gameName.length() == 0
								|| drawable == null) {
							gameLib = packageInfo.packageName;
							gameVer = packageInfo.versionName;
							verCode = packageInfo.versionCode;
						}
						GameUtilExt.getIntance().getInstalledApkPath(app.packageName);
						if (!titledPkgs.containsKey(gameLib)) {
							// Admits a package unless `addedGames` holds a non-null entry that is
							// neither type 4 nor a cid-0 entry whose save path is missing or
							// points to no file.
							if (!addedGames.containsKey(gameLib)
									|| (addedGames.get(gameLib) != null && addedGames.get(gameLib).gameType == 4)
									|| (addedGames.get(gameLib) != null && addedGames.get(gameLib).cid == 0 && (addedGames.get(gameLib).savePath == null
											|| (addedGames.get(gameLib).savePath != null
													&& !(new File(addedGames.get(gameLib).savePath)).exists())))) {
								if (gameName == null || gameName.length() == 0) {
									gameName = app.loadLabel(pm).toString();
								}
								if (drawable == null && cacheFileExists) {
									drawable = packageInfo.applicationInfo.loadIcon(mContext.getPackageManager());
								}
								sgi = new GameInfo("" + (gameName + gameLib).hashCode(), gameVer, "0", gameName, gameLib, 5, 1, 0, 1);
								sgi.version = verCode + "";
								sgi.iconDrawable = drawable;
								sgi.downloadStatus = 1;
								sgi.icon = res.getIconPath(sgi);
								sgi.dmd5 = "";
								sgi.omd5 = "";
								sgi.nmd5 = "";
								sgi.downloadType = 0;

								sgi.autodl = false;
								sgi.forceUpdate = "0";
								sgi.size = 0;
								// Rows from this loop get an empty save path, whereas preset rows
								// above and cache rows get the installed APK path.
								sgi.savePath = "";
								sgi.cid = 0;
								sgi.sid = 0;
								sgi.patch = false;

								sgi.notifyTitle = "";
								sgi.notifyMsg = "";

								sgi.nettype = 1;
								sgi.level = "1";

								sgi.appProvider = null;

								if (!isLoadCache && isLoadingCache) {
									uiHandler.removeMessages(MSG_REFRESH_LIST);
									Collections.sort(games, pinyinComparator);
									Message msg = uiHandler.obtainMessage(MSG_REFRESH_LIST);
									msg.arg1 = 0;
									uiHandler.sendMessage(msg);
									break;
								}

								String py = pinyinUtils.getSelling(sgi.gameName);
								String clear = py.substring(0, 1);
								clear = clear.toUpperCase();
								if (clear.matches("[A-Z]")) {
									sgi.setSortLetters(clear.toUpperCase());
								} else {
									sgi.setSortLetters("#");
								}

								try {
									// Only apps with a launch intent make it into the list.
									if (mContext.getPackageManager().getLaunchIntentForPackage(sgi.getGameLib()) != null) {
										if (mAddedCount > addedCount) {
											games.set(addedCount++, sgi);
										} else {
											addedCount++;
											games.add(sgi);
										}
										if ((games.size() + 1) % 10 == 0) {
										}
									}
								} catch (Exception e) {
								}
							}
						}
					}

				} catch (Exception ex) {
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Clears the cache flag only if it was already set when this method began, and leaves the
		// final sort of `games` to this point.
		if (isLoadCache) {
			isLoadingCache = false;
		}
		Collections.sort(games, pinyinComparator);// 排序
	}

	/**
	 * Cached-path loader: presets are looked up in `cacheAppIndex`, then every cache entry passes
	 * the same filters as the live scan. Rows are built by `cacheAppToSearchGame` and written over
	 * `games` with the same cursor scheme.
	 */
	private void loadCachedApps() {
		PackageManager pm = mContext.getPackageManager();
		addedCount = 0;
		int mAddedCount = games.size();
		try {
			Intent msgIntent = new Intent(Intent.ACTION_SENDTO);
			pm.queryIntentActivities(msgIntent, 0);

			msgIntent = new Intent(Intent.ACTION_VIEW);
			msgIntent.setType("vnd.android-dir/mms-sms");
			List<ResolveInfo> preferApps = pm.queryIntentActivities(msgIntent, 0);

			if (preferApps == null || preferApps.size() == 0) {
				preferApps = pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO), 0);
			}

			for (int i = 0; i < preferApps.size(); i++) {
				ResolveInfo r = preferApps.get(i);
				defaultAppPackages.put(r.activityInfo.packageName, true);
			}

			// WLAN
			List<ResolveInfo> wifiApp = pm.queryIntentActivities(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
			for (int i = 0; i < wifiApp.size(); i++) {
				ResolveInfo r = wifiApp.get(i);
				defaultAppPackages.put(r.activityInfo.packageName, true);
			}

			// DIALER
			List<ResolveInfo> dialerActivities = pm.queryIntentActivities(new Intent(Intent.ACTION_DIAL), 0);
			for (int i = 0; i < dialerActivities.size(); i++) {
				ResolveInfo ri = dialerActivities.get(i);
				defaultAppPackages.put(ri.activityInfo.packageName, true);
			}
		} catch (Exception e) {
		}

		try {
			// Marks a cache load as running, so a live scan that started earlier aborts at its
			// next check.
			isLoadingCache = true;
			topGames.clear();
			whiteGames.clear();

			VersionManager res = VersionManager.getInstance();
			res.init(mContext);
			for (int j = 0; j < PRESET_PACKAGES.length; j++) {
				if (addedGames.containsKey(PRESET_PACKAGES[j])) {
					continue;
				}
				try {
					GameInfo sgi = null;
					if (cacheAppIndex.containsKey(PRESET_PACKAGES[j])) {
						int i = cacheAppIndex.get(PRESET_PACKAGES[j]);
						sgi = cacheAppToSearchGame(cacheApps.get(i));
					}
					Log.d(LOG_TAG, "searchLocalAppNew: game = " + sgi);
					if (sgi != null) {
						boolean isWhiteListed = isWhiteListed(sgi.gameLib);
						Log.d(LOG_TAG, "searchLocalAppNew: white = " + isWhiteListed);
						if(isWhiteListed){
							topGames.add(sgi);
							whiteGames.add(sgi);
							// After the 9th, 19th, and so on whitelisted preset, posts progress
							// with `arg1` set to the top-list size. The handler ends the
							// cache-loading state and redraws.
							if ((topGames.size() + 1) % 10 == 0) {
								uiHandler.removeMessages(MSG_REFRESH_LIST);
								Message msg = uiHandler.obtainMessage(MSG_REFRESH_LIST);
								msg.arg1 = topGames.size();
								uiHandler.sendMessage(msg);
							}
						}
					}
				} catch (Exception ex) {
					Log.e(LOG_TAG, ex.getLocalizedMessage() + " ==");
				}
			}

			// `loadAppList` reaches this method only with a non-empty `cacheApps`, so the
			// preset-length fallback is not used on that path.
			int cacheSize = cacheApps == null || cacheApps.size() <= 0 ? PRESET_PACKAGES.length : cacheApps.size();

			for (int i = 0; i < cacheSize; i++) {
				CachedAppInfo cacheAppInfo = cacheApps.get(i);
				boolean isBlackListed = isBlackListed(cacheAppInfo.gameLib);
				boolean isInAppList = isInAppList(cacheAppInfo.gameLib) || TextUtils.equals(cacheAppInfo.gameLib, "com.unionpay");
				boolean isAddedGamesContains = addedGames.containsKey(cacheAppInfo.gameLib);
				boolean isPresetPackage = matchesPreset(cacheAppInfo.gameLib, true);
				boolean isExcludedApp = isExcludedApp(cacheAppInfo.gameLib);
				boolean isFlagSystem = (cacheAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				Log.d(LOG_TAG, "searchLocalAppNew: " + cacheAppInfo.gameLib + ", b = " + isBlackListed + ", b1 = " + isInAppList + ", b2 = " + isAddedGamesContains + ", b3 = " + isPresetPackage + ", b4 = " + isExcludedApp + ", b5=  " + isFlagSystem);
				// A cache entry becomes a row only if it is not black-listed, passes the app list,
				// is not in `addedGames`, is not exactly a preset (presets were handled above), is
				// not a default handler, and is not flagged as a system app.
				if (!isBlackListed && isInAppList && !isAddedGamesContains && !isPresetPackage && !isExcludedApp && !isFlagSystem) {
					GameInfo sgi = cacheAppToSearchGame(cacheAppInfo);
					Log.d(LOG_TAG, "searchLocalAppNew: 2222 " + sgi);
					if (sgi != null) {
						if (mAddedCount > addedCount) {
							games.set(addedCount++, sgi);
						} else {
							addedCount++;
							games.add(sgi);
						}
					}
				} else {
					Log.d(LOG_TAG, "searchLocalAppNew: llllll" + cacheAppInfo.gameLib);
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, ",Exception:" + e.getLocalizedMessage());
		}
		if (isLoadingCache) {
			isLoadingCache = false;
		}
	}

	/**
	 * Turns a cache entry into a list row. It returns null when `addedGames` blocks the package,
	 * or when the package is no longer installed. A missing cached name or icon is replaced by the
	 * live label, icon and version, and the sort letter comes from the cache entry.
	 */
	private GameInfo cacheAppToSearchGame(CachedAppInfo cai) {
		Log.d(LOG_TAG, "cacheAppToSearchGame: cai = " + cai.toString());
		String apkPath = GameUtilExt.getIntance().getInstalledApkPath(cai.gameLib);
		// Same admission test as in `loadInstalledApps`: the empty branch continues, anything else
		// returns null.
		if (!addedGames.containsKey(cai.gameLib)
				|| (addedGames.get(cai.gameLib) != null && addedGames.get(cai.gameLib).gameType == 4)
				|| (addedGames.get(cai.gameLib) != null && addedGames.get(cai.gameLib).cid == 0 && (addedGames.get(cai.gameLib).savePath == null
				|| (addedGames.get(cai.gameLib).savePath != null
				&& !(new File(addedGames.get(cai.gameLib).savePath)).exists())))) {
		} else {
			return null;
		}
		String gameLib = cai.gameLib;
		String gameVer = cai.verName;
		int verCode = cai.verCode;
		String gameName = cai.gameName;
		Drawable drawable = null;
		if (cai.icon != null && new File(cai.icon).exists()) {
			Bitmap bm = BitmapFactory.decodeFile(cai.icon);
			if (bm != null) {
				drawable = new BitmapDrawable(mContext.getResources(), bm);
			}
		}

		if (packageManager == null) {
			packageManager = mContext.getPackageManager();
		}

		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(cai.gameLib, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

		if (packageInfo == null) {
			return null;
		}

		if ((drawable == null || gameName == null) && packageInfo != null) {
			gameName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
			gameLib = packageInfo.packageName;
			gameVer = packageInfo.versionName;
			verCode = packageInfo.versionCode;
			drawable = packageInfo.applicationInfo.loadIcon(packageManager);
		}

		if (resourceManager == null) {
			resourceManager = VersionManager.getInstance();
			resourceManager.init(mContext);
		}

		GameInfo sgi = new GameInfo("" + (gameName + gameLib).hashCode(), gameVer, "0", gameName, gameLib, 5, 1, 0, 1);
		sgi.version = verCode + "";
		sgi.iconDrawable = drawable;
		sgi.downloadStatus = 1;
		sgi.icon = resourceManager.getIconPath(sgi);
		sgi.dmd5 = "";
		sgi.omd5 = "";
		sgi.nmd5 = "";
		sgi.downloadType = 0;

		sgi.autodl = false;
		sgi.forceUpdate = "0";
		sgi.size = 0;
		sgi.savePath = apkPath;
		sgi.cid = 0;
		sgi.sid = 0;
		sgi.patch = false;

		sgi.notifyTitle = "";
		sgi.notifyMsg = "";

		sgi.nettype = 1;
		sgi.level = "1";

		sgi.appProvider = null;
		sgi.setSortLetters(cai.getSortLetters());
		return sgi;
	}

	/**
	 * Rejects clicks within 1000 ms of the last accepted one; only accepted clicks move the
	 * timestamp. For clicks at 0, 600 and 1200 ms, the one at 600 is rejected and the one at 1200
	 * is accepted (1200 − 0 ≥ 1000).
	 */
	private boolean isRapidClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * A numeric grade above 0 always allows adding. Otherwise the package is checked against the
	 * set stored under key "0". Packages not in that set are allowed. If there are no records at
	 * all, the set is emptied and the add is allowed. A uid-0 record for the package blocks it. If
	 * the last record is uid 0 and for another package, the stale set entry is removed and the add
	 * allowed. A non-numeric grade, or a scan that ends without a decision, returns false.
	 */
	private boolean checkAddPermission(String appPackageName) {
		String grade = userInfo.getGrade();
		try {
			if (Integer.parseInt(grade) > 0) {
				return true;
			} else {
				Set<String> keySet = PrefsUtil.getStringSet2(mContext, "0");
				Set<String> stringSet = new HashSet<String>();
				stringSet.addAll(keySet);
				if (stringSet.contains(appPackageName)) {
					List<SkNativeInfoBean2> allInfo = SkInfoUtils.loadInfoList();
					if (allInfo.size() <= 0) {
						stringSet.clear();
						PrefsUtil.putStringSet(mContext, "0", stringSet);
						return true;
					}
					// Example: records (uid 0, A) and (uid 0, B) with package C in the set. Index
					// 0 is neither a match nor the last, index 1 is the last and not a match, so C
					// is removed from the set and true is returned.
					for (int i = 0; i < allInfo.size(); i++) {
						if (allInfo.get(i).getUid() == 0) {
							if (allInfo.get(i).getAppPackageName().equals(appPackageName)) {
								return false;
							} else {
								if (i == allInfo.size() - 1) {
									stringSet.remove(appPackageName);
									PrefsUtil.putStringSet(mContext, "0", stringSet);
									return true;
								}
							}
						}
					}

				} else {
					return true;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}

	private NativeUserInfoBean userInfo;
	private TextView noAppText;
	private View noAppLayout;
	private Dialog loadingDialog = null;

	/**
	 * Binds the empty-state and list views from `rootView`; the handler dereferences `noAppLayout`
	 * and `appListView`, so this runs before loading starts.
	 */
	private void initNoAppViews() {
		noAppText = (TextView) rootView.findViewById(R.id.add_game_no_apk_text);
		noAppText.setText(R.string.no_installed_app);

		noAppLayout = rootView.findViewById(R.id.add_game_no_apk_layout);
		appListView = (ListView) rootView.findViewById(R.id.add_game_lv);
		listLayout = (View) rootView.findViewById(R.id.add_game_list_layout);
	}

	/**
	 * Per-row view cache stored as the row's tag, so recycled rows skip the `findViewById` calls.
	 */
	class ViewHolder {
		View headerLayout;
		View itemLayout;
		View header2Layout;
		View placeholderView;

		TextView nameText;
		ImageView iconView;
		TextView headerText;
		TextView header2Text;
		View dividerView;
		TextView descText;
	}

	/**
	 * Only uid 0 is checked. It is true when the type-1 list from `AppListManager` contains the
	 * package, which makes the uid search skip uid 0.
	 */
	private boolean hasPrivateSpacePkg(int uid, String packageName) {
		Log.d(LOG_TAG, "privSpacHasPkg: " + uid + ", " + packageName);
		if (uid != 0) {
			return false;
		}

		List<AppInfo> privateAppList = AppListManager.getInstance(mContext).loadAppListByType(1);
		if (privateAppList != null) {
			Log.d(LOG_TAG, "privSpacHasPkg: " + privateAppList.size());
			for (int i = 0; i < privateAppList.size(); i++) {
				if (privateAppList.get(i).getAppPackageName().equals(packageName)) {
					Log.d(LOG_TAG, "privSpacHasPkg: contains " + uid + ", " + packageName);
					return true;
				}
			}
		}

		return false;
	}

    /**
     * 展示加载 dialog
     */
    public void showLoadingDialog() {
        int theme;
        if (loadingDialog == null) {
            View loadingView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("custom_progress_dialog", "layout", mContext.getPackageName()), null, false);
            mContext.getResources().getIdentifier("custom_progress_dialog_layout01", "id", mContext.getPackageName());
            ImageView ProgressDialogImg = (ImageView) loadingView.findViewById(mContext.getResources().getIdentifier("custom_progress_dialog_img", "id", mContext.getPackageName()));
            int loadingViewImg = mContext.getResources().getIdentifier("spinner", "drawable", mContext.getPackageName());
            ProgressDialogImg.setImageDrawable(mContext.getResources().getDrawable(loadingViewImg));
            int am = mContext.getResources().getIdentifier("progress_animator", "anim", mContext.getPackageName());
            Animation loadingAnimation = AnimationUtils.loadAnimation(mContext, am);
            ProgressDialogImg.startAnimation(loadingAnimation);
            TextView progressNodeTv = loadingView.findViewById(mContext.getResources().getIdentifier("progress_note", "id", mContext.getPackageName()));
            // Uses the `setText(int)` overload, so the "adding" string resource is shown rather
            // than its id number.
            progressNodeTv.setText(mContext.getResources().getIdentifier("adding", "string", mContext.getPackageName()));

            theme = mContext.getResources().getIdentifier("custom_dialog_theme", "style", mContext.getPackageName());
            loadingDialog = new Dialog(mContext, theme);// 创建自定义样式dialog
            theme = mContext.getResources().getIdentifier("dialog_transparent_bg", "drawable", mContext.getPackageName());
            loadingDialog.getWindow().setBackgroundDrawable(mContext.getResources().getDrawable(theme));
            loadingDialog.setContentView(loadingView);
            loadingDialog.setCanceledOnTouchOutside(false);
            // 不让取消加载
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            final LinearLayout llm = (LinearLayout) loadingView.findViewById(mContext.getResources().getIdentifier("ll_more_info", "id", mContext.getPackageName()));
            final ImageView moreInfo = (ImageView) loadingView.findViewById(mContext.getResources().getIdentifier("iv_more_info", "id", mContext.getPackageName()));
        }
        if (! loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

	/**
	 * Cancels and drops the dialog, so the next `showLoadingDialog` builds a fresh one. Calling it
	 * with no dialog does nothing.
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}

	/**
	 * Reads the pid stored as "currentGameProcess" (0 if absent) and reports whether any running
	 * process has that pid. The package argument does not take part in the check.
	 */
	public boolean isGameProcessRunning(String packageName) {
		SharedPreferences sp = mContext.getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
				: Context.MODE_MULTI_PROCESS);
		int processId = sp.getInt("currentGameProcess", 0);
		int pid = 0;
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
			pid = appProcess.pid;
			if (processId == pid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 解析 cache list，结果用于界面展示某些 app
	 */
	private void loadCacheFromXml() {
		VersionManager resManager = VersionManager.getInstance();
		resManager.init(mContext);

		Context cxt = mContext;
		String cacheListPath = resManager.getPrivateResDir() + "game_res/3rd/config/cache_list.config";
		File file = new File(cacheListPath);

		if (cacheAppMap.size() > 0) {
			return;
		}

		if (file.exists()) {
			String content = "";// 文件内容
			try {
				InputStreamReader isr = new InputStreamReader(
						new FileInputStream(file), "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String line = "";
				while ((line = br.readLine()) != null) {
					content += line;
				}
				isr.close();
			} catch (Exception e) {
				Log.d(LOG_TAG, "e=" + e);
			}
			cxt.getPackageManager();
			if (content != null) {
				ByteArrayInputStream bais;
				try {
					if (content.trim().equals("")) {
						return;
					}

					bais = new ByteArrayInputStream(content.getBytes());
				} catch (Exception e) {
					Log.d(LOG_TAG, "parseAppDetails e" + e);
					e.printStackTrace();
					return;
				}

				XmlPullParser xmlParse = Xml.newPullParser();
				try {
					xmlParse.setInput(bais, "UTF-8");

					int eventType = xmlParse.getEventType();

					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType != XmlPullParser.START_DOCUMENT && eventType == XmlPullParser.START_TAG
								&& xmlParse.getName().equalsIgnoreCase("glist")) {
							String gver = xmlParse.getAttributeValue(null, "gver");
							String gvname = xmlParse.getAttributeValue(null, "gvname");
							String gname = xmlParse.getAttributeValue(null, "gname");
							String gpkg = xmlParse.getAttributeValue(null, "glib");
							String spath = xmlParse.getAttributeValue(null, "savepath");
							String ppath = xmlParse.getAttributeValue(null, "ppath");
							String flag = xmlParse.getAttributeValue(null, "flag");
							int ver = 0;
							int flags = 0;
							try {
								// Nested so that flags stays 0 whenever gver fails to parse, even
								// if flag itself is numeric.
								ver = Integer.parseInt(gver);
								try {
									flags = Integer.parseInt(flag);
								} catch (Exception e) {
								}
							} catch (Exception e) {
							}

							CachedAppInfo cacheAppInfo = new CachedAppInfo(gpkg, gname, ver, gvname, ppath, flags);
							cacheAppMap.put(gpkg, cacheAppInfo);
						}
						// 如果xmlParse.next()结果为XmlPullParser.END_DOCUMENT,说明已经到了文档结尾
						eventType = xmlParse.next();
					}

					bais.close();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * Parses the cache config without filtering and sorts it with `AppCacheSorter`. It then maps
	 * each package to its position, so the preset lookups in `loadCachedApps` are direct.
	 */
	private void loadCacheFromConfig() {
		VersionManager resManager = VersionManager.getInstance();
		resManager.init(mContext);

		cacheApps = AppCacheSorter.parseAppDetailsNoFilter(mContext, resManager.getPrivateResDir() + "game_res/3rd/config/cache_list.config");
		cacheApps = AppCacheSorter.getSortedCacheApps(mContext, cacheApps);

		cacheAppIndex = new HashMap<String, Integer>();
		for (int i = 0; i < cacheApps.size(); i++) {
			cacheAppIndex.put(cacheApps.get(i).gameLib, i);
		}
	}

	@Override
	public void onBackPressed() {
		// 搜索框打开时先收起搜索框
		if (searchLayout.getVisibility() == View.VISIBLE) {
			searchLayout.setVisibility(View.GONE);
			searchInput.getText().clear();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Write cursor shared by both loaders and the `MSG_UPDATE_LIST` trim. Each load resets it to 0
	 * and it ends at the number of rows written this run.
	 */
	private int addedCount = 0;

	/**
	 * Draws `topGames` first and then its own copy of the lower rows, so positions past the top
	 * section are shifted by `topGames.size()`.
	 */
	public class AppListAdapter extends BaseAdapter implements SectionIndexer {
		private List<GameInfo> items = new ArrayList<GameInfo>();

		@Override
		public int getCount() {
			// The top list is read live from the activity, while the lower rows come from the copy
			// made in `setItems`.
			return items.size() + topGames.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (packageManager == null) {
				packageManager = mContext.getPackageManager();
			}
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.add_game_list_item_all_app2, null);
				holder = new ViewHolder();
				holder.headerLayout = convertView.findViewById(R.id.game_item_header_layout);
				holder.headerText = (TextView) convertView.findViewById(R.id.game_item_header);
				holder.itemLayout = convertView.findViewById(R.id.game_item_ll);

				holder.header2Layout = convertView.findViewById(R.id.game_item_header2_layout);
				holder.header2Text = (TextView) convertView.findViewById(R.id.game_item_header2);

				holder.iconView = (ImageView) convertView.findViewById(R.id.add_game_iv);
				holder.iconView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_icon));

				holder.nameText = (TextView) convertView.findViewById(R.id.add_game_tv);
				holder.descText = (TextView) convertView.findViewById(R.id.app_desc);

				holder.dividerView = convertView.findViewById(R.id.list_divider);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The first top row carries the "热门应用(n)" title. Missing icons are loaded from
			// `PackageManager` once and stored back on the row object, and the subtitle comes from
			// `packageDescriptions`.
			if (position < topGames.size()) {
				if (position == 0) {
					holder.headerLayout.setVisibility(View.GONE);
					holder.header2Layout.setVisibility(View.VISIBLE);
					holder.header2Text.setText("热门应用(" + topGames.size() + ")");
				} else {
					holder.header2Layout.setVisibility(View.GONE);
					holder.headerLayout.setVisibility(View.GONE);
				}
				if (topGames.get(position).iconDrawable == null) {
					try {
						PackageInfo packageInfo = packageManager.getPackageInfo(topGames.get(position).gameLib, 0);
						if (packageInfo != null) {
							topGames.get(position).iconDrawable = packageInfo.applicationInfo
									.loadIcon(packageManager);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				holder.iconView.setImageDrawable(topGames.get(position).iconDrawable);
				holder.nameText.setText(topGames.get(position).gameName);
				holder.descText.setVisibility(View.VISIBLE);
				String desc = packageDescriptions.get(topGames.get(position).getGameLib());
				holder.descText.setText(desc);

			} else {
				final int positionReal = position - topGames.size();
				GameInfo games = (GameInfo) items.get(positionReal);
				// A letter header is shown on the first row of each letter group. For sort letters
				// A, A, B, rows 0 and 2 get headers "A" and "B". Row 0 also shows the section
				// title with the row count: "所有应用" without top rows, "其他应用" with them.
				int section = getSectionForPosition(positionReal);
				if (positionReal == getPositionForSection(section)) {
					if (positionReal == 0) {
						holder.headerLayout.setVisibility(View.VISIBLE);
						holder.header2Layout.setVisibility(View.VISIBLE);
						holder.headerText.setText(games.getSortLetters().substring(0, 1));
						if (topGames.size() == 0) {
							holder.header2Text.setText("所有应用(" + items.size() + ")");
						} else {
							holder.header2Text.setText("其他应用(" + items.size() + ")");
						}
					} else {
						holder.headerLayout.setVisibility(View.VISIBLE);
						holder.header2Layout.setVisibility(View.GONE);
						holder.headerText.setText(games.getSortLetters().substring(0, 1));
					}
				} else {
					holder.headerLayout.setVisibility(View.GONE);
					holder.header2Layout.setVisibility(View.GONE);
				}
				if (items.get(positionReal).iconDrawable == null) {
					try {
						PackageInfo packageInfo = packageManager.getPackageInfo(items.get(positionReal).gameLib, 0);
						if (packageInfo != null) {
							items.get(positionReal).iconDrawable = packageInfo.applicationInfo.loadIcon(packageManager);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				holder.iconView.setImageDrawable(items.get(positionReal).iconDrawable);
				holder.nameText.setText(items.get(positionReal).gameName);
				holder.descText.setVisibility(View.GONE);
			}

			// The listener captures the adapter position and resolves it against the top list and
			// the copy again on click, using the same offset as in drawing.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					if (isRapidClick()) {
						return;
					}
					GameInfo games;
					if (position < topGames.size()) {
						games = topGames.get(position);
					} else {
						games = items.get(position - topGames.size());
					}
					final String gameLib = games.gameLib;
					// A denied add opens a dialog: its cancel button, relabelled "登录", starts
					// `LoginActivity`, and its OK button opens the member page with the user's
					// access token appended.
					if (!checkAddPermission(gameLib)) {
						final AlertDialog dialog = DialogUtil
								.createDialog(mContext, R.layout.dialog_basic_view);
						dialog.setCanceledOnTouchOutside(true);

						TextView tvDesc = (TextView) dialog.findViewById(R.id.tv_basic_dialog_desc);
						tvDesc.setText("您已拥有该应用的分身\n每个应用只能免费添加一个分身，VIP会员可以无限添加。");
						tvDesc.setTextSize(18f);
						TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_basic_dialog_cancel);
						TextView tvEnsure = (TextView) dialog.findViewById(R.id.tv_basic_dialog_ok);
						tvEnsure.setText("前往开通");
						tvCancel.setText("登录");
						tvCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, LoginActivity.class);
								intent.putExtra("title", "手机号快捷登录");
								intent.putExtra("isFoldOtherLogin", true);
								mContext.startActivity(intent);
								dialog.dismiss();
							}
						});
						tvEnsure.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CommUtils.openWebPage(mContext, ApiUrls.memberUrl + userInfo.getAccessToken());
								dialog.dismiss();
							}
						});
					} else {
						showLoadingDialog();

						final VersionManager res = VersionManager.getInstance();
						Log.e("Tongjisdk", "460||" + gameLib + "||app_add_a000||1||null||null||null||null||null||");
						res.init(mContext);
						// For style 0, or when a banner style is set, the picked package is taken
						// out of the shared recommended list.
						if (style == 0 || bannerStyle != -1) {
							List<GameInfo> games2 = ShortcutGridAdapter.recommendGames;
							if (games2 != null && games2.size() > 0) {
								for (int i = 0; i < games2.size(); i++) {
									if (games2.get(i).gameLib.equals(gameLib)) {
										games2.remove(i);
									}
								}
								ShortcutGridAdapter.recommendGames = games2;
							}
						}
						final GameInfo gi = games;
						// The add work runs off the UI thread under a screen-bright wake lock. Any
						// exception releases the lock, hides the dialog, shows a toast and posts
						// `MSG_FAILED`.
						ThreadPools.executeIo(new Runnable() {
							@SuppressLint("InvalidWakeLockTag")
							@Override
							public void run() {
								try {
									PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
									if (wakeLock != null) {
										wakeLock.release();
										wakeLock = null;
									}

									wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
											"AllAppActivity");
									wakeLock.acquire();

									String apk = null;
									// Packages that `isSkipped` reports get their installed APK
									// copied and the copy's jar path used; others use the
									// installed APK path directly.
									if (res.isSkipped(mContext, gameLib)) {
										GameUtilExt.getIntance().copyInstalledApk(gameLib);
										apk = res.getJarPath(gameLib);
									} else {
										apk = GameUtilExt.getIntance().getInstalledApkPath(gameLib);
									}

									// Opening the path as a ZIP throws when it is not a readable
									// archive, which sends the flow to the failure branch before
									// anything is recorded.
									ZipFile zipFile = new ZipFile(apk);
									int chooseUid = 0;
									if (!addedGames.containsKey(gameLib)) {
										Bitmap bmp = ChannelInfo.drawableToBitmap(gi.iconDrawable);

										GameUtilExt.saveBitmapToFile(bmp, gi.icon);
										
										gi.appProvider = null;
										gi.savePath = apk;
										boolean isEligible = false;
										int maxUid = UserUtils.getMaxUserId(mContext);
										// 选出第一个还没有该应用的 uid，都有则用 maxUid + 1
										for (int i = 0; i <= maxUid; i++) {
											if (hasPrivateSpacePkg(i, gameLib)) {
												continue;
											}
											List<SkNativeInfoBean2> skInfo = SkInfoUtils.getInfoListByUid(i);
											Log.d("AllAppActivity", "run: skInfo = " + (skInfo != null ? skInfo.size() : null));
											if (skInfo.size() <= 0 || skInfo == null) {
												chooseUid = i;
												break;
											}
											for (int j = 0; j < skInfo.size(); j++) {
												String appPackageName = skInfo.get(j).getAppPackageName();
												if (appPackageName.equals(gameLib)) {
													break;
												} else if (!appPackageName.equals(gameLib) && j == skInfo.size() - 1) {
													isEligible = true;
													chooseUid = i;
													break;
												}
											}
											if (isEligible) {
												break;
											}
											if (i == maxUid) {
												chooseUid = i + 1;
												break;
											}
										}
										// Adds the package to the preference set for the chosen
										// uid; for uid 0 this is the set that `checkAddPermission`
										// reads.
										Set<String> keySet = PrefsUtil.getStringSet2(mContext, chooseUid + "");
										Set<String> stringSet = new HashSet<String>();
										stringSet.addAll(keySet);
										stringSet.add(gameLib);
										PrefsUtil.putStringSet(mContext, chooseUid + "", stringSet);

										// Drops any existing record for the same uid and package
										// before the new record is saved below.
										List<SkNativeInfoBean2> infoList = SkInfoUtils.loadInfoList();
										if (infoList != null && infoList.size() > 0) {
											for (int i = 0; i < infoList.size(); i++) {
												Log.d("AllAppActivity", "run: skutils " + chooseUid + ", " + infoList.get(i).getUid() + ", " + infoList.get(i).getAppPackageName() + ", " + gameLib);
												if (infoList.get(i).getUid() == chooseUid && infoList.get(i).getAppPackageName().equals(gameLib)) {
													infoList.remove(i);
													SkInfoUtils.saveInfo(infoList, false);
												}
											}
										}
										SkNativeInfoBean2 sni = new SkNativeInfoBean2();
										sni.setAppPackageName(gameLib);
										// Uid 0 keeps the plain label, other uids get the uid plus
										// one appended: uid 2 yields the label followed by "3".
										sni.setAppName(chooseUid == 0 ? gi.getGameName() : gi.getGameName() + (chooseUid + 1));
										sni.setIconPath(gi.getIcon());
										sni.setApkPath(apk);
										sni.setUid(chooseUid);
										sni.setDownloadStatus(gi.getDownloadStatus());
										sni.setFlag(gi.getFlag() + "");
										sni.setCid(gi.getCid());
										sni.setGameId(gi.getGameId());
										sni.setAdt(gi.getAdt());
										sni.setHasShowRedDot(true);
										ArrayList<SkNativeInfoBean2> getSkInfo = new ArrayList<>();
										getSkInfo.add(sni);
										SkInfoUtils.saveInfo(getSkInfo,true);

										// An existing app-list entry for this package and uid is
										// removed first, so `addLocalPkg` writes a fresh one. The
										// last argument is the negated `isArmMatch` result.
										if (res.containsGameForUid(gameLib, -1, 0, chooseUid)) {
											res.removeFromAppListFile2(gameLib, chooseUid);
										}
										Log.d("AllAppActivity", "run: gameLib = " + gameLib + ", " + chooseUid + ", " + AppPackageLists.POPULAR_APPS_PACKAGES.contains(gameLib));
										res.addLocalPkg(gameLib, true, chooseUid, !Arm64Utils.isArmMatch(mContext, gameLib));
										if (VersionManager.isSpecialPackage(gameLib)) {
											UserUtils.getInstance().prepareSpecialApp(mContext, apk, gameLib, chooseUid);
										}
										if (chooseUid > 0) {
											MultiAccountHelper.onMultiAccountAdded(mContext);
										}
									} else {
										// For a package already in `addedGames`, only its type,
										// cid and save path are rewritten in both the app-list and
										// upgrade-list files.
										Map<String, String> map = new HashMap<String, String>();
										map.put("gtype", String.valueOf(5));
										map.put("cid", String.valueOf(0));
										map.put("savepath", apk);

										res.updateAppDetailInFile(gi.gameId, gameLib, map, res.getAppListConfigPath());

										res.updateAppDetailInFile(gi.gameId, gameLib, map, res.getUpgradeListPath());
									}

									GameUtilExt.getIntance().checkAndImportLoginSdk(mContext, gameLib, chooseUid);

									if (GameUtilExt.getIntance().appInfoMeta(gameLib, mContext)) {
										GameUtilExt.getIntance().addGame(mContext);
									}
									if (wakeLock != null) {
										wakeLock.release();
										wakeLock = null;
									}
									res.notifyAppStatus(gameLib, VersionManager.pendingCount);
									// The broadcast action is this app's package name plus
									// `DLIST_SUFFIX`, with "types" set to 100.
									Intent it = new Intent(mContext.getPackageName() + VersionManager.DLIST_SUFFIX);
									it.putExtra("types", 100);
									Log.d("AllAppActivity", "run: sendbroadcast ");
									mContext.sendBroadcast(it);

									// Only for the first preset package, and only when
									// `isArmMatch` holds for it, a connectivity-change intent is
									// sent to it through `PluginInstaller`.
									if (gameLib.equals("com.tencent.mm") && Arm64Utils.isArmMatch(mContext, "com.tencent.mm")) {
										final ArrayList<String> pkgs = new ArrayList<String>();
										Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
										pkgs.add("com.tencent.mm");
										PluginInstaller.getInstance().sendIntentToPackages(intent, pkgs);
									}

									dismissLoadingDialog();
									// A successful add closes the picker; the failure path stays
									// on the list so the user can retry.
									finish();
								} catch (Exception ex) {
									ex.printStackTrace();
									Log.d(LOG_TAG, "" + ex.getMessage());
									Log.d(LOG_TAG, ex.toString());
									if (wakeLock != null) {
										wakeLock.release();
										wakeLock = null;
									}
									dismissLoadingDialog();
									ToastUtils.show(mContext, "添加失败,请重试");
									uiHandler.removeMessages(MSG_FAILED);
									uiHandler.sendEmptyMessage(MSG_FAILED);
								}
							}
						});
					}
				}
			});
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getSectionForPosition(int position) {
			if (position < items.size()) {
				return items.get(position).getSortLetters().charAt(0);
			} else {
				return -1;
			}
		}

		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {

				if (items.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
					return i;
				}
			}

			return -1;
		}

		public List<GameInfo> getItems() {
			return items;
		}

		/**
		 * Copies the rows instead of keeping the caller's list, so later in-place changes to
		 * `games` reach the screen only through the next `setItems`.
		 */
		public void setItems(List<GameInfo> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}

}
