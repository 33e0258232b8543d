/*
 * Lists the device's installed, launchable apps in a searchable, letter-grouped list and, when one
 * is tapped, copies and installs that app into the plugin container, records it and closes with
 * the package as the result. Each resume posts STATE_NONE to uiHandler, whose startLoad runs
 * loadThread; that thread reads the cache config (loadCacheList plus saveInstalledApps, or
 * readConfigCache), calls refreshAppList to fill allApps and popularApps through loadFromCache or
 * scanAllApps, then posts STATE_DONE so the UI thread binds AppListAdapter. The worker and the
 * handler share allApps, popularApps, listIndex and needRefresh: setting needRefresh cuts a
 * running scan short, and the adapter only shows rows up to listIndex after STATE_DONE trims the
 * list. A tap runs addThread under a wake lock, and typing in the search box refilters through
 * filterApps.
 */
package com.zenlalio.yljt.addgame;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlalio.yljt.GameUtilExt;
import com.zenlalio.game.GameInfo;
import com.zenlalio.game.PinyinHelper;
import com.zenlalio.game.PluginInstaller;
import com.zenlalio.game.R;
import com.zenlalio.game.SortLettersComparator;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.download.AppCacheSorter;
import com.zenlalio.yljt.applist.AppListManager;
import com.zenlalio.yljt.download.AppStyleConfig;
import com.zenlalio.yljt.download.CachedAppInfo;
import com.zenlalio.yljt.download.ShortcutGridAdapter;
import com.zenlalio.yljt.download.addgame.ListRefresher;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddAllAppFragment extends BaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * These codes are the Message.what values of uiHandler, and what each does is set by
     * handleMessage, not by its name: STATE_NONE starts a load, STATE_CANCELLED publishes a
     * partial list, STATE_DONE publishes the final list, STATE_ERROR waits for a game process,
     * STATE_LOADING ends an add, STATE_ADDING shows a toast and STATE_SAVING broadcasts an added
     * package and closes.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_DONE = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_CANCELLED = 4;
    private static final int STATE_ADDING = 5;
    private static final int STATE_SAVING = 6;

    private static final int STATE_RETRY = 7;

    private static final int MODE_DEFAULT = 0;
    private static final int MODE_CACHED = 1;

    private static final boolean DEBUG_ENABLED = false;

    /**
     * Acted on by updateReceiver only while waitingForInit is true; the receiver then cancels
     * pending STATE_ERROR and STATE_LOADING and posts STATE_LOADING after 500 ms.
     */
    public static final String ACTION_INIT_FINISH = "com.galtenor.kxqp.action.init.finish";

    /**
     * On receipt, updateReceiver restarts the load by reposting STATE_NONE.
     */
    public static final String ACTION_UPDATE_CACHE = "com.galtenor.kxqp.action.update.cacheap";

    private static final String TAG6 = "PrivSpacAllAppActivity";

    /**
     * Posted to uiHandler by addThread after an add throws.
     */
    private static final int MSG_ADD_FAILED = 100;

    private static final boolean SHOW_TRACE = false;

    private static final boolean SHOW_DETAIL = false;
    public static final String[] SOCIAL_APP_PACKAGES = {
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.tencent.mobileqqi",
            "com.tencent.qqlite",
            "com.immomo.momo",
            "com.sina.weibo",
            "com.alibaba.android.babylon",
            "com.duowan.mobile",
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
            "com.facebook.groups"
    };

    /**
     * Packages given a pass of their own before the main scan in both scanAllApps and
     * loadFromCache. isExcludedPackage matches any package whose name contains one of these
     * entries and routes it to popularApps, so while the array stays empty no row lands in
     * popularApps.
     */
    public static String[] extraPackages = new String[0];

    /**
     * Keyed by package name; getView shows the value under each popular row, and a missing key
     * sets null text.
     */
    public static final Map<String, String> appDescriptions = new HashMap<String, String>();

    /**
     * isBlacklisted returns true for an exact match against any entry, so these packages never
     * reach either list.
     */
    public static final String[] SYSTEM_WHITELIST = {
            "com.google.android.gms", "com.google.android.play.games", "com.android.vending", "com.qihoo360.mobilesafe",
    };
    private ProgressDialog progressDialog;

    private long startTime;
    private boolean hasDone = true;
    /**
     * Static, so it guards across instances as well. startLoad refuses to start a second
     * loadThread while it is true, and the thread clears it only after posting STATE_DONE.
     */
    private static boolean isLoading = false;
    private PackageManager packageManager;

    /**
     * Static and held only while addThread works; each add releases any earlier lock before
     * acquiring a new one, and every exit path of the thread releases it.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Set on the load thread from whether cache_list.config exists. It picks the cache path in
     * refreshAppList, and in scanAllApps it decides whether icons are loaded from PackageManager
     * up front or left null for the adapter to load.
     */
    private boolean cacheFileExists;
    /**
     * True only while saveInstalledApps runs; a load that starts then reads the config through
     * readConfigCache instead of reparsing it with loadCacheList.
     */
    private static boolean cacheSaving = false;

    public static final int STYLE_NORMAL = 1;
    private static final int STYLE_HORIZONTAL = 0;

    /**
     * Read from AppStyleConfig in createContentView. When the style is horizontal or any banner
     * style is set, tapping an app also removes it from ShortcutGridAdapter.recommendGames.
     */
    private static int listStyle = STYLE_NORMAL;

    private static int bannerStyle = -1;

    private boolean waitingForInit = false;

    /**
     * Cross-thread stop and republish flag. A scan that began with it false stops at its next
     * check once STATE_LOADING sets it true; STATE_DONE republishes the list only while it is
     * false; a STATE_CANCELLED with a positive count clears it.
     */
    private boolean needRefresh = false;
    /**
     * Makes only the first completed load call queryAppList, after STATE_DONE has already been
     * posted.
     */
    private boolean firstLoad = true;
    private boolean isCancelled = false;
    private RelativeLayout searchLayout;
    private EditText searchInput;
    private TextView cancelButton;
    private ImageView clearButton;
    private PinyinHelper pinyinHelper;
    private SortLettersComparator sortComparator;
    private View emptyLayout;
    private View listLayout;
    private View rootView;

    private ListView appListView;
    private TextView noAppText;
    /**
     * Reused in place rather than cleared: each scan overwrites slots from index 0 through
     * listIndex and appends past the old size, and STATE_DONE later removes every entry at index
     * listIndex or above.
     */
    private List<GameInfo> allApps = new ArrayList<GameInfo>();
    /**
     * Rows shown ahead of all others in the adapter; filled only from extraPackages matches and
     * cleared at the start of each scan.
     */
    private List<GameInfo> popularApps = new ArrayList<GameInfo>();
    /**
     * Package name of each app already in the container, mapped to its GameInfo. The host's own
     * package maps to null, and a null value makes both scan paths and createGameInfo skip that
     * package.
     */
    private Map<String, GameInfo> existingGames = new HashMap<String, GameInfo>();
    /**
     * Filled once per instance by readConfigCache; scanAllApps takes name, version and icon path
     * from here before asking PackageManager.
     */
    private Map<String, CachedAppInfo> cachedAppMap = new HashMap<String, CachedAppInfo>();
    /**
     * Sorted cache entries from loadCacheList; cachedAppIndex maps each package to its position
     * here, and loadFromCache runs only when both hold entries.
     */
    private ArrayList<CachedAppInfo> cachedApps;
    private HashMap<String, Integer> cachedAppIndex;
    private Toast toast;
    private AppListAdapter adapter = new AppListAdapter();
    /**
     * Packages that handle messaging, wireless settings or dialing intents; isDefaultApp reports
     * true for them, so they are never listed.
     */
    private Map<String, Boolean> defaultAppMap = new HashMap<String, Boolean>();
    private ImageView backSearchButton;
    private InputMethodManager inputMethodManager;
    private long lastClickTime;

    /**
     * A click counts as too fast when it comes within 1000 ms of the last accepted one, and only
     * accepted clicks move lastClickTime, so repeated taps do not stretch the window. Example:
     * accepted at 0 ms, a tap at 600 ms is rejected, and a tap at 1100 ms is accepted because 1100
     * - 0 is at least 1000.
     */
    private boolean isClickTooFast() {
        final int minClickDelayTime = 1000;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < minClickDelayTime) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }


    /**
     * Needs rootView to be inflated first; createContentView calls it right after inflating.
     */
    private void findViews() {
        noAppText = rootView.findViewById(R.id.add_game_no_apk_text);
        noAppText.setText(R.string.no_installed_app);
        emptyLayout = rootView.findViewById(R.id.add_game_no_apk_layout);
        appListView = rootView.findViewById(R.id.add_game_lv);
        listLayout = rootView.findViewById(R.id.add_game_list_layout);
    }

    /**
     * Built lazily by showLoadingDialog; dismissDialogs sets it back to null, so every add builds
     * a fresh dialog.
     */
    private Dialog addingDialog = null;
    /**
     * The arg1 of the last STATE_CANCELLED. The scroll listener shows its loading toast only while
     * this is positive, and STATE_DONE resets it to 0.
     */
    private int currentCount = 0;

    /**
     * The next slot of allApps a scan writes to; once a scan ends, it equals the number of apps
     * that scan placed in allApps.
     */
    private int listIndex = 0;

    VersionManager dataManager;

    private static final String GAME_DIR_NAME = "game_res";

    private static final String DEFAULT_APK_SUB_PATH = GAME_DIR_NAME + "/3rd/";

    /**
     * Joined to a base folder from VersionManager, so the cache file is read at getPrivateResDir()
     * + "game_res/3rd/config/cache_list.config", and icon PNGs are written under
     * getDefaultResDir() + "game_res/3rd/icon/".
     */
    private static final String APP_CONFIG_SUB_PATH = DEFAULT_APK_SUB_PATH + "config/";

    private static final String APP_ICON_SUB_PATH = DEFAULT_APK_SUB_PATH + "icon/";



    /**
     * When scrolling stops on the last row while a partial list is shown (currentCount above 0), a
     * loading toast appears. lastPos and lastY hold the resting spot of the last toast: a second
     * stop at that same spot skips the toast and clears both values, so a third stop there shows
     * it again.
     */
    private void setupScrollListener() {
        appListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastPos = 0;
            int lastY = 0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) { //滚动到底
                        if (currentCount > 0) {
                            View v = view.getChildAt(view.getChildCount() - 1);
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
                            final int v_y = location[1];

                            // Both the last visible position and the on-screen y of the bottom
                            // child must differ from the stored values before the toast shows.
                            if (view.getLastVisiblePosition() != lastPos && lastY != v_y) {
                                int resid = view.getContext().getResources().getIdentifier("loading", "string", view.getContext().getPackageName());
                                String tips = view.getContext().getResources().getString(resid);
                                Toast.makeText(view.getContext(), tips, Toast.LENGTH_SHORT).show();
                                lastPos = view.getLastVisiblePosition();
                                lastY = v_y;
                                return;
                            }
                        }
                    }
                }
                lastPos = 0;
                lastY = 0;

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //滚动时一直调用
            }
        });
    }


    /**
     * Built on the thread that constructs the activity, so every case runs on the UI thread; the
     * load and add threads post here instead of touching views.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_NONE:
                    startLoad();
                    break;
                // Broadcasts the package under an action made of the host package name plus
                // "add_game", then closes the screen.
                case STATE_SAVING:
                    String gamePkg = (String) msg.obj;
                    Intent addIntent = new Intent(mContext.getPackageName() + "add_game");
                    addIntent.putExtra("pkg", gamePkg);
                    mContext.sendBroadcast(addIntent);
                    finish();
                    break;
                // A positive arg1 clears needRefresh so the later STATE_DONE republishes, while 0
                // empties both lists. Setting the search box text to its own value fires
                // onTextChanged, so filterApps reapplies the current query to the new list.
                case STATE_CANCELLED:
                    currentCount = msg.arg1;
                    Log.d(TAG6, "mCurrentCount:_" + currentCount);

                    if (currentCount > 0) {
                        needRefresh = false;
                    } else {
                        allApps.clear();
                        popularApps.clear();
                    }
                    if (listLayout != null) {
                        listLayout.setVisibility(View.VISIBLE);
                    }
                    if (appListView.getAdapter() != null) {
                        adapter.setApps(allApps);
                        Log.d("===list = ", "MSG_UPDATE_LIST");
                        ListRefresher.onListUpdated();


                        if (searchInput != null) {
                            searchInput.setText(searchInput.getText() + "");
                        }
                    } else {
                        appListView.setAdapter(adapter);
                        ListRefresher.onListUpdated();

                    }
                    break;
                case STATE_ADDING:
                    String pkg = (String) msg.obj;
                    if (pkg != null) {
                        Toast.makeText(mContext, pkg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // While the stored game process is running, this message reposts itself every 10 s
                // (1000 * 10 ms); once the process is gone, STATE_LOADING follows after 500 ms.
                case STATE_ERROR:
                    String packages = (String) msg.obj;
                    if (packages != null && isGameRunning(packages)) {
                        Message message = uiHandler.obtainMessage(STATE_ERROR);
                        message.obj = msg.obj;
                        uiHandler.sendMessageDelayed(message, 1000 * 10);
                    } else {
                        uiHandler.sendEmptyMessageDelayed(STATE_LOADING, 500);
                    }
                    break;
                // Closes the dialogs and sets needRefresh, which stops a scan that is running. The
                // string resource is chosen by arg1: 0 picks add_success, any other value picks
                // add_fail.
                case STATE_LOADING:
                    dismissDialogs();
                    needRefresh = true;
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility((allApps.size() + popularApps.size()) == 0 ? View.VISIBLE : View.GONE);
                    }

                    int resid = mContext.getResources().getIdentifier(msg.arg1 == 0 ? "add_success" : "add_fail", "string", mContext.getPackageName());
                    mContext.getResources().getString(resid);

                    if (toast != null) {
                        toast.cancel();
                    }
                    break;
                // Ends a load: the list is shown, and the empty view appears only when both lists
                // are empty.
                case STATE_DONE:
                    currentCount = 0;

                    if (listLayout != null) {
                        listLayout.setVisibility(View.VISIBLE);
                    }
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility((allApps.size() + popularApps.size()) == 0 ? View.VISIBLE : View.GONE);
                    }
                    // Skipped while needRefresh is set, so a load that was cut short does not
                    // republish over what the UI already holds.
                    if (!needRefresh) {
                        // Removes from the end down to listIndex, so each removal leaves lower
                        // indices untouched. Example: size 10 and listIndex 7 remove indices 9, 8
                        // and 7, leaving 7 entries.
                        for (int i = allApps.size() - 1; i >= listIndex; i--) {
                            allApps.remove(i);
                        }
                        if (appListView.getAdapter() != null) {
                            adapter.setApps(allApps);
                            Log.d("===list = ", "MSG_SEARCH_DONE-adapter != null");
                            ListRefresher.onListUpdated();

                            // Resetting the text to itself triggers onTextChanged, so an active
                            // search is filtered again against the trimmed list.
                            if (searchInput != null) {
                                searchInput.setText(searchInput.getText() + "");
                            }
                        } else {
                            appListView.setAdapter(adapter);
                            adapter.setApps(allApps);
                            Log.d("===list = ", "MSG_SEARCH_DONE-adapter = null");
                            ListRefresher.onListUpdated();
                        }
                    }
                    dismissDialogs();
                    break;
            }
        }
    };

    /**
     * Registered in createContentView and unregistered in onDestroy.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (waitingForInit && intent.getAction().equals(ACTION_INIT_FINISH)) {
                    waitingForInit = false;
                    intent.getStringExtra("pkg");
                    uiHandler.removeMessages(STATE_ERROR);
                    uiHandler.removeMessages(STATE_LOADING);
                    uiHandler.sendEmptyMessageDelayed(STATE_LOADING, 500);
                } else if (intent.getAction().equals(ACTION_UPDATE_CACHE)) {
                    uiHandler.removeMessages(STATE_NONE);
                    uiHandler.sendEmptyMessageDelayed(STATE_NONE, 0);
                    return;
                }
            }
        }
    };

    /**
     * Holds the result of queryAppList from the first completed load.
     */
    private int processCode = -1;

    @Override
    protected void initViews() {
        searchLayout = rootView.findViewById(R.id.rl_search_after);
        searchLayout.setOnClickListener(this);
        searchInput = rootView.findViewById(R.id.et_input);
        searchInput.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        clearButton = rootView.findViewById(R.id.iv_remove_input);
        clearButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
        TextView toolbar = rootView.findViewById(R.id.tv_toolbar);
        toolbar.setText("交流群123456789");
        ImageView back = rootView.findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        ImageView search = rootView.findViewById(R.id.iv_searchApp);
        search.setOnClickListener(this);
        backSearchButton = rootView.findViewById(R.id.iv_back_search_after);
        backSearchButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected View createContentView() {
        AppListManager.getInstance(mContext).loadAppListByType(1);
        StatisticsUploader.uploadData(mContext.getApplicationContext(), "460", "app_add_f000", "1");
        startTime = System.currentTimeMillis();
        firstLoad = true;
        isCancelled = false;
        listStyle = AppStyleConfig.getStyle(mContext);
        bannerStyle = AppStyleConfig.getBannerStyle(mContext);
        pinyinHelper = PinyinHelper.getInstance();
        sortComparator = new SortLettersComparator();

        rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.activity_priv_spac_all_app, null, false);
        findViews();
        setupScrollListener();
        // The list stays hidden until STATE_CANCELLED or STATE_DONE makes it visible.
        if (listLayout != null) {
            listLayout.setVisibility(View.GONE);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_INIT_FINISH);
        intentFilter.addAction(ACTION_UPDATE_CACHE);
        mContext.registerReceiver(updateReceiver, intentFilter);
        ListRefresher.init(mContext);
        return rootView;
    }

    /**
     * Filters a copy of allApps, so allApps itself is never changed. A null query does nothing, an
     * empty one shows everything, and the result is sorted and handed to the adapter, which copies
     * it.
     */
    private void filterApps(String query) {
        if (query == null) {
            return;
        }
        List<GameInfo> filteredApps = new ArrayList<>();
        List<GameInfo> apps = new ArrayList<>();
        apps.addAll(allApps);
        if (TextUtils.isEmpty(query)) {
            filteredApps = apps;
        } else {
            filteredApps.clear();
            // True only for ASCII letters. Such a query is matched against the pinyin spelling
            // from getSelling; an app is kept when its spelling occurs inside the upper-cased
            // query or starts with the query's own spelling. Example: spelling "ABC" and query
            // "abcd" gives "ABCD".indexOf("ABC") = 0, so it is kept. Any other query is a plain
            // substring test on the display name.
            boolean isChineseCharacter = query.matches("[a-zA-Z]+");
            if (isChineseCharacter) {
                Log.d(TAG6, "您输入的属于字符类型");
                for (GameInfo appInfo : apps) {
                    String gameName = pinyinHelper.getSelling(appInfo.getGameName());

                    if ((query.toUpperCase().indexOf(gameName.toUpperCase()) != -1
                            || gameName.toUpperCase().startsWith(pinyinHelper.getSelling(query).toUpperCase()))) {
                        filteredApps.add(appInfo);

                        Log.d("1111000===", "name:_" + gameName);
                        Log.d("1111000===", "gameName:_" + appInfo.gameName);
                    }
                }
            } else {
                for (GameInfo appInfo : apps) {
                    if (appInfo.getGameName().contains(query)) {
                        filteredApps.add(appInfo);
                    }
                }
            }
        }

        // The adapter shows a letter header only at the first row that carries a given letter, so
        // rows are sorted with sortComparator before being handed over.
        Collections.sort(filteredApps, sortComparator);

        adapter.setApps(filteredApps);

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Every keystroke refilters; the clear button shows only while the box has text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        filterApps(s.toString());
        if (!TextUtils.isEmpty(s.toString())) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * inputMethodManager is first obtained when the search icon is tapped, so cancel only hides
     * the keyboard after that. Clearing the text fires onTextChanged, which restores the full
     * list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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

            case R.id.iv_searchApp:
                searchLayout.setVisibility(View.VISIBLE);
                searchInput.requestFocus();
                inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.iv_remove_input:
                if (searchInput != null) {
                    searchInput.setText("");
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            searchInput.getText().clear();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHandler.removeMessages(STATE_NONE);
        uiHandler.sendEmptyMessageDelayed(STATE_NONE, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Both threads are kept in fields so onDestroy can interrupt them and drop the references.
     */
    private Thread loadThread = null;

    private Thread addThread = null;

    /**
     * If a load is already running, this only closes the dialogs. Otherwise a worker thread reads
     * the cache, fills the lists, posts STATE_DONE and clears isLoading.
     */
    private void startLoad() {
        if (isLoading) {

            dismissDialogs();
            return;
        }
        isLoading = true;
        if (dataManager == null) {
            dataManager = VersionManager.getInstance();
            dataManager.init(mContext);
        }

        loadThread = new Thread() {
            @Override
            public void run() {
                // The existence check decides the whole path: with the file present and no save in
                // progress, the sorted cache is parsed and apps missing from it are appended;
                // otherwise readConfigCache fills cachedAppMap, or does nothing when the file is
                // absent.
                String cache = dataManager.getPrivateResDir() + APP_CONFIG_SUB_PATH + "cache_list.config";
                cacheFileExists = new File(cache).exists();
                if (cacheFileExists && !cacheSaving) {
                    loadCacheList();
                    saveInstalledApps();
                } else {
                    readConfigCache();
                }
                refreshAppList();

                uiHandler.sendEmptyMessage(STATE_DONE);

                isLoading = false;
                // Runs after STATE_DONE has been posted, so the list is shown before queryAppList
                // is called.
                if (firstLoad) {
                    dataManager = VersionManager.getInstance();
                    dataManager.init(mContext);
                    processCode = dataManager.queryAppList();
                    firstLoad = false;
                }
            }
        };
        loadThread.start();
    }

    /**
     * Appends to the cache every installed app that loadCacheList did not index. Apps that are
     * both filtered by AppCacheSorter and flagged as system are skipped, as are apps with no
     * launch intent. Each kept app's icon is written as a PNG and its entry is serialized through
     * CachedAppInfo.CacheToSb; the joined string goes to addCacheApp. cacheSaving stays true for
     * the whole run, and the filter map is filled before and cleared after.
     */
    private void saveInstalledApps() {
        cacheSaving = true;
        AppCacheSorter.fillMFilterMap(this.mContext);
        Context context = this.mContext;
        PackageManager pm = context.getPackageManager();

        List<ApplicationInfo> apps = null;

        try {
            apps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {

        }

        // If getInstalledApplications threw, the count is 0 and nothing is written.
        int size = apps != null ? apps.size() : 0;

        ArrayList<CachedAppInfo> cacheinfo = null;

        for (int i = 0; i < size; i++) {
            try {
                ApplicationInfo info = null;

                if (apps != null && apps.size() > 0) {
                    info = apps.get(i);
                }

                // Apps already in the parsed cache are not saved again.
                if (cachedAppIndex != null && cachedAppIndex.containsKey(info.packageName)) {
                    continue;
                }

                if (AppCacheSorter.filteredApp(info.packageName) && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                Intent launchIntent = pm.getLaunchIntentForPackage(info.packageName);
                if (launchIntent == null) {
                    continue;
                }

                PackageInfo pi = pm.getPackageInfo(info.packageName, 0);

                String packageName = pi.packageName;
                String verName = pi.versionName;
                int verCode = pi.versionCode;
                String gameName = info.loadLabel(pm).toString();
                Drawable icon = pi.applicationInfo.loadIcon(pm);
                // The icon path is fixed per package, so saving overwrites the PNG from any
                // earlier run.
                String ppath = dataManager.getDefaultResDir() + APP_ICON_SUB_PATH + packageName + ".png";

                // Any launcher icon type is drawn into a bitmap; an icon without a size gives
                // null and that app is skipped.
                Bitmap b = GameUtilExt.drawableToBitmap(icon);
                if (b != null && gameName != null) {
                    GameUtilExt.saveBitmapToFile(b, ppath);
                    if (cacheinfo == null) {
                        cacheinfo = new ArrayList<CachedAppInfo>();
                    }
                    CachedAppInfo cacheAppInfo = new CachedAppInfo(packageName, gameName,
                            verCode, verName, ppath, info.flags);
                    cacheinfo.add(cacheAppInfo);
                }

            } catch (Exception e) {
            }
        }

        // addCacheApp is called only when at least one new app was found.
        if (cacheinfo != null && cacheinfo.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cacheinfo.size(); i++) {
                sb.append(CachedAppInfo.CacheToSb(cacheinfo.get(i)));

            }
            Log.v(TAG6, sb.toString() + "---");
            dataManager.addCacheApp(sb.toString());
        }
        AppCacheSorter.clearFilterMap();
        cacheSaving = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mContext.unregisterReceiver(updateReceiver);

        if (allApps != null) {
            allApps.clear();
        }

        if (existingGames != null) {
            existingGames.clear();
        }

        if (cachedAppMap != null) {
            cachedAppMap.clear();
        }

        if (popularApps != null) {
            popularApps.clear();
        }

        if (cachedApps != null) {
            cachedApps.clear();
        }

        if (cachedAppIndex != null) {
            cachedAppIndex.clear();
        }

        uiHandler.removeCallbacksAndMessages(null);
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }

        if (addThread != null) {
            addThread.interrupt();
            addThread = null;
        }
    }

    /**
     * Synchronized on the activity. existingGames is rebuilt from VersionManager's game list
     * before either path runs, so both paths skip what is already added; the cache path needs both
     * the file flag and non-empty cachedApps and cachedAppIndex.
     */
    private synchronized void refreshAppList() {
        existingGames.clear();
        VersionManager dataManager = VersionManager.getInstance();
        dataManager.init(mContext);
        List<GameInfo> list = dataManager.getGameList(false);
        // The host package is stored with a null value, and the scan paths skip null-valued
        // packages, so the host never appears.
        existingGames.put(mContext.getPackageName(), null);
        for (GameInfo game : list) {
            existingGames.put(game.gameLib, game);
        }

        if (cacheFileExists && cachedAppIndex != null && cachedApps != null &&
                cachedAppIndex.size() > 0 && cachedApps.size() > 0) {
            loadFromCache();
        } else {
            scanAllApps();
        }
    }

    /**
     * A substring match against extraPackages; a true result sends the app to popularApps.
     * Example: an entry "foo" matches "com.foo.bar".
     */
    private boolean isExcludedPackage(String packageName) {
        final boolean fullMatch = false;
        return matchesExtraPackage(packageName, fullMatch);
    }

    /**
     * With fullMatch, a package must equal an entry; otherwise it only has to contain one. A null
     * package or an empty extraPackages gives false, and the first match ends the loop.
     */
    private boolean matchesExtraPackage(String packageName, boolean fullMatch) {
        boolean found = false;
        if (packageName != null) {
            for (int i = 0; i < extraPackages.length; i++) {
                String extraPackage = extraPackages[i];
                boolean matched = false;
                if (fullMatch) {
                    if (packageName.equals(extraPackage)) {
                        matched = true;
                    }
                } else if (packageName.contains(extraPackage)) {
                    matched = true;
                }
                if (matched) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * True for packages in defaultAppMap or ending in ".stk", ".stk1" or ".stk2"; null or empty
     * gives false.
     */
    private boolean isDefaultApp(String pkg) {
        boolean isDefault = false;
        boolean inMaps = false;
        if (pkg != null && pkg.length() != 0) {
            inMaps = defaultAppMap.get(pkg) != null;
        } else {
            return false;
        }

        if (inMaps ||
                pkg.endsWith(".stk") ||
                pkg.endsWith(".stk1") ||
                pkg.endsWith(".stk2")) {

            isDefault = true;
        }
        return isDefault;
    }

    /**
     * A null package or an exact SYSTEM_WHITELIST match gives true. Otherwise the "black_list"
     * string in the "appsConfig" preferences is split on ";", and any non-empty piece contained in
     * the package name gives true. Example: "abc;;def" gives "abc", "" and "def"; the empty piece
     * is skipped, and "com.def.x" matches. Preferences are read again on each call, which means
     * once per scanned app.
     */
    private boolean isBlacklisted(String packageName) {
        if (packageName == null) return true;
        for (int i = 0; i < SYSTEM_WHITELIST.length; i++) {
            if (packageName.equals(SYSTEM_WHITELIST[i])) {
                return true;
            }
        }
        final SharedPreferences prefs = mContext.getSharedPreferences("appsConfig",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : 4);
        boolean isBlacklisted = false;
        String listStr;
        listStr = prefs.getString("black_list", null);

        Log.v(TAG6, "black_list:" + listStr);
        if (listStr != null) {
            // split drops trailing empty pieces but keeps inner ones, so the length check is what
            // skips them.
            String[] blacklist = listStr.split(";");
            if (blacklist != null) {
                for (int i = 0; i < blacklist.length; i++) {
                    if (blacklist[i].length() > 0 && packageName.contains(blacklist[i])) {
                        isBlacklisted = true;
                        break;
                    }
                }
            }
        }
        return isBlacklisted;
    }

    /**
     * Decides whether an app may be listed. An empty name gives false. With no network, or with no
     * stored "app_list", every app passes. Otherwise a package passes only if it contains a
     * non-empty entry. Example: list "com.a;com.b" lets "com.ab.c" pass, because it contains
     * "com.a".
     */
    private boolean isInAppList(String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        boolean value = false;
        if (!GameUtilExt.getIntance().isNetworkConnected(mContext)) {
            return true;
        }

        final SharedPreferences prefs = mContext.getSharedPreferences("appsConfig",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : 4);
        String listStr = prefs.getString("app_list", null);
        if (listStr == null) {
            return true;
        }
        String[] whitelist = listStr.split(";");
        if (whitelist != null) {
            for (int i = 0; i < whitelist.length; i++) {
                if (whitelist[i].length() > 0 && packageName.contains(whitelist[i])) {
                    value = true;
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Full scan without the sorted cache. Pass one builds entries for extraPackages; pass two
     * walks all installed apps, or extraPackages through getApplicationInfo when that query
     * returned nothing. Both passes take cached name and icon from cachedAppMap when present and
     * write into allApps at listIndex. The method ends by clearing isCancelled and sorting
     * allApps.
     */
    private void scanAllApps() {
        Context context = AddAllAppFragment.this.mContext;

        PackageManager pm = context.getPackageManager();

        // needRefresh is recorded at entry: only a scan that began with it false can be stopped
        // when it turns true, and only one that began with it true clears it at the end.
        boolean originalRefresh = needRefresh;
        listIndex = 0;
        int currentSize = allApps.size();

        List<ApplicationInfo> apps = null;

        try {
            apps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
        }

        // Handlers of messaging, wireless settings and dialing are kept out of the list
        try {
            pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO), 0);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            List<ResolveInfo> mmsHandlers = pm.queryIntentActivities(intent, 0);
            // When no activity handles the SMS content type, the SENDTO handlers are recorded
            // instead.
            if (mmsHandlers == null || mmsHandlers.size() == 0) {
                mmsHandlers = pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO), 0);
            }
            for (int i = 0; i < mmsHandlers.size(); i++) {
                ResolveInfo resInfo = mmsHandlers.get(i);
                defaultAppMap.put(resInfo.activityInfo.packageName, true);
            }

            List<ResolveInfo> smsHandlers = pm.queryIntentActivities(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
            for (int i = 0; i < smsHandlers.size(); i++) {
                ResolveInfo resInfo = smsHandlers.get(i);
                defaultAppMap.put(resInfo.activityInfo.packageName, true);
            }

            List<ResolveInfo> phoneHandlers = pm.queryIntentActivities(new Intent(Intent.ACTION_DIAL), 0);
            for (int i = 0; i < phoneHandlers.size(); i++) {
                ResolveInfo resInfo = phoneHandlers.get(i);
                defaultAppMap.put(resInfo.activityInfo.packageName, true);
            }
        } catch (Exception e) {

        }
        try {

            popularApps.clear();

            VersionManager dataManager = VersionManager.getInstance();
            dataManager.init(context);

            // With no installed-app list, pass two runs over extraPackages by index, so appCount
            // must match that array's length.
            int appCount;
            if (apps != null && apps.size() > 0) {
                appCount = apps.size();
            } else {
                appCount = extraPackages.length;
            }
            // Packages added in pass one, so pass two skips them.
            Map<String, String> duplicateCheckMap = new HashMap<String, String>();

            for (int i = 0; i < extraPackages.length; i++) {
                if (isCancelled) {
                    break;
                }

                // A stop request mid-scan sorts what is there, posts STATE_CANCELLED with count 0,
                // which makes the handler empty both lists, and leaves the loop; needRefresh stays
                // true, so STATE_DONE will not republish.
                if (!originalRefresh) {
                    if (needRefresh) {
                        Collections.sort(allApps, sortComparator);
                        uiHandler.removeMessages(STATE_CANCELLED);
                        Message message = uiHandler.obtainMessage(STATE_CANCELLED);
                        message.arg1 = 0;
                        uiHandler.sendMessage(message);
                        break;
                    }
                }

                // A package already listed, or already in existingGames, is built only once.
                if (!duplicateCheckMap.containsKey(extraPackages[i])) {//判断是否重复
                    boolean alreadyExists = existingGames.containsKey(extraPackages[i]);
                    if (!alreadyExists) {
                        GameInfo app = null;
                        try {
                            final boolean cacheContainsPkg = cachedAppMap.containsKey(extraPackages[i]);

                            String gameName = null;
                            String gameLib = null;
                            String verName = null;
                            int verCode = 0;
                            Drawable icon = null;
                            Bitmap bmp = null;

                            // The cached name, version and icon are used first; the icon is
                            // decoded from the stored PNG only when that file exists.
                            if (cacheContainsPkg) {
                                CachedAppInfo cached = cachedAppMap.get(extraPackages[i]);
                                gameName = cached.gameName;
                                gameLib = cached.gameLib;
                                verName = cached.verName;
                                verCode = cached.verCode;
                                String ppath = cached.icon;
                                if (ppath != null && new File(ppath).exists()) {
                                    bmp = BitmapFactory.decodeFile(ppath);
                                    if (bmp != null) {
                                        icon = new BitmapDrawable(AddAllAppFragment.this.mContext.getResources(), bmp);
                                    }
                                }
                            }

                            PackageInfo pi = pm.getPackageInfo(extraPackages[i], 0);

                            // PackageManager fills in when the cache gave no icon or no name, but
                            // the icon is loaded here only when the cache file exists; without it
                            // the icon stays null and getView loads it later.
                            if (pi != null && (icon == null || gameName == null)) {
                                gameName = pi.applicationInfo.loadLabel(pm).toString();
                                gameLib = pi.packageName;
                                verName = pi.versionName;
                                verCode = pi.versionCode;
                                if (cacheFileExists) {
                                    icon = pi.applicationInfo.loadIcon(pm);
                                }
                            }

                            // An entry is built when an icon is available or when there is no
                            // cache file at all, since icons are loaded lazily in that case.
                            if (icon != null || !cacheFileExists) {
                                if (gameName != null) {
                                    // The game id is the decimal text of the hashCode of name plus
                                    // package, so it can begin with "-".
                                    app = new GameInfo((gameName + gameLib).hashCode() + "",
                                            verName, "0", gameName, gameLib, 1, 1, 0, 1);
                                    app.version = verCode + "";
                                    app.iconDrawable = icon;
                                    app.downloadStatus = 1;
                                    app.icon = dataManager.getIconPath(app);
                                    app.dmd5 = "";
                                    app.omd5 = "";
                                    app.nmd5 = "";
                                    app.downloadType = 0;
                                    app.autodl = false;
                                    app.forceUpdate = "0";
                                    app.size = 0L;
                                    app.savePath = GameUtilExt.getIntance().getInstalledApkPath(gameLib); //本地包的路径
                                    app.cid = 0;
                                    app.sid = 0;
                                    app.patch = false;
                                    app.notifyTitle = "";
                                    app.notifyMsg = "";
                                    app.nettype = 1;
                                    app.level = "1";
                                    app.appProvider = null;

                                    duplicateCheckMap.put(app.gameLib, app.gameLib);

                                    // The sort letter is the first character of the pinyin
                                    // spelling, upper-cased when it is A to Z and "#" otherwise.
                                    // Example: a spelling that starts with "9" gives "#".
                                    String hanzi = app.gameName;
                                    String pinyin = pinyinHelper.getSelling(hanzi);
                                    String sortString = pinyin.substring(0, 1).toUpperCase();

                                    // 正则表达式，判断首字母是否是英文字母
                                    if (sortString.matches("[A-Z]")) {
                                        app.setSortLetters(sortString.toUpperCase());
                                    } else {
                                        app.setSortLetters("#");
                                    }
                                    // Apps matching extraPackages go to the popular rows and do
                                    // not take an allApps slot.
                                    if (this.isExcludedPackage(app.gameLib)) {
                                        popularApps.add(app);
                                    } else {
                                        // Within the old size, slots are overwritten; past it,
                                        // entries are appended. Example: with 5 old entries, apps
                                        // one to five replace slots 0 to 4 and the sixth is
                                        // appended.
                                        if (currentSize > listIndex) {
                                            allApps.set(listIndex++, app);

                                        } else {
                                            listIndex++;
                                            allApps.add(app);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e2) {
                        }
                    }
                }
            }

            for (int i = 0; i < appCount; i++) {
                if (isCancelled) {
                    break;
                }

                if (!originalRefresh) {
                    if (needRefresh) {
                        Collections.sort(allApps, sortComparator);
                        uiHandler.removeMessages(STATE_CANCELLED);
                        Message message = uiHandler.obtainMessage(STATE_CANCELLED);
                        message.arg1 = 0;
                        uiHandler.sendMessage(message);
                        break;
                    }
                }

                ApplicationInfo info = null;
                try {
                    if (apps != null && apps.size() > 0) {
                        info = apps.get(i);
                    } else {
                        // Reached only when the installed-app query returned nothing, so i also
                        // counts through extraPackages.
                        info = pm.getApplicationInfo(extraPackages[i], 0);
                    }

                    final boolean cacheContainsPkg = cachedAppMap.containsKey(info.packageName);

                    String gameName = null;
                    String gameLib = null;
                    String verName = null;
                    int verCode = 0;
                    int flag = 0;
                    Drawable icon = null;
                    Bitmap bmp = null;

                    if (cacheContainsPkg) {
                        CachedAppInfo cached = cachedAppMap.get(info.packageName);
                        gameName = cached.gameName;
                        gameLib = cached.gameLib;
                        verName = cached.verName;
                        verCode = cached.verCode;
                        flag = cached.flags;
                        String ppath = cached.icon;
                        if (ppath != null && new File(ppath).exists()) {
                            bmp = BitmapFactory.decodeFile(ppath);
                            if (bmp != null) {
                                icon = new BitmapDrawable(AddAllAppFragment.this.mContext.getResources(), bmp);
                            }
                        }
                    }

                    PackageInfo pi = pm.getPackageInfo(info.packageName, 0);


                    if (pi == null) {
                        continue;
                    }
                    // Default handlers and system-flagged apps are dropped before the
                    // preference-based checks.
                    boolean isDefault = isDefaultApp(info.packageName);
                    if (isDefault) {
                        continue;
                    }

                    boolean isSysApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    if (isSysApp) {
                        continue;
                    }

                    // An app passes when the app list allows it and the black list does not.
                    boolean isInAppList = isInAppList(info.packageName);
                    boolean add = (isInAppList && !isBlacklisted(info.packageName)) || (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    if (add) {
                        // The package and version come from PackageManager whenever the cache
                        // lacked a name or an icon.
                        if (gameName == null || gameName.length() == 0 || icon == null) {
                            gameLib = pi.packageName;
                            verName = pi.versionName;
                            verCode = pi.versionCode;
                        }

                        String installedApkPath = GameUtilExt.getIntance().getInstalledApkPath(info.packageName);

                        // Already-added packages follow the same rule as createGameInfo. A null
                        // value is skipped. For a gameType other than 4, a non-zero cid is
                        // skipped, and so is a savePath whose file still exists. Entries of
                        // gameType 4, or with no savePath, or whose saved file is gone, are listed
                        // again.
                        if (duplicateCheckMap.containsKey(gameLib)) {
                            continue;
                        }
                        if (existingGames.containsKey(gameLib)) {
                            if (existingGames.get(gameLib) != null) {
                                if (existingGames.get(gameLib).gameType != 4) {
                                    if (existingGames.get(gameLib).cid != 0) {
                                        continue;
                                    }

                                    if (existingGames.get(gameLib).savePath == null) {
                                    } else {
                                        if (existingGames.get(gameLib).savePath == null) {
                                            continue;
                                        }

                                        if (new File(existingGames.get(gameLib).savePath).exists()) {
                                            continue;
                                        }
                                    }
                                }
                            } else {
                                continue;
                            }
                        }

                        if (gameName == null || gameName.length() == 0) {
                            gameName = info.loadLabel(pm).toString();
                        }
                        // As in pass one, icons are only loaded up front when the cache file
                        // exists.
                        if (icon == null && cacheFileExists) {
                            icon = pi.applicationInfo.loadIcon(AddAllAppFragment.this.mContext.getPackageManager());
                        }

                        GameInfo app = new GameInfo((gameName + gameLib).hashCode() + "",
                                verName, "0", gameName, gameLib, 1, 1, 0, 1);
                        app.version = verCode + "";
                        app.iconDrawable = icon;
                        app.downloadStatus = 1;
                        app.icon = dataManager.getIconPath(app);
                        app.dmd5 = "";
                        app.omd5 = "";
                        app.nmd5 = "";
                        app.downloadType = 0;
                        app.autodl = false;
                        app.forceUpdate = "0";
                        app.size = 0L;
                        // This pass leaves savePath empty; pass one and createGameInfo store the
                        // installed APK path.
                        app.savePath = ""; //本地包的路径
                        app.cid = 0;
                        app.sid = 0;
                        app.patch = false;
                        app.notifyTitle = "";
                        app.notifyMsg = "";
                        app.nettype = 1;
                        app.level = "1";
                        app.appProvider = null;

                        // The checks are repeated after the slow build steps, so a stop request
                        // takes effect before the entry is inserted.
                        if (isCancelled) {
                            break;
                        }

                        if (!originalRefresh) {
                            if (needRefresh) {
                                uiHandler.removeMessages(STATE_CANCELLED);
                                Collections.sort(allApps, sortComparator);

                                Message message = uiHandler.obtainMessage(STATE_CANCELLED);
                                message.arg1 = 0;
                                uiHandler.sendMessage(message);
                                break;
                            }
                        }

                        String hanzi = app.gameName;
                        String pinyin = pinyinHelper.getSelling(hanzi);
                        String sortString = pinyin.substring(0, 1).toUpperCase();

                        // 正则表达式，判断首字母是否是英文字母
                        if (sortString.matches("[A-Z]")) {
                            app.setSortLetters(sortString.toUpperCase());
                        } else {
                            app.setSortLetters("#");
                        }

                        try {
                            // Only apps with a launch intent are inserted into allApps.
                            Intent intent = AddAllAppFragment.this.mContext.getPackageManager().getLaunchIntentForPackage(gameLib);
                            if (intent != null) {
                                if (currentSize > listIndex) {
                                    allApps.set(listIndex++, app);
                                } else {
                                    listIndex++;
                                    allApps.add(app);
                                }
                            }
                        } catch (Exception e2) {
                        }

                    }
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A scan that began with needRefresh set clears it here, so its STATE_DONE republishes the
        // list.
        if (originalRefresh) {
            needRefresh = false;
        }
        isCancelled = false;

        // Stale entries past listIndex are still in the list during this sort; STATE_DONE removes
        // everything at index listIndex or above afterward.
        Collections.sort(allApps, sortComparator);
    }

    /**
     * Builds the lists from the sorted cache instead of PackageManager's app list. Popular rows
     * come from extraPackages found in cachedAppIndex, and all other rows from cachedApps in cache
     * order after the same filters scanAllApps uses. Each entry is built by createGameInfo, which
     * checks that the package is still installed.
     */
    private void loadFromCache() {
        Context context = AddAllAppFragment.this.mContext;
        PackageManager pm = context.getPackageManager();

        listIndex = 0;
        int currentSize = allApps.size();

        // Handlers of messaging, wireless settings and dialing are kept out of the list
        try {
            pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO), 0);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            List<ResolveInfo> mmsHandlers = pm.queryIntentActivities(intent, 0);
            if (mmsHandlers == null || mmsHandlers.size() == 0) {
                mmsHandlers = pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO), 0);
            }
            for (int i = 0; i < mmsHandlers.size(); i++) {
                ResolveInfo resInfo = mmsHandlers.get(i);
                defaultAppMap.put(resInfo.activityInfo.packageName, true);
            }

            List<ResolveInfo> smsHandlers = pm.queryIntentActivities(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
            for (int i = 0; i < smsHandlers.size(); i++) {
                ResolveInfo resInfo = smsHandlers.get(i);
                defaultAppMap.put(resInfo.activityInfo.packageName, true);
            }

            List<ResolveInfo> phoneHandlers = pm.queryIntentActivities(new Intent(Intent.ACTION_DIAL), 0);
            for (int i = 0; i < phoneHandlers.size(); i++) {
                ResolveInfo resInfo = phoneHandlers.get(i);
                defaultAppMap.put(resInfo.activityInfo.packageName, true);
            }
        } catch (Exception e) {

        }
        try {
            // needRefresh is held true while the cache is walked and cleared at the end, so the
            // STATE_DONE posted afterward republishes the list.
            needRefresh = true;
            popularApps.clear();
            VersionManager dataManager = VersionManager.getInstance();
            dataManager.init(context);
            // Packages already added are skipped before any lookup in the cache index.
            for (int i = 0; i < extraPackages.length; i++) {
                if (existingGames.containsKey(extraPackages[i])) {
                    continue;
                }
                GameInfo app = null;
                try {
                    if (cachedAppIndex.containsKey(extraPackages[i])) {
                        Integer position = cachedAppIndex.get(extraPackages[i]);
                        app = createGameInfo(cachedApps.get(position));
                    }

                    if (app != null && this.isExcludedPackage(app.gameLib)) {
                        popularApps.add(app);
                        // A partial list is published when the popular count plus one is a
                        // multiple of 10, so at 9, 19, 29 and so on, with the count as arg1.
                        boolean sentMessage = (popularApps.size() + 1) % 10 == 0;
                        if (sentMessage) {
                            uiHandler.removeMessages(STATE_CANCELLED);
                            Message message = uiHandler.obtainMessage(STATE_CANCELLED);
                            message.arg1 = popularApps.size();
                            uiHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e2) {
                    Log.e(TAG6, e2.getLocalizedMessage() + " ==");
                }
            }

            int count = 0;
            if (cachedApps != null && cachedApps.size() > 0) {
                count = cachedApps.size();
            } else {
                count = extraPackages.length;
            }
            // Each cache entry is dropped if black-listed, not allowed by the app list, already
            // added, an exact extraPackages entry handled above, a default handler or flagged as
            // system.
            for (int i = 0; i < count; i++) {
                CachedAppInfo cached = cachedApps.get(i);
                boolean isBlack = isBlacklisted(cached.gameLib);
                if (isBlack || !isInAppList(cached.gameLib)) {
                    continue;
                }

                boolean exists = existingGames.containsKey(cached.gameLib);
                if (exists) {
                    continue;
                }

                // Exact matching here leaves out only the packages the first pass already handled.
                boolean matches = matchesExtraPackage(cached.gameLib, true);
                if (matches) {
                    continue;
                }

                boolean isDefault = isDefaultApp(cached.gameLib);
                if (isDefault) {
                    continue;
                }

                boolean isSysApp = (cached.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (isSysApp) {
                    continue;
                }

                GameInfo app = createGameInfo(cached);
                if (app == null) {
                    continue;
                }


                // Same slot rule as scanAllApps: overwrite within the old size, append past it.
                if (currentSize > listIndex) {
                    allApps.set(listIndex++, app);
                } else {
                    listIndex++;
                    allApps.add(app);
                }
            }
        } catch (Exception e) {
            Log.e(TAG6, ",Exception:" + e.getLocalizedMessage());
        }

        // Cleared here so STATE_DONE, which only acts while the flag is false, republishes.
        if (needRefresh) {
            needRefresh = false;
        }
        isCancelled = false;
    }

    /**
     * Builds a list entry from a cache record, or returns null when the package is already added
     * under the same rules as scanAllApps, or when PackageManager no longer knows it. The stored
     * PNG icon is preferred; if it is missing, or the cached name is null, label, package, version
     * and icon are all taken from PackageManager. The sort letter is copied from the cache, and
     * savePath is the installed APK path.
     */
    private GameInfo createGameInfo(CachedAppInfo cached) {
        String installedApkPath = GameUtilExt.getIntance().getInstalledApkPath(cached.gameLib);

        //已经加入过了此应用
        boolean exists = existingGames.containsKey(cached.gameLib);
        // A null value, as stored for the host package, always rejects.
        if (exists) {
            if (existingGames.get(cached.gameLib) != null) {
                if (existingGames.get(cached.gameLib).gameType != 4) {
                    if (existingGames.get(cached.gameLib).cid != 0) {
                        return null;
                    }

                    if (existingGames.get(cached.gameLib).savePath == null) {

                    } else {
                        if (existingGames.get(cached.gameLib).savePath == null) {
                            return null;
                        }

                        if (new File(existingGames.get(cached.gameLib).savePath).exists()) {
                            return null;
                        }
                    }
                }
            } else {
                return null;
            }
        }

        String gameName = cached.gameName;
        String gameLib = cached.gameLib;
        String verName = cached.verName;
        int verCode = cached.verCode;
        Drawable icon = null;
        String ppath = cached.icon;
        Bitmap bmp = null;
        if (ppath != null && new File(ppath).exists()) {
            bmp = BitmapFactory.decodeFile(ppath);
            if (bmp != null) {
                icon = new BitmapDrawable(AddAllAppFragment.this.mContext.getResources(), bmp);
            }
        }

        // packageManager is cached in a field shared with getView and fetched on first use.
        if (packageManager == null) {
            packageManager = AddAllAppFragment.this.mContext.getPackageManager();
        }

        PackageInfo pi = null;
        try {
            pi = packageManager.getPackageInfo(cached.gameLib, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }


        // A package that is no longer installed makes getPackageInfo throw, which leaves pi null
        // and returns null.
        if (pi == null) {
            return null;
        }

        // Name, package, version and icon are replaced together, so a fallback entry never mixes
        // cached and fresh fields.
        if ((icon == null || gameName == null) && pi != null) {
            gameName = pi.applicationInfo.loadLabel(packageManager).toString();
            gameLib = pi.packageName;
            verName = pi.versionName;
            verCode = pi.versionCode;
            icon = pi.applicationInfo.loadIcon(packageManager);
        }
        if (dataManager == null) {
            dataManager = VersionManager.getInstance();
            dataManager.init(AddAllAppFragment.this.mContext);
        }

        GameInfo app = new GameInfo((gameName + gameLib).hashCode() + "",
                verName, "0", gameName, gameLib, 1, 1, 0, 1);
        app.version = verCode + "";
        app.iconDrawable = icon;
        app.downloadStatus = 1;
        app.icon = dataManager.getIconPath(app);
        app.dmd5 = "";
        app.omd5 = "";
        app.nmd5 = "";
        app.downloadType = 0;
        app.autodl = false;
        app.forceUpdate = "0";
        app.size = 0L;
        app.savePath = installedApkPath; //本地包的路径
        app.cid = 0;
        app.sid = 0;
        app.patch = false;
        app.notifyTitle = "";
        app.notifyMsg = "";
        app.nettype = 1;
        app.level = "1";
        app.appProvider = null;

        // The cache record supplies the sort letter, so none is computed from pinyin on this path.
        app.setSortLetters(cached.getSortLetters());
        return app;
    }

    /**
     * Row views found once per inflated row and kept in the view's tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        View headerLayout;
        View header2Layout;
        View itemLayout;
        TextView headerText;
        TextView header2Text;
        ImageView iconView;
        TextView nameText;
        View extraView;
        View dividerView;
        TextView descText;
    }
    /**
     * Rows are all of popularApps first, then filteredApps. filteredApps is the adapter's own
     * list, refilled by setApps, while popularApps is read live from the activity.
     */
    public class AppListAdapter extends BaseAdapter implements SectionIndexer {

        private List<GameInfo> filteredApps = new ArrayList<>();
        /**
         * Copies into the internal list, so later changes to the caller's list do not show until
         * the next setApps.
         */
        public void setApps(List<GameInfo> apps) {
            filteredApps.clear();
            filteredApps.addAll(apps);
            notifyDataSetChanged();
        }

        public List<GameInfo> getApps() {
            return filteredApps;
        }

        @Override
        public int getCount() {
            // The total counts both groups, so positions below popularApps.size() are popular
            // rows.
            return filteredApps.size() + popularApps.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a popular row or a regular row. The first popular row shows the popular group
         * header with its count; a regular row shows a letter header when it is the first row with
         * its letter, and index 0 also shows the group header, worded by whether popular rows
         * exist. Missing icons are loaded from PackageManager and stored back in the GameInfo, so
         * later binds reuse them.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder holder;
            if (position == filteredApps.size()) {
                for (int i = 0; i < filteredApps.size(); i++) {
                    Log.d(TAG6, filteredApps.get(i).getGameName() + "--");
                }
            }
            Log.d(TAG6, "position:_" + position + "  count:_" + getCount() + "  size:_" + filteredApps.size());
            String pkgName = AddAllAppFragment.this.mContext.getPackageName();
            if (packageManager == null) {
                packageManager = AddAllAppFragment.this.mContext.getPackageManager();
            }
            // 对页面控件的全局变量赋值
            if (view == null) {
                LayoutInflater li = LayoutInflater.from(AddAllAppFragment.this.mContext);
                view = li.inflate(R.layout.add_game_list_item_all_app2, null);
                holder = new ViewHolder();
                holder.headerLayout = view.findViewById(R.id.game_item_header_layout);
                holder.headerText = view.findViewById(R.id.game_item_header);
                holder.itemLayout = view.findViewById(R.id.game_item_ll);
                holder.header2Layout = view.findViewById(R.id.game_item_header2_layout);
                holder.header2Text = view.findViewById(R.id.game_item_header2);
                holder.iconView = view.findViewById(R.id.add_game_iv);
                holder.iconView.setImageDrawable(AddAllAppFragment.this.mContext.getResources().getDrawable(R.drawable.default_icon));
                holder.nameText = view.findViewById(R.id.add_game_tv);
                holder.descText = view.findViewById(R.id.app_desc);
                holder.dividerView = view.findViewById(R.id.list_divider);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Popular rows always show a description, looked up by package in appDescriptions.
            if (position < popularApps.size()) {
                GameInfo app = popularApps.get(position);

                if (position == 0) {
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.header2Layout.setVisibility(View.VISIBLE);
                    holder.header2Text.setText("热门应用" + "(" + popularApps.size() + ")");
                } else {
                    holder.header2Layout.setVisibility(View.GONE);
                    holder.headerLayout.setVisibility(View.GONE);
                }

                if (popularApps.get(position).iconDrawable == null) {
                    try {
                        PackageInfo pi = packageManager.getPackageInfo(popularApps.get(position).gameLib, 0);
                        if (pi != null) {
                            popularApps.get(position).iconDrawable = pi.applicationInfo.loadIcon(packageManager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                holder.iconView.setImageDrawable(popularApps.get(position).iconDrawable);
                holder.nameText.setText(popularApps.get(position).gameName);
                holder.descText.setVisibility(View.VISIBLE);
                String desc = appDescriptions.get(popularApps.get(position).getGameLib());
                holder.descText.setText(desc);
            } else {
                // Regular rows index filteredApps after subtracting the popular row count.
                int index = position - popularApps.size();

                final GameInfo mAppInfo = filteredApps.get(index);
                int section = getSectionForPosition(index);
                int nextSection = getSectionForPosition(index + 1);

                // A header shows when this row is the first one with its letter. Example: letters
                // A, A, B give headers at index 0 and index 2, and none at index 1.
                if (index == getPositionForSection(section)) {
                    // 当前首字母是否需要显示
                    if (index == 0) {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.header2Layout.setVisibility(View.VISIBLE);
                        holder.headerText.setText(mAppInfo.getSortLetters().substring(0, 1));

                        if (popularApps.size() == 0) {
                            holder.header2Text.setText("所有应用" + "(" + filteredApps.size() + ")");
                        } else {
                            holder.header2Text.setText("其他应用" + "(" + filteredApps.size() + ")");
                        }
                    } else {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.header2Layout.setVisibility(View.GONE);
                        holder.headerText.setText(mAppInfo.getSortLetters().substring(0, 1));
                    }
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.header2Layout.setVisibility(View.GONE);
                }

                // The icon loaded here is kept on the GameInfo, so scrolling back does not query
                // PackageManager again.
                if (filteredApps.get(index).iconDrawable == null) {
                    try {
                        PackageInfo pi = packageManager.getPackageInfo(filteredApps.get(index).gameLib, 0);
                        if (pi != null) {
                            filteredApps.get(index).iconDrawable = pi.applicationInfo.loadIcon(packageManager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.iconView.setImageDrawable(filteredApps.get(index).iconDrawable);
                holder.nameText.setText(filteredApps.get(index).gameName);
                holder.descText.setVisibility(View.GONE);
            }
            // A new listener is set on each bind and captures this row's position, resolving the
            // app again at click time.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }
                    GameInfo mAppInfo;
                    // The same split as getView: popular rows first, then filteredApps shifted by
                    // the popular count.
                    if (position < popularApps.size()) {
                        mAppInfo = popularApps.get(position);
                    } else {
                        mAppInfo = filteredApps.get(position - popularApps.size());
                    }
                    final String gameLib = mAppInfo.gameLib;
                    // If Arm64Utils.isArmMatch returns false, a toast is shown and nothing is
                    // added.
                    boolean result = Arm64Utils.isArmMatch(mContext, gameLib);
                    Log.d(TAG6, "onClick: armMatch = " + result);
                    if (!result) {
                        ToastUtils.show(mContext, mContext.getResources().getString(R.string.app_not_support_64_abi));
                        return;
                    }

                    showLoadingDialog();
                    final VersionManager dataManager = VersionManager.getInstance();

                    Log.e("Tongjisdk", "460||" + gameLib + "||app_add_a000||1||null||null||null||null||null||");
                    dataManager.init(AddAllAppFragment.this.mContext);

                    // In horizontal style, or when a banner style is set, the tapped app is
                    // removed from the recommended shortcut list.
                    if (listStyle == STYLE_HORIZONTAL || bannerStyle != -1) {
                        List<GameInfo> games = ShortcutGridAdapter.recommendGames;

                        if (games != null && games.size() > 0) {
                            for (int i = 0; i < games.size(); i++) {

                                if (games.get(i).gameLib.equals(gameLib)) {
                                    games.remove(i);
                                }
                            }
                            ShortcutGridAdapter.recommendGames = games;
                        }
                    }

                    final GameInfo app = mAppInfo;

                    // Runs the add off the UI thread. It holds a screen-bright wake lock, checks
                    // the APK, updates or creates the app's records, installs it through
                    // PluginInstaller when it is new, runs the login-SDK and metadata steps, then
                    // sets the result and closes. Any exception releases the lock, closes the
                    // dialog, shows a toast and posts MSG_ADD_FAILED.
                    addThread = new Thread() {
                        @Override
                        @SuppressLint("InvalidWakeLockTag")
                        public void run() {
                            try {
                                PowerManager pm = (PowerManager) AddAllAppFragment.this.mContext.getSystemService(Context.POWER_SERVICE);
                                // A lock left by an earlier add is released first, so only one
                                // lock is held at a time.
                                if (wakeLock != null) {
                                    wakeLock.release();
                                    wakeLock = null;
                                }
                                wakeLock = pm.newWakeLock(
                                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG6);
                                wakeLock.acquire();

                                String installedApkPath = GameUtilExt.getIntance().getInstalledApkPath(gameLib);
                                // A missing or unreadable APK throws here and goes to the catch
                                // block; a missing classes.dex is only logged.
                                ZipFile zipFile = new ZipFile(installedApkPath);
                                ZipEntry entry = zipFile.getEntry("classes.dex");
                                if (entry == null) {
                                    Log.d(TAG6, "no classes.dex continue apk = " + installedApkPath);
                                }
                                // A package already known gets its gtype, cid and savepath
                                // rewritten in both the app list config and the upgrade list
                                // instead of being installed again.
                                boolean existing = existingGames.containsKey(gameLib);
                                if (existing) {
                                    String savePath = installedApkPath;
                                    Map<String, String> backupInfo = new HashMap<String, String>();
                                    backupInfo.put("gtype", String.valueOf(1));
                                    backupInfo.put("cid", String.valueOf(0));
                                    backupInfo.put("savepath", savePath);

                                    dataManager.updateAppDetailInFile(app.gameId, gameLib, backupInfo, dataManager.getAppListConfigPath());
                                    dataManager.updateAppDetailInFile(app.gameId, gameLib, backupInfo, dataManager.getUpgradeListPath());
                                } else {
                                    // A new package is copied first; the install then reads it
                                    // from VersionManager's jar path.
                                    GameUtilExt.getIntance().copyInstalledApk(gameLib);

                                    String savePath = dataManager.getJarPath(gameLib);
                                    Log.d("apkSavePath = ", savePath);
                                    boolean installed = PluginInstaller.getInstance().install(savePath, 0);
                                    // If the plugin install fails, the wake lock is released, the
                                    // dialog closes and the thread returns early without finishing
                                    // the screen.
                                    if (!installed) {
                                        if (wakeLock != null) {
                                            wakeLock.release();
                                            wakeLock = null;
                                        }
                                        dismissDialogs();
                                        AddAllAppFragment.this.showToast("添加失败,请重试");
                                        return;
                                    }
                                    // The package is added to a new set built from the stored one,
                                    // and that set is written back under key "0".
                                    Set<String> set = PrefsUtil.getStringSet2(AddAllAppFragment.this.mContext, "0");
                                    Set<String> set2 = new HashSet<>();
                                    set2.addAll(set);
                                    set2.add(gameLib);
                                    PrefsUtil.putStringSet(AddAllAppFragment.this.mContext, "0", set2);
                                    // Any icon type is drawn into a bitmap; an icon without a
                                    // size gives null and no icon file is saved.
                                    Bitmap b = GameUtilExt.drawableToBitmap(app.iconDrawable);
                                    GameUtilExt.saveBitmapToFile(b, app.icon);
                                    app.appProvider = null;
                                    app.savePath = savePath;
                                    dataManager.saveGameInfo(app);
                                    GameUtilExt.create(AddAllAppFragment.this.mContext);
                                }
                                // Runs for both new and existing packages; addGame follows only
                                // when appInfoMeta returns true.
                                GameUtilExt.getIntance().checkAndImportLoginSdk(AddAllAppFragment.this.mContext, gameLib);
                                boolean patched = GameUtilExt.getIntance().appInfoMeta(gameLib, AddAllAppFragment.this.mContext);
                                if (patched) {
                                    GameUtilExt.getIntance().addGame(AddAllAppFragment.this.mContext);
                                }
                                if (wakeLock != null) {
                                    wakeLock.release();
                                    wakeLock = null;
                                }
                                // The lock is released before the status notification and the
                                // closing steps.
                                dataManager.notifyAppStatus(gameLib, VersionManager.pendingCount);
                                // For this one package, when Arm64Utils.isArm64New returns false,
                                // a connectivity-change intent is sent to it through
                                // PluginInstaller.
                                if (gameLib.equals("com.tencent.mm") && !Arm64Utils.isArm64New(AddAllAppFragment.this.mContext, "com.tencent.mm")) {
                                    ArrayList<String> packageList = new ArrayList<String>();
                                    Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
                                    packageList.add("com.tencent.mm");
                                    PluginInstaller.getInstance().sendIntentToPackages(intent, packageList);
                                }
                                Intent intent = new Intent();
                                intent.putExtra("pkg", gameLib);
                                // The caller receives RESULT_OK with the added package under
                                // "pkg".
                                AddAllAppFragment.this.setResult(RESULT_OK, intent);
                                dismissDialogs();
                                finish();

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TAG6, e.getMessage());
                                Log.d(TAG6, e.toString());
                                // Every failure path releases the lock so the screen is not kept
                                // on.
                                if (wakeLock != null) {
                                    wakeLock.release();
                                    wakeLock = null;
                                }
                                dismissDialogs();
                                ToastUtils.show(mContext, "添加失败,请重试");
                                uiHandler.removeMessages(MSG_ADD_FAILED);
                                uiHandler.sendEmptyMessage(MSG_ADD_FAILED);
                            }
                        }

                    };
                    addThread.start();
                }
            });

            return view;

        }

        @Override
        public int getSectionForPosition(int position) {
            if (position < filteredApps.size()) {
                return filteredApps.get(position).getSortLetters().charAt(0);
            } else {
                return -1;
            }

        }

        @Override
        public int getPositionForSection(int section) {
            // A linear scan that returns the first row whose upper-cased sort letter has the given
            // code, or -1 when none does.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = filteredApps.get(i).getSortLetters().toUpperCase();
                char firstChar = sortStr.charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

    }

    /**
     * The dialog is built from resources looked up by name at runtime, with a spinning image and
     * the "adding" text. Back is consumed and touches outside do nothing, so only dismissDialogs
     * closes it; it is shown only if not already showing.
     */
    public void showLoadingDialog() {
        if (addingDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View dialogView = inflater.inflate(mContext.getResources().getIdentifier("custom_progress_dialog", "layout", mContext.getPackageName()), null, false);

            int mLayoutId = mContext.getResources().getIdentifier("custom_progress_dialog_layout01", "id", mContext.getPackageName());
            ImageView mSpinnerImg = dialogView.findViewById(mContext.getResources().getIdentifier("custom_progress_dialog_img", "id", mContext.getPackageName()));
            int mSpinnerId = mContext.getResources().getIdentifier("spinner", "drawable", mContext.getPackageName());
            mSpinnerImg.setImageDrawable(mContext.getResources().getDrawable(mSpinnerId));
            int AnimationId = mContext.getResources().getIdentifier("progress_animator", "anim", mContext.getPackageName());
            Animation mAnimation = AnimationUtils.loadAnimation(mContext, AnimationId);
            mSpinnerImg.startAnimation(mAnimation);

            TextView textView = dialogView.findViewById(mContext.getResources().getIdentifier("progress_note", "id", mContext.getPackageName()));
            textView.setText(mContext.getResources().getIdentifier("adding", "string", mContext.getPackageName()));

            int dialogStyleId = mContext.getResources().getIdentifier("custom_dialog_theme", "style", mContext.getPackageName());
            addingDialog = new Dialog(mContext, dialogStyleId);
            int dialogBgId = mContext.getResources().getIdentifier("dialog_transparent_bg", "drawable", mContext.getPackageName());
            addingDialog.getWindow().setBackgroundDrawable(mContext.getResources().getDrawable(dialogBgId));
            addingDialog.setContentView(dialogView);
            addingDialog.setCanceledOnTouchOutside(false);
            // Returning true for the back key keeps it from closing the dialog.
            addingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            LinearLayout ll_more_info = dialogView.findViewById(mContext.getResources().getIdentifier("ll_more_info", "id", mContext.getPackageName()));
            ImageView iv_more_info = dialogView.findViewById(mContext.getResources().getIdentifier("iv_more_info", "id", mContext.getPackageName()));
        }

        if (!addingDialog.isShowing())
            addingDialog.show();

    }

    /**
     * A new, non-cancellable spinner dialog is created on every call; dismissDialogs cancels it
     * but keeps the reference.
     */
    private void showCleanProgress() {
        progressDialog = new ProgressDialog(mContext);
        int id = mContext.getResources().getIdentifier("ad_cleaning", "string", mContext.getPackageName());
        String text = mContext.getResources().getString(id);
        progressDialog.setTitle(text);

        id = mContext.getResources().getIdentifier("ad_cleaning_pls_wait", "string", mContext.getPackageName());
        text = mContext.getResources().getString(id);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(false);//按下返回键将不能取消
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        /**
         *  @setIndeterminate 设置是否使用明确的进度显示
         *
         *  如果设置为true，进度条将无法显示具体的进度，只是来回旋转
         *  如果设置为false，才能显示出具体的进度
         */
        progressDialog.setIndeterminate(false);
        progressDialog.show();  //显示
    }


    /**
     * Cancels both dialogs; addingDialog is dropped so the next add builds a new one.
     */
    private void dismissDialogs() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (addingDialog != null) {
            addingDialog.cancel();
            addingDialog = null;
        }
    }

    /**
     * The answer depends only on the pid stored under "currentGameProcess" in the "gameInfo"
     * preferences, not on the package passed in. If no pid is stored, 0 is used.
     */
    public boolean isGameRunning(String gamePackageName) {
        SharedPreferences preferences = mContext.getSharedPreferences(
                "gameInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : 4);
        // True when any running process has that pid.
        int gamePid = preferences.getInt("currentGameProcess", 0);

        ActivityManager am =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Get the list of running processes on the device
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
            // Check to see if the currently-running process is the specified game process.
            if (gamePid == appProcess.pid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills cachedAppMap from cache_list.config once per instance and returns at once if the map
     * already has entries. The file is read into one string with line breaks dropped, then parsed
     * as XML; each "glist" tag becomes a CachedAppInfo keyed by its "glib" attribute. A missing
     * file, blank content or a parse error leaves the map as far as it got.
     */
    private void readConfigCache() {
        VersionManager dataManager = VersionManager.getInstance();
        dataManager.init(this.mContext);
        Context context = AddAllAppFragment.this.mContext;
        String configPath = dataManager.getPrivateResDir() + APP_CONFIG_SUB_PATH + "cache_list.config";
        File f = new File(configPath);

        // The early return keeps repeated loads from parsing the file again.
        if (cachedAppMap.size() > 0) {
            return;
        }

        if (f.exists()) {
            FileInputStream fis;
            InputStreamReader isr;
            String information = "";
            String line;
            try {
                fis = new FileInputStream(f);
                isr = new InputStreamReader(fis, "UTF-8");
                BufferedReader br = new BufferedReader(isr);

                // Lines are joined with no separator, which the XML parser accepts because tags
                // carry the structure.
                while ((line = br.readLine()) != null) {
                    information += line;
                }
                isr.close();
            } catch (Exception e) {
                Log.d(TAG6, "e=" + e);
            }


            PackageManager pm = context.getPackageManager();
            if (information != null) {
                ByteArrayInputStream xmlStream = null;
                try {
                    // Blank content returns without parsing, leaving the map empty.
                    if (information.trim().equals("")) {
                        return;
                    }
                    xmlStream = new ByteArrayInputStream(information.getBytes());
                } catch (Exception e) {
                    Log.d(TAG6, "parseAppDetails e" + e);
                    e.printStackTrace();
                    return;
                }

                XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setInput(xmlStream, "UTF-8");
                    int event = parser.getEventType();
                    CachedAppInfo cacheinfo = null;
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                // A later "glist" with the same "glib" replaces the earlier entry.
                                if (parser.getName().equalsIgnoreCase("glist")) {

                                    String gverCode = parser.getAttributeValue(null, "gver");
                                    String gverName = parser.getAttributeValue(null, "gvname");
                                    String gameName = parser.getAttributeValue(null, "gname");
                                    String gameLib = parser.getAttributeValue(null, "glib");
                                    String savepath = parser.getAttributeValue(null, "savepath");
                                    String ppath = parser.getAttributeValue(null, "ppath");
                                    String flags = parser.getAttributeValue(null, "flag");


                                    int cver = 0;
                                    int cflags = 0;
                                    // The flag is parsed only after the version parses. Example:
                                    // gver "abc" leaves both version and flags at 0 even when the
                                    // flag is valid.
                                    try {
                                        cver = Integer.parseInt(gverCode);
                                        try {
                                            cflags = Integer.parseInt(flags);
                                        } catch (Exception e2) {
                                        }
                                    } catch (Exception e) {

                                    }
                                    cacheinfo = new CachedAppInfo(gameLib, gameName,
                                            cver, gverName, ppath, cflags);
                                    cachedAppMap.put(gameLib, cacheinfo);
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                        }
                        event = parser.next();
                    }
                    xmlStream.close();
                } catch (XmlPullParserException e1) {
                    e1.printStackTrace();
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }

            }
            return;
        }
        return;
    }

    /**
     * Parses the cache file without filtering, sorts it with AppCacheSorter, and indexes each
     * package to its position in the sorted list.
     */
    private void loadCacheList() {
        VersionManager dataManager = VersionManager.getInstance();
        dataManager.init(this.mContext);
        Context mContext = AddAllAppFragment.this.mContext;

        cachedApps = AppCacheSorter.parseAppDetailsNoFilter(mContext, dataManager.getPrivateResDir() + APP_CONFIG_SUB_PATH + "cache_list.config");
        cachedApps = AppCacheSorter.getSortedCacheApps(mContext, cachedApps);

        // If the list holds a package twice, the later position wins in the index.
        cachedAppIndex = new HashMap<String, Integer>();
        for (int i = 0; i < cachedApps.size(); i++) {
            cachedAppIndex.put(cachedApps.get(i).gameLib, i);
        }
    }
}
