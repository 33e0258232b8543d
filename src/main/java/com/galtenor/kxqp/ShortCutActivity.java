/*
 * Bridges a home-screen shortcut to a game run inside a plugin VM, and covers the wait with a
 * loading screen and an ad. createContentView reads the game id, lib and user from the intent. It
 * turns away non-members who ask for a clone (uid not 0) and users with a saved password, and
 * otherwise has AdPresenter load an ad, or goes straight to finishLaunch when the game is already
 * installed in the VM. The ad callbacks, the countdown and the skip button lead to finishLaunch,
 * which runs refreshAppState to start the game (initialising the VM and installing through handler
 * messages when needed) and closes the screen two seconds later. The handler, the static game
 * fields and needReload are the state these steps share.
 */
package com.galtenor.kxqp;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.torsarix.nui.yhsuper.bean.ADBean;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.game.PluginInstaller;
import com.zenlalio.game.PluginResources;
import com.zenlalio.game.R;
import com.zenlalio.yljt.GameUtilExt;
import com.zenlalio.game.SmtServService;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.download.AbiManager;
import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.yljt.download.ShortcutGridAdapter;
import com.zenlalio.yljt.download.ImageLoader2;
import com.zenlalio.yljt.addgame.AdActionHandler;
import com.zenlalio.yljt.addgame.AdPresenter;
import com.zenlalio.yljt.addgame.AppConfig;
import com.zenlalio.yljt.addgame.AppLaunchRecorder;
import com.zenlalio.yljt.addgame.ArticleActivity;
import com.zenlalio.yljt.addgame.BaseActivity;
import com.zenlalio.yljt.addgame.CommUtils;
import com.zenlalio.yljt.addgame.DataCache;
import com.zenlalio.yljt.addgame.AdStatsHelper;
import com.zenlalio.yljt.addgame.DialogUtil;
import com.zenlalio.yljt.addgame.LoginActivity;
import com.zenlalio.yljt.addgame.MainActivity;
import com.zenlalio.yljt.addgame.NetworkUtil;
import com.zenlalio.yljt.addgame.SignPwdActivity;
import com.zenlalio.yljt.addgame.PrefsUtil;
import com.zenlalio.yljt.addgame.SkInfoUtils;
import com.zenlalio.yljt.addgame.ApiUrls;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

/**
 * Also the click listener for its own skip and remove-ad views. The public show and onSplash
 * methods are the entry points for ad content, and AdPresenter is built with a reference to this
 * activity.
 */
