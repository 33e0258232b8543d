/*
 * Runs the launch screen: it gets privacy consent, starts background services and asks for storage
 * permission, registers the device as a new user when cached registration data is missing, shows
 * one splash ad, and then leaves for the guide, password or main screen. On a first run the chain
 * is onCreate, then the consent dialogs, onPrivacyAgreed, checkPermissions and, through
 * onRequestPermissionsResult or directly, checkPermissions2. Once consent is stored, onCreate goes
 * straight to checkPermissions2. checkPermissions2 either returns to the main screen or hands this
 * activity to an AdPresenter, which loads the ad that the public show and bind methods display.
 * Every exit goes through jumpToNextPage, and the countdown fields are shared between the timer,
 * the click handlers and the ad statistics.
 */
package com.zenlalio.yljt.download;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.ADBean;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.torsarix.nui.yhsuper.bean.NewUserBean;
import com.galtenor.kxqp.GameUtilBuild;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.zenlalio.game.PluginInstaller;
import com.zenlalio.game.R;
import com.zenlalio.game.SmtServService;
import com.zenlalio.yljt.addgame.AdActionHandler;
import com.zenlalio.yljt.addgame.AdPresenter;
import com.zenlalio.yljt.addgame.AdStatsHelper;
import com.zenlalio.yljt.addgame.ApiUrls;
import com.zenlalio.yljt.addgame.AppConfig;
import com.zenlalio.yljt.addgame.ApkInfo;
import com.zenlalio.yljt.addgame.ArticleActivity;
import com.zenlalio.yljt.addgame.BaseActivity;
import com.zenlalio.yljt.addgame.CommUtils;
import com.zenlalio.yljt.addgame.DeviceInfo;
import com.zenlalio.yljt.addgame.SignPwdActivity;
import com.zenlalio.yljt.addgame.GuideActivity;
import com.zenlalio.yljt.addgame.MainActivity;
import com.zenlalio.yljt.addgame.NetworkUtil;
import com.zenlalio.yljt.addgame.PrefsUtil;
import com.zenlalio.yljt.addgame.RetrofitClient;
import com.zenlalio.yljt.addgame.StatPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.zenlalio.yljt.addgame.DataCache;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code for the one-second countdown loop in countdownHandler; removing messages with
     * this code stops the countdown.
     */
    protected static final int MSG_COUNTDOWN = 11;
    /**
     * Refreshed from SPKEY_NAV each time jumpToNextPage runs, and only read there.
     */
    private boolean navShown = false;
    private AdPresenter adManager;
    private LinearLayout splashLayout;
    private RelativeLayout otherAdContainer;
    private RelativeLayout dislodgeLayout;
    private ViewGroup splashContainer;
    private TextView skillText;
    private ImageView splashImage;
    private TextView skipView;
    private WebView webView;
    private FrameLayout flContainer;
    private static String TAG7 = "HelloActivity";
    /**
     * Loaded from DataCache in initViews and may be null; showDislodgeLayout's catch absorbs that,
     * and the dislodge click reads the access token from it.
     */
    private NativeUserInfoBean userInfo;
    /**
     * Created by the first dialog-ad or download-ad click and reused for later clicks.
     */
    private AdActionHandler webDialog;
    /**
     * Stays "1" until showGdtAd receives a non-null ad; reportAdEvent sends it with the SDK splash
     * statistics.
     */
    private String adId="1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG7, "onCreate: ");
        VersionChecker.getInstance(this).getSubChannelId();
        // The key is set to true only in onPrivacyAgreed, so the consent dialog keeps appearing on
        // each launch until the user agrees once.
        boolean isShowPrivacyDialog = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_SHOW_PRIVACY_DIALOG");
        if (!isShowPrivacyDialog) {
            // Two-stage consent: disagreeing with the first dialog shows a second one, and
            // disagreeing again finishes the activity. Agreeing in either dialog leads to
            // onPrivacyAgreed.
            PrivacyDialogHelper.getInstance().showPermissionDialogWithKeyListener(mContext, new PrivacyDialogHelper.PrivacyCallback() {
                @Override
                public void onDisagree() {
                    PrivacyDialogHelper.getInstance().showPermissionDialog(mContext, new PrivacyDialogHelper.PrivacyCallback() {
                        @Override
                        public void onDisagree() {
                            finish();
                        }

                        @Override
                        public void onAgree() {
                            onPrivacyAgreed();
                        }
                    });
                }

                @Override
                public void onAgree() {
                    onPrivacyAgreed();
                }
            }, null);
        } else {
            // With consent already stored, services, statistics init and the permission request in
            // onPrivacyAgreed are skipped, and setup continues directly.
            checkPermissions2();
        }
    }

    /**
     * Stores consent first, so a later launch skips the dialogs. It then adds the WebView, because
     * initViews adds it only when consent existed at inflation time, and showWebAd needs it. After
     * that it starts statistics, plugin init and both service intents, and ends in the permission
     * check.
     */
    private void onPrivacyAgreed() {
        PrefsUtil.putBoolean(mContext, "SPKEY_SHOW_PRIVACY_DIALOG", true);
        addWebView();
        GameUtilBuild.getIntance().initStatitics(mContext, GameUtilBuild.getIntance().getCurProcessName());
        // 初始化 PluginInstaller（基础初始化）
        PluginInstaller.getInstance().init(mContext);
        startUploadService();
        startSmtService();
        checkPermissions();
    }

    private void startSmtService() {
        // Explicit intent: the component and the package both point at this app's SmtServService,
        // with the smtsrv action.
        Intent srv = new Intent("com.galtenor.kxqp.action.smtsrv");
        srv.setComponent(new ComponentName(this, SmtServService.class));
        srv.setPackage(getPackageName());
        startService(srv);
    }

    private void startUploadService() {
        // Goes to the same SmtServService class as startSmtService but uses the upload action and
        // a guide_page extra of true.
        Intent intentUploadService = new Intent("com.galtenor.kxqp.action.upload");
        intentUploadService.putExtra("guide_page", true);
        intentUploadService.setComponent(
                new ComponentName(mContext.getApplicationContext().getPackageName(),
                        SmtServService.class.getName()));
        startService(intentUploadService);
    }

    /**
     * On API 23 and above, if READ_EXTERNAL_STORAGE is not granted, it requests
     * WRITE_EXTERNAL_STORAGE with request code 1, and checkPermissions2 waits for the result
     * callback. Otherwise, and on older systems, checkPermissions2 runs right away, so on this
     * path it runs once.
     */
    private void checkPermissions() {
        VersionChecker.getInstance(this).getSubChannelId();
        if (Build.VERSION.SDK_INT >= 23) {
            checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            int readExt = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean ext = readExt == PackageManager.PERMISSION_GRANTED;
            List<String> permissions = new ArrayList<>();
            if (!ext) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            Log.d(TAG7, "onCreate: size = " + permissions.size());
            if (permissions.size() > 0) {
                String[] permission1 = permissions.toArray(new String[permissions.size()]);
                // Request code 1 is the code that onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(this, permission1, 1);
            } else {
                checkPermissions2();
            }
        } else {
            checkPermissions2();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                Log.d(TAG7, "onRequestPermissionsResult: permission = " + permission);
            }
            checkPermissions2();
        }
    }

    /**
     * Decides whether to register a new user, and then whether to skip the ad. Registration is
     * asynchronous and not awaited, so ad loading starts without waiting for it. Open-count
     * statistics are uploaded on both routes.
     */
    private void checkPermissions2() {
        Log.d(TAG7, "initForHello: ");
        String newuser_create_time = PrefsUtil.getString3(mContext, "SPKEY_NEWUSER_CREATETIME");
        String jpush_alias_default = PrefsUtil.getString3(mContext, "SPKEY_JPUSH_ALIAS_DEFAULT");
        String is_newuser = PrefsUtil.getString3(mContext, "SPKEY_IS_NEWUSER");
        String is_newuser_js = PrefsUtil.getString3(mContext, "SPKEY_IS_NEWUSER_JS");
        Set<String> jpush_tags_default = PrefsUtil.getStringSet2(mContext, "SPKEY_JPUSH_TAGS_DEFAULT");
        // Registers when any cached value is missing: create time empty or "0", either new-user
        // flag empty, is_newuser equal to "1", no tags, or no alias. For example, create time "5",
        // is_newuser "0", tags {a} and alias "x" skip the request, while is_newuser "1" requests
        // again on each launch until the server stores another value.
        if (TextUtils.isEmpty(newuser_create_time) || TextUtils.equals("0", newuser_create_time)
                || TextUtils.isEmpty(is_newuser_js) || TextUtils.isEmpty(is_newuser)
                || TextUtils.equals(is_newuser, "1") || jpush_tags_default.size() <= 0
                || TextUtils.isEmpty(jpush_alias_default)) {
            requestNewUser();
        }
        boolean isSelectedNoHint = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_ISSELECTED_NOHINT");
        boolean isBackTableMain = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_ISBACK_TABLEMAIN");
        // The ad is skipped only when SPKEY_ISBACK_TABLEMAIN is true and SPKEY_ISSELECTED_NOHINT
        // is false; MainActivity then gets isBackMain=true and this screen finishes.
        if (!isSelectedNoHint && isBackTableMain) {//以下条件为true直接回到主页
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("isBackMain", true);
            startActivity(intent);
            finish();
        } else {//展示启动页广告
            // Set before the presenter loads the ad, and so before showGdtAd can create a
            // SplashAD.
            MultiProcessFlag.setMultiProcess(true);
            adManager=new AdPresenter(mContext,this);
            // Ad slot "1" and its three preference keys are passed to the presenter; the presenter
            // is also given this activity.
            adManager.loadAd("1",
                    "SPKEY_AD_SHOWTYPE1", "SPKEY_ADLIST_POSITION1",
                    "SPKEY_AD_SHOW_COUNT1");
        }
        StatPresenter mStatPresenter=new StatPresenter(this);
        mStatPresenter.uploadOpenNumber();
        // Open count is uploaded on every pass; daily-active data is uploaded only when the
        // presenter reports it is due.
        if (mStatPresenter.isDailyActiveDue()) {
            mStatPresenter.uploadDailyActive();
        }
    }

    private void openNextPage() {
        // A stored gesture password routes to SignPwdActivity with START_TARGET 1, otherwise to
        // MainActivity. This method does not finish the activity; jumpToNextPage does.
        boolean spkeyHavePwd = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_HAVE_PWD");//true代表有手势密码
        Log.d(TAG7, "spkey_have_pwd:_" + spkeyHavePwd);
        Intent intent;
        if (spkeyHavePwd) {
            intent = new Intent(mContext, SignPwdActivity.class);
            intent.putExtra("START_TARGET", 1);
        } else {
            intent = new Intent(mContext, MainActivity.class);
        }
        startActivity(intent);
    }


    @Override
    protected View createContentView() {
        // The one-argument initViews does all view setup here, which is why the no-argument
        // initViews and initData overrides stay empty.
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_hello, null);
        initViews(view);
        return view;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Shows the SDK splash ad inside splashContainer and hides this screen's own skip view. The ad
     * may be null, which leaves adId at its default. Each listener event is forwarded to the
     * matching activity method. Any exception while setting up falls back to jumpToNextPage, so
     * the splash does not stay on screen.
     */
    public void showGdtAd(final ADBean.DataBean.ListBean ad) {
        try {
            if (ad != null) {
                String isUnad = ad.getIs_unad();
                // An is_unad value of "0" offers the remove-ad layout, subject to the user's
                // grade.
                if (TextUtils.equals("0", isUnad)) {
                    showDislodgeLayout();
                }
                adId = ad.getId();
            }
            skipView.setVisibility(View.GONE);
            SplashADListener listener = new SplashADListener() {
                @Override
                public void onADDismissed() {
                    Log.d(TAG7, "onADDismissed: ");
                    SplashActivity.this.onAdDismissed();
                }

                @Override
                public void onNoAD(AdError adError) {
                    // onAdLoadFailed hides both views and navigates.
                    Log.d(TAG7, "onNoAD: adError=" + adError.getErrorCode() + "_" + adError.getErrorMsg());
                    SplashActivity.this.onAdLoadFailed(adError.getErrorCode());
                }

                @Override
                public void onADPresent() {
                    Log.d(TAG7, "onADPresent: ");
                    SplashActivity.this.onAdPresented();
                }

                @Override
                public void onADClicked() {
                    Log.d(TAG7, "onADClicked: ");
                    if (ad != null) {
                        String umengEvent = ad.getUmeng_event();
                        CommUtils.isNotEmpty(umengEvent);
                    }
                    SplashActivity.this.onAdClicked();
                }

                @Override
                public void onADTick(long l) {
                    Log.d(TAG7, "onADTick: l=" + l);
                    // Each tick updates the skip label and records tickMillis, which reportAdEvent
                    // later turns into seconds shown.
                    SplashActivity.this.updateSkipText(l);
                }

                @Override
                public void onADExposure() {
                    Log.d(TAG7, "onADExposure: ");
                }

                @Override
                public void onADLoaded(long l) {
                    Log.d(TAG7, "onADLoaded: l=" + l);
                }

            };
            String gdtAdPoisId = "YOUR_GDT_SPLASH_POS_ID";
            new SplashAD(this, gdtAdPoisId, listener).fetchAndShowIn(splashContainer);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG7, "initGdtAd: Exception");
            jumpToNextPage();
        }
    }

    /**
     * Makes the layout visible only when the user's grade parses to 0 or less. A null userInfo or
     * a non-numeric grade throws, and the empty catch leaves the layout hidden. For example, grade
     * "0" makes it visible, while "2" and "abc" leave it hidden.
     */
    private void showDislodgeLayout() {
        try {
            if (Integer.parseInt(userInfo.getGrade()) <= 0) {
                dislodgeLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    public void skipAd() {
        jumpToNextPage();
    }

    /**
     * countdown is in seconds, and the first message is sent with no delay. For stayTime 3 the
     * handler shows 3, 2, 1 and 0 one second apart, and at 0 it reports and calls jumpToNextPage,
     * about three seconds later.
     */
    public void startCountdown(int stayTime) {
        countdown = stayTime;
        countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 0);
    }

    public void onAdPresented() {
        Log.i("AD_DEMO", "SplashADPresent");
    }

    public void onAdClicked() {
        Log.i("AD_DEMO", "SplashADClicked");
        // A click is reported under condition gdt_ad_1, with key "2" when at least 2000 ms remain
        // and "3" otherwise.
        reportAdEvent("gdt_ad_1", "2", "3");
    }

    /**
     * Sends nothing until the first SDK tick, since tickMillis is -1 before that. Seconds shown
     * are computed from a 5000 ms ad: a tick of 3200 gives round(1.8) = 2 with key1, and a tick of
     * 800 gives round(4.2) = 4 with key2.
     */
    private void reportAdEvent(String condition, String key1, String key2) {
        if (tickMillis != -1) {
            if (tickMillis >= 2000) {
                int stayTime = Math.round((5000 - tickMillis) / 1000f);
                AdStatsHelper.reportAdClick(false, mContext, condition, "1", adId, "" + stayTime, key1, -1);
            } else {
                int stayTime = Math.round((5000 - tickMillis) / 1000f);
                AdStatsHelper.reportAdClick(false, mContext, condition, "1", adId, "" + stayTime, key2, -1);
            }
        }
    }

    /**
     * Milliseconds left at the last SDK tick, or -1 before the first tick.
     */
    private long tickMillis = -1l;

    /**
     * Maps milliseconds left to a whole-second skip label: 4000 shows 3, 2500 shows 2, and 1000
     * shows 1.
     */
    public void updateSkipText(long l) {
        Log.i("AD_DEMO", "SplashADTick " + l + "ms");
        if (l > 3333) {
            skipView.setText(String.format("跳过 3S"));
        } else if (l > 1666 && l < 3333) {
            skipView.setText(String.format("跳过 2S"));
        } else {
            skipView.setText(String.format("跳过 1S"));
        }
        tickMillis = l;
    }

    public void onAdDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        // A dismissal is reported with an empty condition, using key "0" when at least 2000 ms
        // were left and "1" otherwise, before leaving the screen.
        reportAdEvent("", "0", "1");
        jumpToNextPage();
    }

    public void onAdLoadFailed(int eCode) {
        Log.i("AD_DEMO", "LoadSplashADFail, eCode=" + eCode);
        // Hides the skip and remove-ad views before navigating, so they do not stay visible while
        // the next screen opens.
        skipView.setVisibility(View.GONE);
        dislodgeLayout.setVisibility(View.GONE);
        jumpToNextPage();
    }

    /**
     * With SPKEY_NAV set, it opens the password or main screen. Otherwise it opens GuideActivity,
     * deletes the cached ad file and sends the init action to SmtServService. Both branches finish
     * this activity and return true. The click handlers, the timer, the SDK callbacks and the
     * failure fallback all exit through here.
     */
    private boolean jumpToNextPage() {
        navShown = PrefsUtil.getBooleanDefaultFalse(mContext, "SPKEY_NAV");
        if (navShown) {
            openNextPage();
            finish();
            return true;
        } else {
            startActivity(new Intent(mContext, GuideActivity.class));
            deleteAdCache();
            Intent intentInit = new Intent("com.galtenor.kxqp.action.init");
            ComponentName localComponentName = new ComponentName(mContext.getPackageName(), SmtServService.class.getName());
            intentInit.setComponent(localComponentName);
            mContext.startService(intentInit);
            finish();
            return true;
        }

    }

    private void deleteAdCache() {
        //移除广告缓存
        String rootDir = GameUtilBuild.getAppRootDir(this);
        // Deletes game_res/adverinfo.cfg under the app root only when it exists as a regular file;
        // the delete result is not checked.
        File cfgAdver = new File(rootDir, "game_res/adverinfo.cfg");
        if (cfgAdver.exists() && cfgAdver.isFile()) {
            cfgAdver.delete();
        }
    }

    /**
     * Returns true when any running process has exactly this package's name; a null list, an empty
     * list or null entries give false.
     */
    private boolean isAppProcessRunning() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null && !appProcesses.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (null != appProcess) {
                    if (appProcess.processName.equals(getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows an image ad that opens in the app. stay_time must be a decimal integer string, or
     * parseInt throws before the countdown starts. The click stops the countdown, reports, and
     * leaves the splash.
     */
    public void bindInAppAd(final ADBean.DataBean.ListBean ad) {
        ImageLoader2.loadImage(mContext, ad.getPic(), splashImage);
        int stayTime = Integer.parseInt(ad.getStay_time());
        skipView.setVisibility(View.VISIBLE);
        startCountdown(stayTime);
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String umengEvent = ad.getUmeng_event();
                CommUtils.isNotEmpty(umengEvent);
                countdownHandler.removeMessages(MSG_COUNTDOWN);
                reportAdCountdown("we_ad_1", ad.getId(), ad.getStay_time(), "2", "3");
                jumpToNextPage();
                // The article opens 200 ms after jumpToNextPage has started the next screen and
                // finished this one. The handler still runs the task on the main looper.
                countdownHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArticleActivity.startArticleWithShare(mContext, ad.getLink(),
                                ad.getPic(), ad.getDescribe(), false);
                    }
                }, 200);
            }
        });
    }

    /**
     * The click only reports and opens the link through an external VIEW intent. The countdown
     * keeps running, so the splash still moves on when it ends.
     */
    public void bindBrowserAd(final ADBean.DataBean.ListBean ad) {
        ImageLoader2.loadImage(mContext, ad.getPic(), splashImage);
        int stayTime = Integer.parseInt(ad.getStay_time());
        skipView.setVisibility(View.VISIBLE);
        startCountdown(stayTime);
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAdCountdown("we_ad_1", ad.getId(), ad.getStay_time(), "2", "3");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(ad.getLink());
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    /**
     * The click reports and shows the link in a dialog titled with the ad title; the countdown is
     * not stopped.
     */
    public void bindDialogAd(final ADBean.DataBean.ListBean ad) {
        ImageLoader2.loadImage(mContext, ad.getPic(), splashImage);
        int stayTime = Integer.parseInt(ad.getStay_time());
        skipView.setVisibility(View.VISIBLE);
        startCountdown(stayTime);
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAdCountdown("we_ad_1", ad.getId(), ad.getStay_time(), "2", "3");
                if (webDialog == null) {
                    webDialog = new AdActionHandler(mContext);
                }
                webDialog.showDialog(ad.getTitle(), ad.getLink());
            }
        });
    }

    /**
     * Same as bindDialogAd, but it also passes the ad's package name to showDialogWithPkg.
     */
    public void bindImageDownloadAd(final ADBean.DataBean.ListBean ad) {
        ImageLoader2.loadImage(mContext, ad.getPic(), splashImage);
        int stayTime = Integer.parseInt(ad.getStay_time());
        skipView.setVisibility(View.VISIBLE);
        startCountdown(stayTime);
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAdCountdown("we_ad_1", ad.getId(), ad.getStay_time(), "2", "3");
                if (webDialog == null) {
                    webDialog = new AdActionHandler(mContext);
                }
                webDialog.showDialogWithPkg(ad.getTitle(), ad.getLink(), ad.getPkg_name());
            }
        });
    }

    /**
     * Looks up cached user info, records the first-install version, binds views and click
     * listeners, adds the WebView if consent was already given, and picks a random tip for
     * skillText.
     */
    private void initViews(View view) {
        userInfo = DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        String firstInstallVersion = PrefsUtil.getString3(mContext, "FIRSTINSTALL_VERSION");
        // Written only when the key is empty, so later upgrades keep the version code from the
        // first launch.
        if (TextUtils.isEmpty(firstInstallVersion)) {
            int versionCode = ApkInfo.getPackageVersionCode(mContext, mContext.getPackageName());
            PrefsUtil.putString(mContext, "FIRSTINSTALL_VERSION", versionCode + "");
        }

        splashImage = (ImageView) view.findViewById(R.id.iv_splash);
        splashContainer = view.findViewById(R.id.splash_container);
        skipView = view.findViewById(R.id.skip_view);
        skipView.setOnClickListener(this);
        dislodgeLayout = view.findViewById(R.id.dislodge_ad);
        dislodgeLayout.setOnClickListener(this);
        skillText = view.findViewById(R.id.tv_skill);
        splashLayout = view.findViewById(R.id.ll_splash);
        flContainer = (FrameLayout) view.findViewById(R.id.fl_container);
        // The WebView is created only after consent: here when it was given earlier, else in
        // onPrivacyAgreed.
        boolean userAgreed = PrivacyDialogHelper.isUserAgreed(mContext);
        if (userAgreed) {
            addWebView();
        }
        otherAdContainer = view.findViewById(R.id.rl_other_ad);
        Random random = new Random();
        // nextInt needs AppConfig.TIPS to be non-empty; the index falls in the range 0 to length
        // minus 1.
        int skillIndex = random.nextInt(AppConfig.TIPS.length);
        skillText.setText(AppConfig.TIPS[skillIndex]);
    }

    private void addWebView() {
        webView = new WebView(mContext);
        // Index 0 places the WebView below the other children of flContainer; it fills the
        // container.
        flContainer.addView(webView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onClick(View v) {
        // Skip: it reports a skip statistic when an own ad has set clickAdId and stayTime, and
        // jumps only while countdown is above 0, that is, after startCountdown and before the
        // handler's own jump at 0. Dislodge: it stops the countdown, leaves, and 200 ms later
        // opens the member page URL with the user's access token.
        switch (v.getId()) {
            case R.id.skip_view:
                if (!TextUtils.isEmpty(clickAdId) && !TextUtils.isEmpty(stayTime)) {
                    reportAdCountdown("we_ad_skip_1", clickAdId, stayTime, "4", "5");
                }
                if (countdown > 0) {//点击跳过
                    countdownHandler.removeMessages(MSG_COUNTDOWN);
                    jumpToNextPage();
                } else {
                    Log.d("remainTime = ", "" + countdown);
                }
                break;
            case R.id.dislodge_ad:
                countdownHandler.removeMessages(MSG_COUNTDOWN);
                jumpToNextPage();
                countdownHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String url = ApiUrls.memberUrl + userInfo.getAccessToken();
                        ArticleActivity.startArticle(mContext, url);
                    }
                }, 200);
                break;
        }
    }

    /**
     * clickAdId and stayTime are set by showAdByType and showWebAd, and stay empty for SDK ads,
     * which turns off the skip and timeout statistics. adType is set only in loadWebPage. A
     * countdown of -1 means no countdown has started.
     */
    private String clickAdId = "";
    private String stayTime = "";
    private String adType = "";
    private int countdown=-1;

    /**
     * Elapsed seconds are the stay time minus the seconds remaining. With stay 5, a countdown of 3
     * gives 2, which is under 3 and uses key1; a countdown of 1 gives 4 and uses key2. Nothing is
     * sent while countdown is -1, but stayTime is parsed first and must be numeric.
     */
    private void reportAdCountdown(String conditions, String clickAdId, String stayTime, String key1, String key2) {
        int mStayTime = Integer.parseInt(stayTime);
        if (countdown != -1) {
            int i = mStayTime - countdown;
            if (i < 3) {
                AdStatsHelper.reportAdClick(false, mContext, conditions, "1", clickAdId, "" + i, key1, -1);
            } else {
                AdStatsHelper.reportAdClick(false, mContext, conditions, "1", clickAdId, "" + i, key2, -1);
            }
        }
    }

    /**
     * Uses the ad at position in the list: it records its id and stay time for statistics, and
     * swaps the WebView for the image container. webView must exist, so addWebView has to have
     * run. Types 2 to 5 bind a click action and start the countdown; any other type binds nothing.
     */
    public void showAdByType(List<ADBean.DataBean.ListBean> list, int type, int position) {
        if (TextUtils.equals("0", list.get(position).getIs_unad())) {
            showDislodgeLayout();
        }
        ADBean.DataBean.ListBean listBean = list.get(position);
        String id = listBean.getId();
        String stayTime = listBean.getStay_time();
        clickAdId = id;
        this.stayTime = stayTime;
        otherAdContainer.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        switch (type) {
            case 2://应用内打开
                bindInAppAd(listBean);
                break;
            case 3://浏览器打开
                bindBrowserAd(listBean);
                break;
            case 4:
                bindDialogAd(listBean);
                break;
            case 5:
                bindImageDownloadAd(listBean);
                break;
        }
    }

    /**
     * Shows a web-page ad instead of the image container, loads its link, and starts the countdown
     * from its stay_time, which must be numeric. webView must already exist.
     */
    public void showWebAd(List<ADBean.DataBean.ListBean> list, int position) {
        if (TextUtils.equals("0", list.get(position).getIs_unad())) {
            showDislodgeLayout();
        }
        webView.setVisibility(View.VISIBLE);
        otherAdContainer.setVisibility(View.GONE);
        clickAdId = list.get(position).getId();
        stayTime = list.get(position).getStay_time();
        loadWebPage(list.get(position).getLink(), list.get(position).getUmeng_event());
        int stayTime = Integer.parseInt(this.stayTime);
        skipView.setVisibility(View.VISIBLE);
        startCountdown(stayTime);
    }

    private void loadWebPage(String link, String umeng) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true); //设置是否使用网页布局
        webView.getSettings().setDomStorageEnabled(true);//设置可以使用localStorage
        // When the network type reports no connection, cached content is used before the network.
        if (TextUtils.equals("无网络", NetworkUtil.getNetworkType(mContext))) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //使Android支持http请求
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The first navigation inside the ad page counts as a click. It leaves the splash and
        // opens the URL in ArticleActivity. Returning true keeps the WebView from loading the URL
        // itself, and later navigations are ignored.
        webView.setWebViewClient(new WebViewClient() {
            // Set on the first intercepted URL, so only one click is reported and only one article
            // is opened.
            private boolean handled = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (handled) {
                    return true;
                }
                handled = true;
                Log.d("url == ", url);
                // Statistics for the click use the clickAdId and stayTime recorded by showWebAd.
                reportAdCountdown("dftt_splash_app1_click", clickAdId, stayTime, "2","3");
                countdownHandler.removeMessages(MSG_COUNTDOWN);
                jumpToNextPage();
                ArticleActivity.startArticle(mContext, url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // Lets the countdown-timeout statistic in countdownHandler report under this web-ad
        // condition.
        adType="dftt_splash_app1";
        webView.loadUrl(link);
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the activity, which
     * is the main thread, so the view updates here run on the UI thread.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    skipView.setText(String.format("跳过 " + countdown + "S"));
                    // At 0 it stops looping, reports the timeout for own ads with key "0" or "1"
                    // depending on elapsed seconds, and leaves the screen.
                    if (countdown <= 0) {
                        countdownHandler.removeMessages(MSG_COUNTDOWN);
                        if (!TextUtils.isEmpty(clickAdId) && !TextUtils.isEmpty(stayTime)) {
                            reportAdCountdown(adType, clickAdId, stayTime, "0", "1");
                        }
                        jumpToNextPage();
                    } else {
                        countdown--;
                        countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Posts the device details to createNewUser. The resolution is height*width, for example
     * "1920*1080". meid is the IMEI from DeviceInfo or "0". Because the channel variable starts
     * empty, "unknown" is sent.
     */
    private void requestNewUser() {
        String imei = DeviceInfo.getMainApkImei(mContext);
        WindowManager wm = getWindowManager();
        Display dis = wm.getDefaultDisplay();
        final int w = dis.getWidth();
        final int h = dis.getHeight();
        int appVersionCode = ApkInfo.getPackageVersionCode(mContext, mContext.getPackageName());
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(imei) || imei != null) {
            params.put("meid", imei);
        } else {
            params.put("meid", "0");
        }
        params.put("mobile_model", Build.MODEL + "");//手机机型
        params.put("system", Build.VERSION.RELEASE + "");//系统
        params.put("resolution", h + "*" + w);//分辨率
        params.put("version", appVersionCode + "");//版本号
        String channel = "";
        if (!TextUtils.isEmpty(channel)) {
            params.put("channel", channel);
        } else {
            params.put("channel", "unknown");
        }
        // The call is enqueued asynchronously, and Retrofit on Android runs the callbacks on the
        // main thread. Only a successful response with a non-null body and data updates the cached
        // registration values.
        RetrofitClient.getServiceApi().createNewUser(params).enqueue(new Callback<NewUserBean>() {
            @Override
            public void onResponse(Call<NewUserBean> call, Response<NewUserBean> response) {
                if (response.isSuccessful()) {
                    Log.d("=======", "onResponse: 创建了用户");
                    NewUserBean body = response.body();
                    if (body != null) {
                        NewUserBean.DataBean data = body.getData();
                        if (data != null) {
                            PrefsUtil.putString(mContext, "SPKEY_NEWUSER_CREATETIME", "" + data.getCreate_time());
                            PrefsUtil.getString3(mContext, "SPKEY_IS_NEWUSER");
                            PrefsUtil.putString(mContext, "SPKEY_IS_NEWUSER", "" + data.getIs_new_user());
                            String newuser = PrefsUtil.getString3(mContext, "SPKEY_IS_NEWUSER_JS");
                            // The JS new-user flag is written only while it is empty, so it keeps
                            // the first value the server returned.
                            if (!CommUtils.isNotEmpty(newuser)) {
                                PrefsUtil.putString(mContext, "SPKEY_IS_NEWUSER_JS", "" + data.getIs_new_user());
                            }
                            Set<String> tags = new HashSet<>();
                            List<String> jpush_tag = data.getJpush_tag();
                            if (jpush_tag != null && jpush_tag.size() > 0) {
                                for (int i = 0; i < jpush_tag.size(); i++) {
                                    tags.add(jpush_tag.get(i));
                                }
                            }
                            // Alias and tags are the last two values checked in checkPermissions2;
                            // a failure here is swallowed and leaves them empty, so registration
                            // runs again on the next launch.
                            try {
                                PrefsUtil.putString(mContext, "SPKEY_JPUSH_ALIAS_DEFAULT", data.getJpush_alias());
                                PrefsUtil.putStringSet(mContext, "SPKEY_JPUSH_TAGS_DEFAULT", tags);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<NewUserBean> call, Throwable t) {

            }
        });
    }

}
