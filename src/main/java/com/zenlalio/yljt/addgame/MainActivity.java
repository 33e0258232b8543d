/*
 * The app's main screen, with four bottom tabs whose fragments come from FragmentFactory and take
 * turns in one content frame, shown and hidden rather than replaced. onCreate builds the views,
 * passes the tab layouts, radio buttons and red-dot views (all in the same index order) to
 * TabController, and adds the tab-0 fragment. It then starts background work, including a version
 * check whose result comes back to handler as MSG_VERSION_CHECK. From the "showDialog" mode and
 * the stored never-remind version, handler decides whether to show the update dialog. Confirming
 * that dialog registers a download receiver, which onDestroy unregisters, and starts the APK
 * download. An intent whose "from" extra is ShortCutActivity's simple name auto-starts an app in
 * the tab-0 fragment, and onResume can ask the user whether a desktop shortcut was added.
 */
package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.torsarix.nui.yhsuper.bean.RecommendNewsBean;
import com.galtenor.kxqp.ShortCutActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlalio.game.R;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.download.ApkDownloadCompleteReceiver;
import com.zenlalio.yljt.download.ApkUpdateUtils;
import com.zenlalio.yljt.download.DownloadPrefs;
import com.zenlalio.yljt.download.BaseFragmentActivity;
import com.zenlalio.yljt.download.ImageLoader2;
import com.zenlalio.yljt.download.NoticeDialogUtil;
import com.zenlalio.yljt.download.StringUtil;
import com.zenlalio.yljt.download.VersionChecker;
import com.zenlalio.yljt.addgame.ResourceUtil2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "MainActivitySuperYh";

    /**
     * Request code checked in onActivityResult; on RESULT_OK it opens the sign-in article page
     * with the stored new-user value in the query.
     */
    public static final int REQUEST_NEW_USER = 100;


    private RadioButton multiRadio;
    private RadioButton discoverRadio;
    private RadioButton activityRadio;
    private RadioButton meRadio;
    private FrameLayout contentFrame;
    /**
     * Id of the view named "fl_content", looked up by name at runtime; it stays 0 when no such id
     * exists, and then initFragment adds nothing and onNewIntent skips its tab reset.
     */
    private int contentId;
    private TabController tabController;

    /**
     * These three lists are filled in initViews in the order multi, discover, activity, me, so
     * index i in each refers to the same tab and to FragmentFactory index i.
     */
    private List<RadioButton> radioButtons = new ArrayList<>();
    private List<RelativeLayout> tabLayouts = new ArrayList<>();
    /**
     * Holds null at indexes 0 and 3, because only the discover and activity tabs have a red dot.
     */
    private List<ImageView> tabRedDots = new ArrayList<>();

    /**
     * The me tab has no constant; onClick passes the literal 3 for it.
     */
    private static final int TAB_MULTI = 0;
    private static final int TAB_DISCOVER = 1;
    private static final int TAB_ACTIVITY = 2;

    private RelativeLayout multiLayout;
    private RelativeLayout discoverLayout;
    private RelativeLayout activityLayout;
    private RelativeLayout meLayout;
    private ImageView discoverRedDot;
    private ImageView activityRedDot;


    /**
     * The fragment now visible in the content frame; switchFragment hides it before showing
     * another, and onBackPressed compares it with the tab-0 fragment.
     */
    private Fragment currentFragment = null;

    private RelativeLayout rootLayout;

    private RelativeLayout addModuleGuide;

    private Context context;

    /**
     * Time of the last click that isFastClick accepted; rejected clicks do not move it.
     */
    private long lastClickTime;

    /**
     * Time of the last back press that only showed the exit toast; a second press less than 2000
     * ms later leaves the activity.
     */
    private long lastBackPressTime = 0;

    private View statusBarView;

    /**
     * While this is false, onBackPressed returns at once and back presses do nothing.
     */
    private boolean backPressEnabled = true;

    private String pendingKey;

    private NativeUserInfoBean userInfo;

    /**
     * what code passed to VersionChecker.checkUpdate together with handler, and matched in
     * handleMessage.
     */
    private static final int MSG_VERSION_CHECK = 1000;

    /**
     * 正在下载APK的RECEIVER
     */
    private ApkDownloadCompleteReceiver downloadReceiver;

    private UpdateAppUtil startupTask;

    private ImageView updateBadge;

    private RecommendNewsBean.DataBean recommendNews;

    /*
    检查是否为新版本， 是否弹窗
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        // Runs on the main looper, so the result of the background version check can show a dialog
        // here.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An empty server version code removes the stored "isNewVersion" flag. Otherwise the
            // installed and server codes are compared, the outcome is stored, and a newer server
            // version leads to the dialog decision below.
            if (msg.what == MSG_VERSION_CHECK) {
                Bundle bundle = msg.getData();
                String serverVersionCode = (String) bundle.get("serverVersionCode");
                Log.d(TAG, "serverVersionCode = " + serverVersionCode);
                String showDialog = (String) bundle.get("showDialog");
                //判断是否是新版本
                if (!StringUtil.isEmpty2(serverVersionCode)) {
                    int versionCode = VersionChecker.getInstance(context).getVersionCode();
                    // Integer.parseInt throws NumberFormatException if the code is non-empty but
                    // not a number, and nothing here catches it.
                    Boolean isNewVersion = VersionChecker.getInstance(context).isGreater(versionCode, Integer.parseInt(serverVersionCode));
                    DownloadPrefs.getInstance(context).putBoolean2("isNewVersion", isNewVersion);
                    //获取是否检测过的版本
                    String isCheckVn = DownloadPrefs.getInstance(context).getString("isCheckVn", "");
                    // result starts as true, so with an empty verName mode "2" never shows the
                    // dialog. Example: a stored "isCheckVn" of "2.1" and an offered verName of
                    // "2.2" give result false, and mode "2" shows the dialog.
                    boolean result = true;
                    checkedVersion = (String) bundle.get("verName");
                    // checkedVersion holds the offered version name; mode "2" shows the dialog
                    // only when the name stored by never-remind ("isCheckVn") differs from it.
                    if (!TextUtils.isEmpty(checkedVersion)) {
                        result = TextUtils.equals(isCheckVn, checkedVersion);
                    }


                    Log.d(TAG, "handleMessage: result = " + result + ", isNewVersion = " + isNewVersion);
                    if (isNewVersion) {
                        float updateDescription = bundle.getFloat("size", 0);
                        Log.d(TAG, "showDialog = " + showDialog);

                        // Mode "2" respects the never-remind version, mode "3" shows the dialog
                        // every time, and any other mode shows nothing.
                        if (TextUtils.equals(showDialog, "2")) {
                            if (!result) {
                                showUpdateDialog(bundle);
                            }
                        } else if (TextUtils.equals(showDialog, "3")) {
                            showUpdateDialog(bundle);
                        }
                    }

                } else {
                    DownloadPrefs.getInstance(context).remove("isNewVersion");
                }
            }
        }
    };


    /**
     * 显示升级弹窗
     *
     * @param bundle
     */
    private void showUpdateDialog(Bundle bundle) {
        // Reads the download url from the bundle and maps the mode to dialogType: 1 for "3", 0 for
        // "2" and every other value. The left button dismisses only for type 0, so a type-1
        // dialog, which cannot be cancelled, closes only through the right button, which dismisses
        // it and starts the download through isNumeric.
        Log.d(TAG, "showDialogUpdate: ");
        final String url = (String) bundle.get("url");
        float size = bundle.getFloat("size", 0);
        String showDialog = (String) bundle.get("showDialog");
        final int dialogType = TextUtils.equals(showDialog, "2") ? 0 : TextUtils.equals(showDialog, "3") ? 1 : 0;


        final Dialog dialog = ApkUpdateUtils.createUpdateDialog(context, bundle, new NoticeDialogUtil.ButtonListener() {
            @Override
            public void onLeftClick(Dialog dialog) {
                if (dialogType == 1) {
                } else if (dialogType == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onRightClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                boolean suc = isNumeric(url);
            }
        });
        Log.d(TAG, "showDialogUpdate: noticeDialog = " + dialog);
        // Dismisses the dialog if createUpdateDialog returned it already showing, before it is
        // shown again as non-cancelable.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Shown only while the context is an Activity that is not finishing. setCancelable(false)
        // stops the back key and outside touches from closing it.
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * APK下载
     *
     * @param url
     * @return
     */
    protected boolean isNumeric(String url) {

        // Registers a receiver for download-complete and notification-click broadcasts, then
        // starts the download or install. It returns true only when the url is non-empty. The
        // receiver is registered even for an empty url, and downloadReceiver keeps only the latest
        // one, which is the one onDestroy unregisters.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downloadReceiver = new ApkDownloadCompleteReceiver();
        //注册监听下载完成的广播
        context.registerReceiver(downloadReceiver, intentFilter);

        if (!StringUtil.isEmpty2(url) && url != null) {
            ApkUpdateUtils.downloadOrInstall(context, url);
            return true;
        }

        return false;
    }

    private String checkedVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context must be set first, because initViews, the handler and the background tasks all
        // read it.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main_super_yh);
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // initViews fills the three lists and contentId, so it has to run before setupTabs and
        // initFragment.
        initViews();

        tabController = new TabController(this);
        try {
            // Any exception from setupTabs is swallowed, and startup goes on without the tab
            // setup.
            tabController.setupTabs(
                    tabLayouts,
                    radioButtons,
                    tabRedDots
            );
        } catch (Exception e) {

        }

        initFragment();

        setupStatusBar();

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SkInfoUtils.refreshInfo(context);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (startupTask == null) {
            startupTask = new UpdateAppUtil(context);
        }
        // startupTask is created only once per activity instance; it checks for a new version.
        startupTask.dispose();


        // The cached user info is read from DataCache under AppConfig.userInfo, and only the
        // banner request below uses it.
        userInfo = (NativeUserInfoBean) DataCache.getInstance()
                .getObject(AppConfig.userInfo, NativeUserInfoBean.class);

        // The activity banner is requested with the cached user info only after the add-app
        // step has been marked as checked.
        if (PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISCHECKED_ADDAPP")) {
            tabController.requestActivityBanner(userInfo);
        }

        try {
            // These four calls share one try block, so an exception in one skips the calls after
            // it.
            tabController.showNewUserDialog();

            tabController.uploadAppClickCounts();
            tabController.uploadAllClicks();
            tabController.uploadAllNews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        /* 通过intent.getIntExtra("tabType", -1)属性来接收 */
        int tabType = intent.getIntExtra("tabType", -1);
        if (0 == tabType) {
            meRadio.setChecked(false);
        }

        // The config pull and the version check both run on the IO pool; only the version check
        // reports back, through handler.
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                VersionManager.pullConfigFromServer((Context) MainActivity.this.context, (Arm64Utils.DialogListener) null);
            }
        });

        // 检查新版本，结果以 MSG_VERSION_CHECK 交给 handler
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                VersionChecker.getInstance(context).checkUpdate(handler, MSG_VERSION_CHECK);
            }
        });

        Log.d(TAG, "onCreate: ");
        // Returning false removes this idle handler after one run. handleIntentFrom therefore runs
        // once, after the messages already queued on the main thread, such as the fragment commit
        // posted by initFragment.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {

                handleIntentFrom(intent);

                return false;
            }
        });
    }

    private void showShortcutResultDialog() {
        // The cancel button, labelled as success, only dismisses. The ok button opens the
        // permission page, and if that throws it opens the app detail page instead.
        final AlertDialog dialog = DialogUtil.createDialog(context, R.layout.dialog_basic_view);
        ((TextView) dialog.findViewById(R.id.tv_basic_dialog_title)).setText("是否添加成功？");
        ((TextView) dialog.findViewById(R.id.tv_basic_dialog_desc))
                .setText("若未成功,请在【应用权限】允许超级双开助手【创建桌面快捷方式】。\n若仍不成功,说明您的手机暂不支持此功能。");
        ((TextView) dialog.findViewById(R.id.tv_basic_dialog_desc)).setGravity(Gravity.LEFT);
        ((TextView) dialog.findViewById(R.id.tv_basic_dialog_cancel)).setText("成功添加");
        dialog.findViewById(R.id.tv_basic_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView) dialog.findViewById(R.id.tv_basic_dialog_ok)).setText("去设置");
        dialog.findViewById(R.id.tv_basic_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SettingsIntentHelper.openPermissionPage(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    SettingsIntentHelper.openAppDetailPage(context);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Acts only when "from" equals ShortCutActivity's simple name. A non-empty package name, with
     * uid defaulting to 0, is passed to the tab-0 fragment to auto-start that app. The
     * back-to-main flag is cleared even when the package name is empty.
     */
    private void handleIntentFrom(Intent intent) {
        String from = intent.getStringExtra("from");
        Log.d(TAG, "checkIntentFrom: " + (PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISBACK_TABLEMAIN")) + ", " + from);
        if (TextUtils.equals(from, ShortCutActivity.class.getSimpleName())) {
            int appUid = intent.getIntExtra("uid", 0);
            String appPackageName = intent.getStringExtra("pkgName");

            if (!TextUtils.isEmpty(appPackageName)) {
                BaseFragment fragment = FragmentFactory.getInstance().getFragment(0);
                if (fragment instanceof CommonAppFragment) {
                    ((CommonAppFragment) fragment).autoStartApp(appUid, appPackageName);
                }
            }

            PrefsUtil.putBoolean(context, "SPKEY_ISBACK_TABLEMAIN", false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        int tabType = intent.getIntExtra("tabType", -1);
        // tabType 0 returns to tab 0 only when the content frame exists and the views were built.
        if (0 == tabType && contentId != 0 && multiRadio != null) {
            multiRadio.setChecked(true);
            meRadio.setChecked(false);
            discoverRadio.setChecked(false);
            switchFragment(0, FragmentFactory.getInstance().getFragment(0));
        }

        Log.d(TAG, "onNewIntent: ");
        handleIntentFrom(intent);
    }

    @Override
    protected void onResume() {
        // The user info is refreshed on every resume.
        super.onResume();

        new CommUtils().refreshUserInfo(context);

        String from = getIntent().getStringExtra("from");
        Log.d(TAG, "onResume: from=" + from);

        // Skipped when the intent came from ShortCutActivity. Otherwise the shortcut result dialog
        // appears once, when the back-to-main flag is set and the no-hint flag is not; the flag is
        // cleared before the dialog is shown.
        if (!TextUtils.equals(from, ShortCutActivity.class.getSimpleName())) {
            boolean isBack = PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISBACK_TABLEMAIN");
            boolean isSelected = PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISSELECTED_NOHINT");
            Log.d(TAG, "onResume: isBackTableMain=" + isBack);
            if (!isSelected && isBack) {
                PrefsUtil.putBoolean(context, "SPKEY_ISBACK_TABLEMAIN", false);
                showShortcutResultDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped and the field is cleared after success.
        try {
            // 取消广播监听
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From 5.0 on, the content is laid out under a transparent status bar. On 4.4 the status bar
     * is made translucent, and the navigation bar too, but only when hasNavigationBar finds none.
     */
    private void setupStatusBar() {
        //android5.0以上系统  设置系统状态栏全透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //清除透明状态栏
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            //设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        //android4.4系统  设置系统状态栏半透明样式
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (!hasNavigationBar(this)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    /**
     * 判断是否存在NavigationBar
     */
    public boolean hasNavigationBar(Activity activity) {
        // Starts from the framework resource config_showNavigationBar, or false if that resource
        // is missing. The system property qemu.hw.mainkeys, read by reflection, then overrides it:
        // "1" gives false and "0" gives true. Any other value, or a reflection failure, keeps the
        // resource value.
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav = false;
        if (id > 0) {
            hasNav = resources.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            }
        } catch (Exception e) {
            Log.w("TAG", e);
        }
        return hasNav;
    }

    private void initFragment() {
        // The tag "0" matches the index tag that switchFragment uses when it adds tab fragments.
        // Nothing is added when contentId is 0.
        BaseFragment fragment = FragmentFactory.getInstance().getFragment(0);
        if (contentId != 0) {
            getSupportFragmentManager().beginTransaction().add(contentId, fragment, "" + 0).commit();
            currentFragment = fragment;
        }
    }

    private void initViews() {
        initStatusBarLayout();

        // The order of the adds below sets each tab's index in all three lists.
        rootLayout = (RelativeLayout) findViewById(R.id.rl_main);
        multiRadio = (RadioButton) findViewById(R.id.rb_multi);
        discoverRadio = (RadioButton) findViewById(R.id.rb_discover);
        activityRadio = (RadioButton) findViewById(R.id.rb_activity);
        meRadio = (RadioButton) findViewById(R.id.rb_me);

        multiRadio.setOnClickListener(this);
        discoverRadio.setOnClickListener(this);
        meRadio.setOnClickListener(this);
        activityRadio.setOnClickListener(this);

        multiLayout = (RelativeLayout) findViewById(R.id.rl_multi);
        discoverLayout = (RelativeLayout) findViewById(R.id.rl_discover);
        activityLayout = (RelativeLayout) findViewById(R.id.rl_activity);
        meLayout = (RelativeLayout) findViewById(R.id.rl_me);

        tabLayouts.add(multiLayout);
        tabLayouts.add(discoverLayout);
        tabLayouts.add(activityLayout);
        tabLayouts.add(meLayout);

        radioButtons.add(multiRadio);
        radioButtons.add(discoverRadio);
        radioButtons.add(activityRadio);
        radioButtons.add(meRadio);

        addModuleGuide = (RelativeLayout) findViewById(R.id.rl_add_module_hint_guide);

        addModuleGuide.setOnClickListener(this);

        discoverRedDot = (ImageView) findViewById(R.id.iv_have_disc_message);
        activityRedDot = (ImageView) findViewById(R.id.iv_have_activity);

        tabRedDots.add(null);
        tabRedDots.add(discoverRedDot);
        tabRedDots.add(activityRedDot);
        tabRedDots.add(null);

        // A missing id yields 0, and then contentFrame stays null.
        contentId = ResourceUtil2.getIdId("fl_content", context);
        if (contentId != 0) {
            contentFrame = (FrameLayout) findViewById(contentId);
        }

        updateBadge = (ImageView) findViewById(R.id.iv_isUpdata);

        // The update badge follows the "SPKEY_ISNEW_VERSION" preference, which defaults to false.
        if (PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISNEW_VERSION")) {
            updateBadge.setVisibility(View.VISIBLE);
        } else {
            updateBadge.setVisibility(View.GONE);
        }
    }


    private void updateDiscoverRedDot() {
        // The discover dot depends on TimeUtils and on the time stored under this key, which
        // onClick sets to the current time whenever the discover tab is opened.
        if (TimeUtils.isShowTimeReached(context, "SPKEY_DISC_RED_SHOW_TIME", 1)) {
            discoverRedDot.setVisibility(View.VISIBLE);
        } else {
            discoverRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * 获取状态栏高度方法
     *
     * @return
     */
    public static int markGuideViewed() {
        // Returns the status bar height in pixels from the system dimen "status_bar_height". The
        // initial -1 is always overwritten, and a missing resource id makes getDimensionPixelSize
        // throw Resources.NotFoundException.
        int statusBarHeight = -1;
        //获取status_bar_height资源的ID
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);

        Log.d(TAG, "statusBar:_" + statusBarHeight);
        return statusBarHeight;
    }

    private void switchFragment(int index, BaseFragment fragment) {
        // A null fragment is ignored. On the first call with no current fragment, the given
        // fragment becomes current. The same fragment is added only if it is not added yet. A
        // different fragment hides the current one and is either shown or added with its index as
        // tag. Example: from tab 0, a first selection of tab 2 hides tab 0 and adds tab 2 under
        // tag "2".
        if (fragment == null) {

            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (currentFragment == null) {
            currentFragment = fragment;
        }

        /* 如果currentFragment 与fragment一致 */
        if (currentFragment == fragment) {
            if (!fragment.isAdded()) {
                transaction.add(contentId, fragment).commit();
            }
        } else {
            if (fragment.isAdded()) {
                transaction
                        .hide(currentFragment)
                        .show(fragment).commit();
            } else {
                transaction
                        .hide(currentFragment)
                        .add(contentId, fragment, "" + index).commit();
            }
            currentFragment = fragment;
        }
    }


    @Override
    public void onBackPressed() {
        // 禁用 fragment 保存状态
        onStateNotSaved();

        if (!backPressEnabled) {
            return;
        }

        // This cast sits outside the try block, so a tab-0 fragment that is not a
        // CommonAppFragment throws here.
        CommonAppFragment commonAppFragment = (CommonAppFragment) FragmentFactory.getInstance().getFragment(0);

        try {
            String toastMsg = String.format(context.getString(R.string.toast_msg), context.getString(R.string.app_name));

            // On tab 0 with its top view shown, back only leaves remove mode. Elsewhere, two
            // presses less than 2000 ms apart clear FragmentFactory and finish. Example: a press
            // at 0 ms shows the toast, a press at 1500 ms exits, and a press at 2500 ms would show
            // the toast again and reset the timer.
            if (currentFragment == commonAppFragment) {
                if (commonAppFragment.isTopViewShown()) {
                    commonAppFragment.hideRemoveMode();
                } else if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                    FragmentFactory.getInstance().clear();
                    super.onBackPressed();
                } else {
                    lastBackPressTime = System.currentTimeMillis();
                    ToastUtils.showToast(context, toastMsg);
                }
            } else {
                if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                    FragmentFactory.getInstance().clear();
                    super.onBackPressed();
                } else {
                    lastBackPressTime = System.currentTimeMillis();
                    ToastUtils.showToast(context, toastMsg);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing string resource, falls back to the default back
            // behaviour.
            super.onBackPressed();
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each radio button and its surrounding layout select the same tab. Discover and activity
        // clicks first store the current time under their red-dot key and hide the dot.
        switch (v.getId()) {
            case R.id.rb_multi:
                selectTab(TAB_MULTI);
                break;
            case R.id.rb_discover:
                PrefsUtil.putLong(context, "SPKEY_DISC_RED_SHOW_TIME", TimeUtils.getCurrentTime());
                discoverRedDot.setVisibility(View.GONE);
                selectTab(TAB_DISCOVER);
                break;
            case R.id.rl_multi:
                selectTab(TAB_MULTI);
                break;
            case R.id.rl_discover:
                PrefsUtil.putLong(context, "SPKEY_DISC_RED_SHOW_TIME", TimeUtils.getCurrentTime());
                discoverRedDot.setVisibility(View.GONE);
                selectTab(TAB_DISCOVER);
                break;

            case R.id.rb_activity:
                PrefsUtil.putLong(context, "SPKEY_ACTIVITY_RED_SHOW_TIME", TimeUtils.getCurrentTime());
                activityRedDot.setVisibility(View.GONE);
                selectTab(TAB_ACTIVITY);
                break;
            case R.id.rl_activity:
                PrefsUtil.putLong(context, "SPKEY_ACTIVITY_RED_SHOW_TIME", TimeUtils.getCurrentTime());
                activityRedDot.setVisibility(View.GONE);
                selectTab(TAB_ACTIVITY);
                break;
            case R.id.rb_me:
                selectTab(3);
                break;
            case R.id.rl_me:
                selectTab(3);
                break;
            case R.id.rl_add_module_hint_guide:
                // Hides the guide and stores that it was dismissed.
                addModuleGuide.setVisibility(View.GONE);
                PrefsUtil.putBoolean(context, "SPKEY_ADD_MODULE_GUIDE", true);
                break;
        }
    }

    public void writeCacheAppList() {
        // The null check allows this to be called before initViews has found the guide view.
        if (addModuleGuide != null) {
            addModuleGuide.setVisibility(View.VISIBLE);
        }
    }

    public void selectTab(int po) {

        // Switches the fragment first, then checks only the radio at po. A po outside 0..3 leaves
        // every radio unchecked.
        switchFragment(po, FragmentFactory.getInstance().getFragment(po));
        for (int i = 0; i < radioButtons.size(); i++) {
            if (i == po) {
                radioButtons.get(i).setChecked(true);
            } else {
                radioButtons.get(i).setChecked(false);
            }
        }
    }

    /**
     * 1秒内重复点击时返回true
     */

    private boolean isFastClick() {
        // Example: a click accepted at 0 ms, then one at 800 ms returns true and keeps 0 as
        // lastClickTime; a later one at 1200 ms returns false and becomes the new reference.
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) < 1000) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    public void showActivityDialog(final String articleUrl, String imgUrl) {
        // The dialog is shown before its views are looked up. Tapping the image opens the article
        // url and dismisses; the close icon only dismisses.
        final AlertDialog dialog = DialogUtil
                .createDialog(context, R.layout.dialog_main_activity_huodong);
        dialog.show();

        ImageView iv_activity_img = (ImageView) dialog.findViewById(R.id.iv_activity_img);

        ImageLoader2.loadImage(context, imgUrl, iv_activity_img);
        iv_activity_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleActivity.startArticle(context, articleUrl);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.iv_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_NEW_USER) {
            // The stored new-user value is appended as is_new_user, together with new_card=1, to
            // ApiUrls.signIndexUrl.
            String js_joinId = PrefsUtil.getString3(context, "SPKEY_IS_NEWUSER_JS");
            ArticleActivity.startArticle(context, ApiUrls.signIndexUrl + "?is_new_user=" + js_joinId + "&new_card=1");
        }
    }

    private void initStatusBarLayout() {
        /* 自动填充状态栏 */
        int isBottom = ResourceUtil2.getId(context, "custom_status_bar");
        if (isBottom > 0) {
            statusBarView = findViewById(isBottom);
        }

        if (statusBarView != null) {
            int heightPx = ResourceUtil2.getStatusBarHeight(context);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
            Log.d(TAG, "statusHeight = " + heightPx);
            statusBarView.setLayoutParams(params);
        }

        Log.d(TAG, "clearFullScreen");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final Window window = getWindow();
            ViewGroup mContentView = (ViewGroup) window.getDecorView();

            int options;
            // On 4.1–4.3 only LAYOUT_STABLE is set; from 4.4 on, layout also extends under the
            // status bar.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            } else {
                options = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }

            //android 5.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From 5.0 on, the status bar is transparent and the navigation bar black; on
                // 4.1–4.4 the status bar is made translucent instead.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                int navColor = window.getNavigationBarColor();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.BLACK);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            mContentView.setSystemUiVisibility(options);
            // With fitsSystemWindows off, the decor view adds no inset padding, and the custom
            // status bar view supplies the spacing.
            mContentView.setFitsSystemWindows(false);
        }
    }
}