public class ShortCutActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_GAMELIB = "gamelib";
    public static final String EXTRA_GAMEID = "gameid";
    public static final String EXTRA_SAVE_PATH = "savePath";
    public static final String EXTRA_FLAG = "flag";
    public static final String EXTRA_USER = "user";
    /**
     * Read as an int with default -1; any value present in the intent, 0 included, skips the
     * redirect to SignPwdActivity.
     */
    public static final String EXTRA_IS_NEED_PWD = "isNeedPwd";

    /**
     * Message codes for handler. LOAD_PLT initialises the VM, then chains to REINSTALL_FOR_NEW
     * when obj is an APK path String, or to INSTALL_CURRENT otherwise. REINSTALL_FOR_NEW installs
     * on a worker thread that then posts INSTALL_CURRENT, which launches appInfo. UPDATE_ICON and
     * UPDATE_ICON_DELAYED are handled alike, and clearSplash drops pending delayed ones.
     */
    protected static final int MSG_REINSTALL_FOR_NEW = 0x01;
    protected static final int MSG_INSTALL_CURRENT = 0x02;
    protected static final int MSG_UPDATE_ICON = 0x03;
    protected static final int MSG_UPDATE_ICON_DELAYED = 0x04;
    protected static final int MSG_FINISH = 0x05;
    protected static final int MSG_LOAD_PLT = 0x06;
    protected static final int MSG_COUNTDOWN = 0x07;


    private ImageView appIcon;
    private TextView appName;
    private static final String TAG2 = "ShortCutActivity";
    private ViewGroup splashContainer;
    private TextView skipView;
    private RelativeLayout dislodgeAd;
    private LinearLayout splashLayout;
    private ImageView rightSideImage;
    private RelativeLayout otherAdLayout;
    private WebView webView;
    private TextView skillText;
    private NativeUserInfoBean userInfo;
    private AdActionHandler adDialog;

    /**
     * Seconds left on a self-served ad: set by startCountdown, decremented once per MSG_COUNTDOWN
     * tick, and read by reportCountdownEvent to work out how long the ad was shown.
     */
    private int countdown;

    private FrameLayout adContainer;
    /**
     * True from the moment refreshAppState queues MSG_LOAD_PLT until the handler has processed it,
     * so repeated refreshes queue only one VM initialisation.
     */
    private boolean pluginLoading = false;
    public final boolean debug = false;
    /**
     * Static, so it outlives a single activity instance. It is assigned in createContentView only
     * past the membership and password checks, while the handler and refreshAppState dereference
     * it.
     */
    private static PluginInstaller pluginManager;

    /**
     * 要启动的游戏ID
     */
    private static String gameId;
    /**
     * 要加载的游戏lib
     */
    private static String gameLib;

    /**
     * User slot passed to VersionManager.loadGameEntry and to pluginManager.install; 0 when the
     * intent carries none.
     */
    private int userId;

    /**
     * Starts the game and reports ad visibility. Created in createContentView or lazily in
     * launchApp, and released and nulled in onDestroy.
     */
    ShortcutGridAdapter launcher;

    /**
     * Static flag that lets refreshAppState do its work. createContentView and onNewIntent set it;
     * refreshAppState clears it once appInfo has been handled. While it is false and the intent's
     * game id matches the static gameId, refreshAppState just finishes.
     */
    private static boolean needReload = true;
    /**
     * Event value reported when the countdown runs out; it stays empty until loadWebAd sets it.
     */
    private String adSource = "";

    /**
     * When true, finishLaunch does nothing; initViews resets it to false.
     */
    private boolean finishBlocked;

    /**
     * Decides whether onStop closes this screen. onPause clears it while the launcher reports an
     * ad as visible, and onStop re-arms it after skipping one close.
     */
    boolean shouldFinishOnStop = true;

    /**
     * Created on the UI thread, so its messages run there. VM setup, installation, launch, icon
     * updates and the ad countdown are sequenced through it, and installApp's worker thread posts
     * back through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG2, "handleMessage  msg = " + msg.what);
            switch (msg.what) {
                case MSG_REINSTALL_FOR_NEW: {//新安装
                    Log.d(TAG2, "msg MSG_REINSTALL_FOR_NEW");
                    // obj carries the APK path forwarded from MSG_LOAD_PLT; a null path installs
                    // nothing.
                    String savePath = (String) msg.obj;
                    if (savePath != null) {
                        installApp(savePath);
                    }
                }
                break;
                case MSG_INSTALL_CURRENT: {
                    // Launches the appInfo field, not msg.obj; installApp's completion message
                    // carries no object.
                    if (appInfo != null) {
                        showAppInfo(appInfo);
                    }
                }
                break;
                case MSG_UPDATE_ICON: {
                    AppInfo appInfo = (AppInfo) msg.obj;
                    if (appInfo != null) {
                        showAppIconAndName(appInfo);
                    }
                }
                break;
                case MSG_UPDATE_ICON_DELAYED: {
                    AppInfo appInfo = (AppInfo) msg.obj;
                    if (appInfo != null) {
                        showAppIconAndName(appInfo);
                    }
                }
                break;
                case MSG_FINISH:
                    finish();
                    break;
                case MSG_LOAD_PLT://加载插件
                    try {
                        Log.d(TAG2, "MSG_LOAD_PLT");
                        // Initialisation and the follow-up message happen only while the VM is not
                        // ready. If another path has already readied it, this message just clears
                        // pluginLoading.
                        if (!pluginManager.isVmReady()) {
                            pluginManager.init(mContext);
                            // refreshAppState passes an AppInfo here, so that path takes the else
                            // branch and launches after 10 ms. A String obj is treated as an APK
                            // path that still has to be installed.
                            if (msg.obj != null && msg.obj instanceof String) {
                                handler.removeMessages(MSG_REINSTALL_FOR_NEW);
                                Message message = handler.obtainMessage(MSG_REINSTALL_FOR_NEW);
                                message.obj = msg.obj;
                                handler.sendMessage(message);
                            } else {
                                handler.removeMessages(MSG_INSTALL_CURRENT);
                                Message message = handler.obtainMessage(MSG_INSTALL_CURRENT);
                                message.obj = msg.obj;
                                handler.sendMessageDelayed(message, 10);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cleared even when init throws, so a later refreshAppState can queue another
                    // attempt.
                    pluginLoading = false;
                    break;
                case MSG_COUNTDOWN:
                    // Shows the value, then decrements. With countdown 3 the label reads 3S, then
                    // 2S a second later, down to 0S, and the launch finishes on that 0S tick, 3
                    // seconds after the start.
                    skipView.setText(String.format("跳过 " + countdown + "S"));
                    if (countdown <= 0) {
                        handler.removeMessages(MSG_COUNTDOWN);
                        // The report needs adId and stayTime from showAdByType or showWebAd;
                        // adSource is empty unless a web ad set it.
                        if (!TextUtils.isEmpty(adId) && !TextUtils.isEmpty(stayTime)) {
                            reportCountdownEvent(adSource, adId, stayTime, "0", "1");
                        }
                        finishLaunch();
                    } else {
                        countdown--;
                        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                    break;
            }
        }
    };

    private boolean refreshing = false;
    private AppInfo appInfo;

    @Override
    protected void initViews() {
        // Re-arms finishLaunch for this instance.
        finishBlocked = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AbiManager.isOriginalAbi32 returns true, the launch is handed to MainActivity and
        // this screen closes right after super.onCreate.
        if (AbiManager.isOriginalAbi32(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
    }

    @Override
    protected View createContentView() {
        // userInfo may be null; the grade parse below then throws and the user counts as a
        // non-member.
        userInfo = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        // layoutView holds the splash and ad views, and activityView is what the activity shows.
        // layoutView is attached to it only when the VM still has to be prepared or the game
        // installed.
        View layoutView = LayoutInflater.from(mContext).inflate(R.layout.layout_start_app, null);
        View activityView = LayoutInflater.from(mContext).inflate(R.layout.activty_start_app, null);

        // gameId and gameLib are static, shared by every instance of this activity, and
        // refreshAppState reads them back.
        gameId = getIntent().getStringExtra(EXTRA_GAMEID);
        gameLib = getIntent().getStringExtra(EXTRA_GAMELIB);
        userId = getIntent().getIntExtra(EXTRA_USER, 0);

        GameUtilExt.getIntance().setContext(this);

        VersionManager.getInstance().init(mContext);
        appInfo = VersionManager.getInstance().
                loadGameEntry(gameId, gameLib, userId);
        // Grade is a numeric string. Anything that does not parse, including a null userInfo,
        // leaves isMember false.
        boolean isMember = false;
        try {
            isMember = Integer.parseInt(userInfo.getGrade()) > 0;
        } catch (Exception e) {
        }
        // 非会员不能启动分身（uid != 0）
        if (!isMember && appInfo != null && appInfo.getUid() != 0) {
            // Every outcome of the dialog ends this screen: both buttons dismiss it and the
            // dismiss listener finishes. If building the dialog throws, the screen finishes at
            // once.
            try {
                AlertDialog dialog = DialogUtil.createDialog(mContext, R.layout.dialog_basic_view);
                TextView descView = dialog.findViewById(R.id.tv_basic_dialog_desc);
                descView.setTextSize(18);
                descView.setText("多开为会员功能\n前往查看功能详情\n（若已购买，请登录）");
                TextView cancelView = dialog.findViewById(R.id.tv_basic_dialog_cancel);
                TextView okView = dialog.findViewById(R.id.tv_basic_dialog_ok);

                okView.setText("立即前往");
                cancelView.setText("登录");
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the phone-number login with the other login options folded.
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("title", "手机号快捷登录");
                        intent.putExtra("isFoldOtherLogin", true);
                        mContext.startActivity(intent);
                        dialog.dismiss();
                    }
                });

                okView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The member page URL ends with the access token, or with nothing when
                        // userInfo is null.
                        CommUtils.openWebPage(mContext, ApiUrls.memberUrl +
                                (userInfo != null ? userInfo.getAccessToken() : ""));
                        dialog.dismiss();
                    }
                });
            } catch (Exception e) {
                finish();
            }
            // activityView is returned without the splash attached, so only the dialog is seen.
            return activityView;
        }
        boolean isNeedPwd = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_HAVE_PWD");
        int isNeedPwdIntent = getIntent().getIntExtra(EXTRA_IS_NEED_PWD, -1);
        // -1 means the intent carried no password flag. The request is forwarded to
        // SignPwdActivity with the same game id, lib and user, and this screen closes.
        if (isNeedPwd && isNeedPwdIntent == -1) {
            Intent intent = new Intent(mContext, SignPwdActivity.class);
            intent.putExtra("START_TARGET", 2);
            intent.putExtra(EXTRA_GAMEID, gameId);
            intent.putExtra(EXTRA_GAMELIB, gameLib);
            intent.putExtra(EXTRA_USER, userId);
            mContext.startActivity(intent);

            finish();
            return activityView;
        }
        // pluginManager is attached to this activity before any of the VM checks below.
        pluginManager = PluginInstaller.getInstance();
        pluginManager.attach(this);

        appIcon = layoutView.findViewById(R.id.iv_startappIcon);
        appName = layoutView.findViewById(R.id.tv_startappName);
        splashContainer = layoutView.findViewById(R.id.splash_container);
        skipView = layoutView.findViewById(R.id.skip_view);
        skipView.setOnClickListener(this);
        dislodgeAd = layoutView.findViewById(R.id.dislodge_ad);
        dislodgeAd.setOnClickListener(this);
        splashLayout = layoutView.findViewById(R.id.ll_splash);
        rightSideImage = layoutView.findViewById(R.id.right_side);
        webView = layoutView.findViewById(R.id.webView);
        otherAdLayout = layoutView.findViewById(R.id.rl_other_ad);
        ImageView gifView = layoutView.findViewById(R.id.gifView);
        skillText = layoutView.findViewById(R.id.tv_skill);
        // Picks one tip at random to show while the game loads.
        int position = new Random().nextInt(AppConfig.TIPS.length);
        skillText.setText(AppConfig.TIPS[position]);
        launcher = new ShortcutGridAdapter(mContext);
        GameUtilExt.getIntance().setContext(this);
        // Forces the next refreshAppState on this instance to run the full reload.
        needReload = true;

        adContainer = activityView.findViewById(R.id.exo_shutter);
        // The splash and its animation appear only when there is work to wait for: either the VM
        // is not ready, or the game's package is not installed under its uid in the VM.
        if (!pluginManager.isVmReady() ||
                (appInfo != null && !pluginManager.isInstalled(appInfo.getAppPackageName(), appInfo.getUid()))) {
            adContainer.addView(layoutView);
            if (mContext != null) {
                Glide.with(mContext).load(R.raw.startapp_anim).into((new DrawableImageViewTarget(gifView)));
            }
        }

        GameUtilExt.getIntance().setContext(this);
        try {
            // Reflection lets this run whether or not the ad SDK class is present; when it is
            // missing, the exception is only logged. It runs before any ad is loaded.
            Class sdkClazz = Class.forName("com.qq.e.ads.cfg.MultiProcessFlag");
            Method method = sdkClazz.getMethod("setMultiProcess", boolean.class);
            method.invoke(null, true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG2, "MultiProcessFlag: ===" + e);
        }

        AdPresenter adPresenter = new AdPresenter(mContext, this);
        // Ads are loaded only when the game still has to be installed. An installed game, or a
        // null appInfo, goes straight to finishLaunch, which shows the removed toast and finishes
        // in the null case.
        if (appInfo != null && !pluginManager.isInstalled(appInfo.getAppPackageName(), appInfo.getUid())) {
            showAppIconAndName(appInfo);
            // "5" is the same slot id that the ad click reports send.
            adPresenter.loadAd("5", "SPKEY_AD_SHOWTYPE3", "SPKEY_ADLIST_POSITION3",
                    "SPKEY_AD_SHOW_COUNT3");
        } else {
            finishLaunch();
        }
        return activityView;
    }

    @Override
    protected void initData() {
        // SmtServService is started by explicit component and package, so the action string only
        // labels the intent.
        Intent serverIntent = new Intent("com.galtenor.kxqp.action.smtsrv");
        serverIntent.setComponent(new ComponentName(mContext, SmtServService.class));
        serverIntent.setPackage(getPackageName());
        mContext.startService(serverIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates the static game fields for the new request without replacing getIntent(), so
        // refreshAppState's id comparison still sees the first intent; needReload makes it reload
        // anyway.
        gameId = intent.getStringExtra(EXTRA_GAMEID);
        gameLib = intent.getStringExtra(EXTRA_GAMELIB);
        userId = intent.getIntExtra(EXTRA_USER, 0);
        needReload = true;

        VersionManager.getInstance().init(mContext);
        appInfo = VersionManager.getInstance().
                loadGameEntry(gameId, gameLib, userId);

        Log.d(TAG2, "new gameLib = " + gameLib + ", uid = " + userId);
    }

    /**
     * Checks the requested game again and starts it. It resolves the APK and icon, then launches
     * at once when the VM is ready or queues MSG_LOAD_PLT when it is not. A null appInfo or a
     * deleted APK shows the already_removed text and finishes, and a null savePath does nothing
     * further.
     */
    private void refreshAppState() {
        String currentGameId = getIntent().getStringExtra(EXTRA_GAMEID);
        if (needReload || currentGameId == null || (!currentGameId.equals(gameId))) {
            GameUtilExt.getIntance().setContext(this);
            VersionManager versionManager = VersionManager.getInstance();
            versionManager.init(mContext);
            String gameId = this.gameId;
            String gameLib = this.gameLib;
            int userId = this.userId;
            if (appInfo != null) {
                String savePath = appInfo.getPath();
                Log.d(TAG2, "Resumes: savePath=" + savePath);

                if (savePath != null) {
                    Log.d(
                            TAG2,
                            "Resumes: installPath="
                                    + GameUtilExt.getIntance()
                                    .getInstalledApkPath(gameLib) + ", "
                                    + new File(savePath).exists());
                    // The APK path from VersionManager must still exist on disk; a removed file is
                    // treated as an uninstalled game.
                    boolean apkExists = new File(savePath).exists();
                    if (apkExists) {
                        appInfo.setPath(savePath);
                        // Icon lookup runs only when appInfo has no bitmap yet. It tries a file
                        // path, then a resource id, then the installed package, stopping at the
                        // first source that yields a bitmap.
                        if (appInfo.getAppIcon() == null) {
                            // 图标路径可能是包名、图片文件路径或资源id
                            String iconPath = appInfo.getIconPath();
                            Bitmap icon = null;
                            if (getPackageName().equalsIgnoreCase(iconPath)) {
                                // 路径存的是本应用自身的包名，图标不需要从这里读取
                                iconPath = null;
                            }
                            // 从图片文件中读取图标
                            if (iconPath != null) {
                                File iconFile = new File(iconPath);
                                if (iconFile.exists()) {
                                    icon = BitmapFactory.decodeFile(iconPath);
                                }
                            }
                            // 还是没找到？假设它是res中的资源，从res中提取图标
                            if (icon == null) {
                                try {
                                    // A null or non-numeric path throws NumberFormatException
                                    // here, and the catch turns that into a null icon. The
                                    // BitmapDrawable cast below throws for other drawable types,
                                    // for example a vector, with the same result.
                                    int iconId = Integer.valueOf(iconPath);
                                    if (iconId > 0) {
                                        Drawable iconDrawable = mContext.getResources().getDrawable(iconId);
                                        if (iconDrawable != null) {
                                            icon = ((BitmapDrawable) iconDrawable).getBitmap();
                                        }
                                    }
                                } catch (Exception e) {
                                    icon = null;
                                }
                            }
                            // 最后尝试从已安装的包中获取图标
                            if (icon == null) {
                                PackageInfo info = null;
                                PackageManager packageManager = null;
                                Drawable bigDrawable = null;
                                BitmapDrawable drawable = null;
                                Bitmap bitmap = null;

                                // Exceptions from the package lookup, such as the package not
                                // being on the device, are swallowed.
                                try {
                                    packageManager = getPackageManager();
                                    info = packageManager.getPackageInfo(appInfo.getAppPackageName(), 0);
                                    if (info != null) {
                                        bigDrawable = info.applicationInfo.loadIcon(packageManager);
                                        drawable = new BitmapDrawable(appInfo.getAppIcon());
                                        bitmap = drawable.getBitmap();
                                        appInfo.setIcon(bitmap);
                                    }
                                } catch (Exception ex) {
                                    // ignore
                                }
                            } else {
                                appInfo.setIcon(icon);
                            }
                        }
                        // With the VM ready, the game launches now. Otherwise MSG_LOAD_PLT carries
                        // appInfo, so after init the handler launches it through
                        // MSG_INSTALL_CURRENT instead of reinstalling.
                        if (pluginManager.isVmReady()) {
                            showAppInfo(appInfo);
                        } else {
                            if (!pluginLoading) {
                                pluginLoading = true;
                                handler.removeMessages(MSG_LOAD_PLT);
                                Message message = handler.obtainMessage(MSG_LOAD_PLT);
                                message.obj = appInfo;
                                handler.sendMessageDelayed(message, 10);
                            }
                        }
                    } else {
                        try {
                            // The warning is looked up by name through the overridden
                            // getResources; an id of 0 means the string was not found and no toast
                            // is shown.
                            int warnId = getResources().getIdentifier("already_removed",
                                    "string", getPackageName());
                            if (warnId != 0) {
                                Toast.makeText(this, getResources().getString(warnId),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                        finish();
                    }
                }
            } else {
                try {
                    int warnId = R.string.already_removed;
                    Toast.makeText(this, getResources().getString(warnId),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
                finish();
            }
            // After this, a later call reloads only if the intent's game id differs from gameId;
            // otherwise it just finishes.
            needReload = false;
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both MSG_INSTALL_CURRENT and refreshAppState come through here; it only guards against a
     * missing context before calling launchApp.
     */
    private void showAppInfo(AppInfo appInfo) {
        if (mContext == null) {
            Log.e(TAG2, "mContext==null");
            return;
        }
        launchApp(appInfo);
    }

    /**
     * Points appInfo at the APK the VM has installed when SkInfoUtils returns a path that exists
     * and differs from the stored one, then starts the game and records and reports the launch.
     */
    private void launchApp(AppInfo appInfo) {
        if (launcher == null) {
            launcher = new ShortcutGridAdapter(mContext);
        }
        launcher.columnCount = 3;
        String appPath = SkInfoUtils.getInstalledApkPath(mContext, appInfo.getAppPackageName());
        if (appPath != null && appPath.length() > 0 && new File(appPath).exists() &&
                !TextUtils.equals(appPath, appInfo.getPath())) {
            appInfo.setPath(appPath);
        }
        launcher.startApp(appInfo);
        AppLaunchRecorder.record(mContext, appInfo.getAppPackageName());

        AdStatsHelper.reportAppOpen(false, mContext, appInfo.getAppPackageName(),
                -1, "1");
    }

    @Override
    protected void onPause() {
        // Captured here because the launcher's ad state decides whether the following onStop
        // should close the screen.
        super.onPause();
        if (launcher != null) {
            shouldFinishOnStop = !launcher.isAdVisible();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (launcher != null) {
            launcher.onHide();
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG2, "onStop: ");
        if (launcher != null) {
            launcher.onShow();
        }
        // The close is delayed 300 ms, and any earlier MSG_FINISH is dropped first, so repeated
        // stops leave one pending finish. clearSplash also cancels delayed icon updates and
        // detaches the splash views.
        if (shouldFinishOnStop) {
            clearSplash();
            handler.removeMessages(MSG_FINISH);
            handler.sendEmptyMessageDelayed(MSG_FINISH, 300);
        } else {
            // Skips exactly one close, then re-arms so the next stop closes again.
            shouldFinishOnStop = true;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG2, "onDestroy: ");
        if (launcher != null) {
            // The launcher's deleteReceiver is unregistered from this activity before the launcher
            // is released and dropped.
            this.unregisterReceiver(launcher.deleteReceiver);
            launcher.releaseAll();
            launcher = null;
        }
        super.onDestroy();
    }

    private void clearSplash() {
        handler.removeMessages(MSG_UPDATE_ICON_DELAYED);
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }


    /**
     * With external storage, Glide loads the icon from iconPath and falls back to default_icon;
     * without it, the icon comes from the package manager's entry for the package. Clones get
     * their uid plus one after the name, so uid 1 shows as the name followed by 2. Any exception
     * leaves the views as they were.
     */
    private void showAppIconAndName(AppInfo appInfo) {
        try {
            if (ChannelInfo.hasExternalStorage(mContext)) {
                ((RequestBuilder) Glide.with(mContext).load(appInfo.getIconPath()).error(R.drawable.default_icon)).into(appIcon);
            } else {
                PackageManager packageManager = mContext.getPackageManager();
                PackageInfo info = null;
                try {
                    info = packageManager.getPackageInfo(appInfo.getAppPackageName(), 0);

                    if (info != null) {
                        Drawable iconDrawable = info.applicationInfo.loadIcon(packageManager);
                        Glide.with(mContext).load(iconDrawable).into(appIcon);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (appInfo.getUid() == 0) {
                appName.setText(appInfo.getAppName());
            } else {
                appName.setText(appInfo.getAppName() + (appInfo.getUid() + 1));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Resources getResources() {
        return PluginResources.getMainResources(this);
    }

    /**
     * Exposes the handler so other code can post the message codes above to this screen.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * refreshing stops a second install from starting while one is running. The install runs on a
     * worker thread, and its end is delivered to the main thread as MSG_INSTALL_CURRENT, which
     * launches appInfo.
     */
    private void installApp(final String savePath) {
        if (refreshing)
            return;
        refreshing = true;

        Thread installAppThread = new Thread() {
            @Override
            public void run() {
                pluginManager.install(savePath, userId);

                // Cleared before posting, so a new install request can start once this one is
                // done.
                refreshing = false;
                handler.removeMessages(MSG_INSTALL_CURRENT);
                handler.sendEmptyMessage(MSG_INSTALL_CURRENT);
            }
        };
        installAppThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key events are consumed here; all other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Id of the SDK splash ad, taken from the bean in showSplashAd; only reportAdEvent uses it.
     */
    private String splashAdId = "1";
    /**
     * Set by showAdByType and showWebAd. stayTime stays a string here and reportCountdownEvent
     * parses it; empty values suppress the skip and countdown-end reports.
     */
    private String adId = "", stayTime = "";
    /**
     * Last millisUntilFinished from onSplashTick. It is -1 until the first tick, and while it is
     * -1 reportAdEvent reports nothing.
     */
    private long remainingMillis = -1L;

    public void onSplashPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
        // Once the SDK ad is on screen, the loading layout and the right-side image are hidden.
        splashLayout.setVisibility(View.GONE);
        rightSideImage.setVisibility(View.GONE);
    }

    public void onSplashClicked() {
        Log.i("AD_DEMO", "SplashADClicked");
        reportAdEvent("gdt_ad_3", "2", "3");
    }

    public void onSplashTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        // Maps remaining time to a whole-second label: 4000 ms gives 3S, 2500 ms gives 2S, 1000 ms
        // gives 1S. Exactly 3333 fails both strict comparisons and reads 1S.
        if (millisUntilFinished > 3333) {
            skipView.setText(String.format("跳过 3S"));
        } else if (millisUntilFinished > 1666 && millisUntilFinished < 3333) {
            skipView.setText(String.format("跳过 2S"));
        } else {
            skipView.setText(String.format("跳过 1S"));
        }
        remainingMillis = millisUntilFinished;
    }

    public void onSplashDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        // The game is started first, then the dismissal is reported with an empty value, choosing
        // position 0 or 1 from the last tick.
        finishLaunch();
        reportAdEvent("", "0", "1");
    }

    public void onSplashLoadFail(int code) {
        Log.i("AD_DEMO", "LoadSplashADFail, eCode=" + code);
        // Without an ad there is nothing to skip or remove, so both controls are hidden, and the
        // launch goes on after a 2 s pause.
        skipView.setVisibility(View.GONE);
        dislodgeAd.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishLaunch();
            }
        }, 2000);
    }

    private void reportAdEvent(String value, String gdt_position,
                               String other_position) {
        // Whole seconds elapsed are taken from a 5000 ms ad length, split at 2000 ms left.
        // Remaining 3500 ms gives round(1.5) = 2 and uses gdt_position; remaining 1200 ms gives
        // round(3.8) = 4 and uses other_position.
        if (remainingMillis != -1) {
            if (remainingMillis >= 2000) {
                int partTime = Math.round((5000 - remainingMillis) / 1000f);
                AdStatsHelper.reportAdClick(false, mContext, value, "5", splashAdId, "" + partTime, gdt_position, -1);

            } else {
                int lastTime = Math.round((5000 - remainingMillis) / 1000f);
                AdStatsHelper.reportAdClick(false, mContext, value, "5", splashAdId, "" + lastTime, other_position, -1);
            }
        }
    }

    private void reportCountdownEvent(String value, String adId, String stayTime, String gdt_position,
                                      String other_position) {
        // Elapsed seconds are stayTime minus countdown. The tick shows a value and then
        // decrements, so with stayTime 5 a tap while 4S is shown finds countdown 3, elapsed 2, and
        // uses gdt_position; from 3S on (countdown 2, elapsed 3) it uses other_position. A
        // stayTime that does not parse throws NumberFormatException to the caller.
        int totalTime = Integer.parseInt(stayTime);
        if (countdown != -1) {
            // 已展示时长不足3秒
            if ((totalTime - countdown) < 3) {
                AdStatsHelper.reportAdClick(false, mContext, value, "5", adId, "" + (totalTime - countdown), gdt_position, -1);

            } else {
                AdStatsHelper.reportAdClick(false, mContext, value, "5", adId, "" + (totalTime - countdown), other_position, -1);
            }
        }
    }

    /**
     * Shows the game icon and name, then hands splashContainer to the ad SDK. Class.forName checks
     * that the SDK is present; if it is not, the exception is caught and the launch goes on after
     * 2 s. is_unad "0" offers the remove-ad button to non-members, and the bean's id becomes
     * splashAdId for click reports.
     */
    public void showSplashAd(ADBean.DataBean.ListBean bean) {
        showAppIconAndName(appInfo);
        try {
            Class.forName("com.qq.e.ads.splash.SplashADListener");
            if (bean != null) {
                if (TextUtils.equals("0", bean.getIs_unad())) {
                    showDislodgeIfNotMember();
                }
                splashAdId = bean.getId();
            }
            skipView.setVisibility(View.GONE);
            // The listener only forwards SDK events to the onSplash methods; exposure and load
            // events are just logged.
            SplashADListener adListener = new SplashADListener() {
                @Override
                public void onADDismissed() {
                    Log.d(TAG2, "onADDismissed: ");
                    onSplashDismissed();
                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.d(TAG2, "onNoAD: adError=" + adError.getErrorCode() + "_" + adError.getErrorMsg());
                    onSplashLoadFail(adError.getErrorCode());
                }

                @Override
                public void onADPresent() {
                    Log.d(TAG2, "onADPresent: ");
                    onSplashPresent();
                }

                @Override
                public void onADClicked() {
                    Log.d(TAG2, "onADClicked: ");
                    onSplashClicked();
                }

                @Override
                public void onADTick(long l) {
                    Log.d(TAG2, "onADTick: l=" + l);
                    onSplashTick(l);
                }

                @Override
                public void onADExposure() {
                    Log.d(TAG2, "onADExposure: ");
                }

                @Override
                public void onADLoaded(long l) {
                    Log.d(TAG2, "onADLoaded: l=" + l);
                }
            };
            SplashAD splashAD = new SplashAD(this, "YOUR_SPLASH_POS_ID", adListener);
            splashAD.fetchAndShowIn(splashContainer);
        } catch (Exception e) {
            e.printStackTrace();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishLaunch();
                }
            }, 2000);
        }
    }

    private void showDislodgeIfNotMember() {
        try {
            // A grade of 0 or less shows the remove-ad button. A missing or unparseable grade
            // shows nothing, whereas createContentView counts that case as a non-member.
            if (Integer.parseInt(userInfo.getGrade()) <= 0) {
                dislodgeAd.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts the game through refreshAppState, then closes this screen 2 s later. A second call
     * usually finds needReload false and the intent's id matching, so refreshAppState finishes at
     * once; finishBlocked turns the whole call into a no-op.
     */
    public void finishLaunch() {
        if (finishBlocked) {
            return;
        }
        refreshAppState();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * Self-served image ad: the picture replaces the loading layout and the skip label counts down
     * stay_time seconds. A tap reports the click and opens the link in ArticleActivity 100 ms
     * later, while the countdown keeps running.
     */
    public void showImageAd(final ADBean.DataBean.ListBean bean) {
        splashLayout.setVisibility(View.GONE);
        ImageLoader2.loadImage(mContext, bean.getPic(), rightSideImage);
        int stayTime = Integer.parseInt(bean.getStay_time());
        skipView.setVisibility(View.VISIBLE);
        startCountdown(stayTime);
        rightSideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCountdownEvent("we_ad_3", bean.getId(), bean.getStay_time(), "2", "3");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArticleActivity.startArticleWithShare(mContext,
                                bean.getLink(), bean.getPic(), bean.getDescribe(), false);
                    }
                }, 100);
            }
        });
    }

    /**
     * Same layout and countdown as showImageAd, but a tap sends the link as ACTION_VIEW to
     * whatever app handles it. The countdown is not stopped.
     */
    public void showBrowserAd(final ADBean.DataBean.ListBean bean) {
        splashLayout.setVisibility(View.GONE);
        ImageLoader2.loadImage(mContext, bean.getPic(), rightSideImage);
        int stayTime = Integer.parseInt(bean.getStay_time());
        skipView.setVisibility(View.VISIBLE);
        startCountdown(stayTime);
        rightSideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCountdownEvent("we_ad_3", bean.getId(), bean.getStay_time(), "2", "3");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(bean.getLink());
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    /**
     * The first tick is sent with no delay, so the label shows the full stay time at once.
     */
    public void startCountdown(int stayTime) {
        countdown = stayTime;
        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 0);
    }

    /**
     * A tap opens AdActionHandler's dialog with the ad title and link. The handler object is
     * created on the first tap and reused after that.
     */
    public void showDialogAd(final ADBean.DataBean.ListBean bean) {
        splashLayout.setVisibility(View.GONE);
        ImageLoader2.loadImage(mContext, bean.getPic(), rightSideImage);
        int stayTime = Integer.parseInt(bean.getStay_time());
        skipView.setVisibility(View.VISIBLE);
        startCountdown(stayTime);
        rightSideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCountdownEvent("we_ad_3", bean.getId(), bean.getStay_time(), "2", "3");
                if (adDialog == null) {
                    adDialog = new AdActionHandler(mContext);
                }
                adDialog.showDialog(bean.getTitle(), bean.getLink());

            }
        });
    }

    /**
     * Like showDialogAd, but the bean's package name is passed as well.
     */
    public void showDialogAdWithPkg(final ADBean.DataBean.ListBean bean) {
        splashLayout.setVisibility(View.GONE);
        ImageLoader2.loadImage(mContext, bean.getPic(), rightSideImage);
        int stayTime = Integer.parseInt(bean.getStay_time());
        skipView.setVisibility(View.VISIBLE);
        startCountdown(stayTime);
        rightSideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCountdownEvent("we_ad_3", bean.getId(), bean.getStay_time(), "2", "3");
                if (adDialog == null) {
                    adDialog = new AdActionHandler(mContext);
                }
                adDialog.showDialogWithPkg(bean.getTitle(), bean.getLink(), bean.getPkg_name());
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dislodge_ad) {
            // Remove-ad stops the countdown, starts the game and opens the member page 200 ms
            // later. showDislodgeIfNotMember reveals this button only after reading userInfo's
            // grade, so userInfo is set when it is tapped.
            handler.removeMessages(MSG_COUNTDOWN);
            finishLaunch();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArticleActivity.startArticle(mContext,
                            ApiUrls.memberUrl +
                                    userInfo.getAccessToken());
                }
            }, 200);
        } else if (id == R.id.skip_view) {
            if (!TextUtils.isEmpty(adId) && !TextUtils.isEmpty(stayTime)) {
                reportCountdownEvent("we_ad_skip_3", adId, stayTime, "4", "5");
            }
            // At 0 the pending tick is already about to finish the launch, so a tap then only
            // logs.
            if (countdown > 0) {
                handler.removeMessages(MSG_COUNTDOWN);
                finishLaunch();
            } else {
                Log.d("remainTime = ", countdown + "");
            }
        }


    }

    /**
     * Records the chosen ad's id and stay time for later reports, then picks the view: 2 image, 3
     * browser, 4 dialog, 5 dialog with package. Any other type shows nothing and starts no
     * countdown.
     */
    public void showAdByType(List<ADBean.DataBean.ListBean> dataList, int type, int index) {
        if (TextUtils.equals("0", dataList.get(index).getIs_unad())) {
            showDislodgeIfNotMember();
        }
        ADBean.DataBean.ListBean bean = dataList.get(index);
        adId = bean.getId();
        stayTime = bean.getStay_time();
        switch (type) {
            case 2:
                showImageAd(bean);
                break;
            case 3:
                showBrowserAd(bean);
                break;
            case 4:
                showDialogAd(bean);
                break;
            case 5:
                showDialogAdWithPkg(bean);
                break;
        }
    }

    /**
     * Replaces the image-ad area with the WebView, stores the id and stay time, loads the link and
     * starts the countdown.
     */
    public void showWebAd(List<ADBean.DataBean.ListBean> dataList, int index) {
        if (TextUtils.equals("0", dataList.get(index).getIs_unad())) {
            showDislodgeIfNotMember();
        }
        otherAdLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        adId = dataList.get(index).getId();
        stayTime = dataList.get(index).getStay_time();
        loadWebAd(dataList.get(index).getLink(), dataList.get(index).getUmeng_event());
        // The local stayTime shadows the string field, and the field keeps the unparsed value for
        // reportCountdownEvent.
        int stayTime = Integer.parseInt(this.stayTime);

        skipView.setVisibility(View.VISIBLE);
        startCountdown(stayTime);
    }

    /**
     * Sets up the WebView for the ad page: JavaScript and DOM storage on, zoom and overview mode,
     * cache preferred when NetworkUtil reports no network, and mixed http/https content allowed on
     * API 21 and up. adSource is set so that a countdown ending reports under the web-ad event
     * name.
     */
    private void loadWebAd(String url, final String umengEvent) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setDomStorageEnabled(true);

        if (TextUtils.equals("无网络", NetworkUtil.getNetworkType(mContext))) {
            //无网络时优先使用缓存
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        //设置与https页面的兼容
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Only the first navigation after a tap counts: it reports the click, opens the URL in
        // ArticleActivity and finishes the launch; the WebView itself loads nothing further.
        webView.setWebViewClient(new WebViewClient() {
            private boolean handled = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (handled) {
                    return true;
                }
                handled = true;
                Log.d("url == ", url);

                // Reports first, then stops the countdown, so no countdown-end report follows. It
                // then opens the URL in ArticleActivity and starts the game.
                reportCountdownEvent("dftt_splash_app3_click", adId, stayTime, "2", "3");
                handler.removeMessages(MSG_COUNTDOWN);
                ArticleActivity.startArticle(mContext, url);
                finishLaunch();
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        adSource = "dftt_splash_app3";
        webView.loadUrl(url);
    }

}
