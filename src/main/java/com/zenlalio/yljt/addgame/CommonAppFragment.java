/*
 * Home screen fragment that shows the user's added apps in a draggable grid, surrounded by modules
 * the server and the user can switch on or off: a four-tile box, a banner, a two-image row, a news
 * list and a top-right ad. Creating the view inflates everything, asks CommAppPresenter for
 * candidate apps and module ads, and registers one receiver for login, module-switch, badge and
 * download-list broadcasts. getUseApps builds the added-app list from per-uid app lists on first
 * run, then reads it from SkInfoUtils storage and drops packages no longer among the presenter's
 * non-system apps. Each module has two preference flags, one for whether the user has chosen and
 * one for on or off; refreshModules reads them, and the server config, the close popup and the
 * new-module dialog write them. Work done on background threads comes back to the main thread
 * through the handler.
 */
package com.zenlalio.yljt.addgame;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.torsarix.nui.yhsuper.bean.ADBean;
import com.torsarix.nui.yhsuper.bean.CommAppPageConfigBean;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;
import com.zenlalio.yljt.download.addgame.AddGameActivity;
import com.zenlalio.yljt.download.addgame.DragAdapter;
import com.zenlalio.game.BadgeReportReceiver;
import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.game.PluginInstaller;
import com.zenlalio.game.R;
import com.zenlalio.game.UserUtils;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.download.AbiManager;
import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.yljt.applist.AppListManager;
import com.zenlalio.yljt.download.CacheCleaner;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the view for CommAppPresenter, which is built with this fragment as its argument. The
 * public show and load methods take ad lists and single ads and draw them into the module views.
 * Grid taps arrive through DragAdapter.OnAppClickListener and go through a membership check, a
 * fast-click filter and a VM-readiness check before an app is opened. All other taps come in
 * through View.OnClickListener and are routed by view id.
 */
public class CommonAppFragment extends BaseFragment implements View.OnClickListener, DragAdapter.OnAppClickListener {
    /***************************************************常量及变量*********************************************************/
    public static final int REQUEST_ADD_APP = 100;
    /**
     * Code passed to presenter.showCloseModuleDialog when the close popup of the two-image row is
     * tapped.
     */
    public static final int REQUEST_CLOSE_TWO_AD = 101;
    /**
     * Code passed to presenter.showCloseModuleDialog when the close popup of the news module is
     * tapped.
     */
    public static final int REQUEST_CLOSE_NEWS_AD = 102;
    /**
     * Appended to actionPrefix to form the badge broadcast action. On that broadcast the receiver
     * re-reads per-app message badges.
     */
    public static final String ACTION_BADGE_REPORT_SUFFIX = ".action.BADGE_REPORT";
    /**
     * Has the same value as MSG_REFRESH_APPS, so a message with this what sent to this fragment's
     * handler runs the refresh branch.
     */
    public static final int MSG_ADD_APP_SUCCESS = 1;

    private static final String TAG = "CommonAppFragment2";
    /**
     * Sent by addAppsToDb from its I/O thread once new packages are registered. The handler then
     * reloads the list on the main thread.
     */
    private static final int MSG_REFRESH_APPS = 1;
    /**
     * Sent by the receiver when a download-list broadcast carries types 100. The handler then
     * reloads the list behind a loading dialog and shows a success toast.
     */
    private static final int MSG_ADD_APPS_FINISHED = 2;

    private CommAppPresenter presenter;

    private RelativeLayout commFragmentLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout guideLayout2;
    private RelativeLayout addAppGuideLayout;

    private FrameLayout newsFrame;

    private TextView guideText1;
    private TextView guideText2;
    private TextView fourAdHintNum1;
    private TextView fourAdHintNum2;
    private TextView fourAdHintNum3;
    private TextView fourAdHintNum4;
    private TextView changeDoneText;
    private TextView rightTopAdRedDot;

    private LinearLayout noAppLayout;
    private LinearLayout fourAdLayout1;
    private LinearLayout fourAdLayout2;
    private LinearLayout fourAdLayout3;
    private LinearLayout fourAdLayout4;
    private LinearLayout twoAdLayout;
    private LinearLayout bannerLayout;
    private LinearLayout fourAdBox;

    private ImageView fourAdImage1;
    private ImageView fourAdImage2;
    private ImageView fourAdImage3;
    private ImageView fourAdImage4;
    private ImageView commIssueIcon;
    private ImageView twoAdImage1;
    private ImageView twoAdImage2;
    private ImageView messageRedBg;
    private ImageView messageIcon;
    private ImageView authorityHintIcon;
    private ImageView rightTopAdImage;
    private TextView fourAdTitle1;
    private TextView fourAdTitle2;
    private TextView fourAdTitle3;
    private TextView fourAdTitle4;

    private ImageView closeBannerAdIcon;
    private ImageView closeTwoAdIcon;
    private ImageView closeNewsAdIcon;
    private ImageView addAppGuideGif;

    private RelativeLayout rightTopAdLayout;

    private Banner bannerView;
    private RelativeLayout newsTabLayout;
    private RelativeLayout jrttTitleLayout;
    private TabLayout newsTabBar;
    private RelativeLayout positionChangeLayout;

    private DragGridView appGridView;
    private DragAdapter appGridAdapter;
    private View rootView;
    /**
     * Re-read from DataCache in onCreate, onResume and onHiddenChanged, so isAppAllowed and the
     * member page link see the latest grade and token after login or logout.
     */
    private NativeUserInfoBean userInfo;
    private boolean isInitialized = false;
    private IntentFilter receiverFilter;
    /**
     * PluginInstaller singleton attached to the activity in onCreate. Opening an app requires
     * isVmReady, and the badge broadcast initialises it when it is not ready.
     */
    private PluginInstaller vmHelper;
    private float tabOffset;
    private float removeHeightStart = 0;
    private float removeHeightEnd = 0;
    /**
     * Captured once in onCreate. Reloading userInfo later does not change it, so onResume keeps
     * sending the token read at creation.
     */
    private String accessToken;
    /**
     * Created lazily in initViews; its stored messages decide whether the message entry starts
     * visible.
     */
    private SystemMessageDao messageStore;
    /**
     * One CommUtils instance shared by every ad click listener in this fragment. It receives the
     * ad, a tag string, the position id and the badge view to update.
     */
    private CommUtils adClickHandler;

    /****************************************************事件处理*********************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");

        // Attaching the helper before the presenter exists means that the presenter and any later
        // click already find the singleton bound to this activity.
        vmHelper = PluginInstaller.getInstance();
        vmHelper.attach(activity);
        presenter=new CommAppPresenter(this);

        // Cached user info is read before the view exists. The access token taken from it is what
        // onResume uses for message counts.
        userInfo = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        accessToken = userInfo.getAccessToken();

        // 刷新token方法
        try {
            // A failure while refreshing the login state is only printed, so fragment creation
            // carries on with the cached user info.
            presenter.refreshLoginState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters from XML are not
        // resolved against the container.
        rootView = inflater.inflate(R.layout.fragment_common_app, null);
        // Read before any view work. While this flag is false, presenter.checkAddApps runs at the
        // end of view creation.
        boolean addAppChecked = PrefsUtil.getBooleanDefaultFalse(activity, "SPKEY_ISCHECKED_ADDAPP");

        // Must run before the presenter calls and refreshModules below, because they write into
        // the fields that initViews fills.
        initViews();

        // 获取首页内容
        presenter.loadCandidateApps();

        // Passing false keeps the member rule in refreshModules from forcing the modules off; only
        // a login broadcast passes true.
        refreshModules(false);

        Log.d(TAG, "onCreateView: ");

        // A single receiver handles every action. Actions tied to this build carry actionPrefix,
        // and the receiver is unregistered in onDestroy.
        receiverFilter = new IntentFilter();
        receiverFilter.addAction(actionPrefix + VersionManager.DLIST_SUFFIX);
        receiverFilter.addAction(actionPrefix + "add_game");
        receiverFilter.addAction(actionPrefix + ACTION_BADGE_REPORT_SUFFIX);
        receiverFilter.addAction("ACTION_CANCEL_ANIM");
        receiverFilter.addAction("SK_LOGIN_SUCCESS");
        receiverFilter.addAction("SK_LOGOUT_SUCCESS");
        receiverFilter.addAction("MODULE_SWITCH_CHANGE");
        receiverFilter.addAction("JRTT_NEWS_PAGE_CHANGE");
        receiverFilter.addAction("OPEN_SYSTEM_NOTICE_SK");
        receiverFilter.addAction("UPDATA_HOME_MESSAGE");
        activity.registerReceiver(broadcastReceiver, receiverFilter);

        /**
         * 可拖拽GridView
         */
        initDragGrid();

        // Runs only while the preference flag is still unset.
        if (!addAppChecked) {
            presenter.checkAddApps();
        }

        // 需要时重新处理已添加的应用，并记录原始ABI
        if (AbiManager.isOriginalAbi32(activity)) {
            // Only when AbiManager.isOriginalAbi32 is true. Each added app whose package
            // Arm64Utils.isArmMatch accepts is passed to DragGridView.checkReinstall.
            List<SkNativeInfoBean2> apps = getUseApps();
            if (apps != null && apps.size() > 0) {
                LoadingDialog.show(activity);
                // A serial computation pool runs the checks one by one off the main thread. The
                // loading dialog shown just before is dismissed on the main thread once the loop
                // ends.
                ThreadPools.executeComputationViaSerial(new Runnable() {
                    @Override
                    public void run() {
                        for (SkNativeInfoBean2 sk : apps) {
                            if (Arm64Utils.isArmMatch(activity, sk.getAppPackageName())) {
                                DragGridView.checkReinstall(activity, sk);
                            }
                        }
                        // Written only after every app has been checked, so if the process dies
                        // mid-loop the value is not stored.
                        SpManager.putInt3(activity, "abi_config", "original_abi", 64);

                        ThreadPools.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                            }
                        });
                    }
                });
            } else {
                // With no added apps there is nothing to recheck, so the value is recorded at once
                // and no dialog is shown.
                SpManager.putInt3(activity, "abi_config", "original_abi", 64);
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        userInfo = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        // Message counts are requested only when a presenter exists and a token was captured at
        // creation.
        if (presenter != null && accessToken != null) {
            presenter.checkMessageNum(accessToken);
        }

        if (appGridAdapter != null) {
            // Reloading on every resume picks up apps added or removed by other screens.
            // getUseApps also prunes uninstalled packages here.
            appGridAdapter.setAppList(getUseApps());

            updateEmptyView();

            // The adapter gets a 0 or 1 flag, not the number of stored web collects; for example,
            // five collects still set 1.
            if (new WebCollectInfoDao(activity).queryWebCollects().size() > 0) {
                appGridAdapter.setCollectCount(1);
            } else {
                appGridAdapter.setCollectCount(0);
            }
        }
        // showGuideAnim only ever makes the guide text visible. Hiding it happens in the
        // ACTION_CANCEL_ANIM branch of the receiver.
        showGuideAnim();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs the same show-only guide check as onResume.
        showGuideAnim();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued refresh messages so they do not touch views after destroy. A message sent
        // by a still-running I/O thread after this point is still delivered.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in onCreateView.
        activity.unregisterReceiver(broadcastReceiver);
    }

    private void initDragGrid() {
        if (appGridView != null) {
            // The grid reports drag state changes, and entering drag mode slides in the
            // position-change bar through setRemoveMode.
            appGridView.setListener(new OnDragStateListener() {
                @Override
                public void onDragStateChanged(boolean isRemoveMode) {
                    setRemoveMode(isRemoveMode);
                }
            });

            // The fragment is both the adapter's app-click listener and, below, its item click
            // listener, so grid taps end in onAppClick.
            appGridAdapter = new DragAdapter(activity, this);

            // Removing an item from the adapter updates the empty view, so deleting the last app
            // shows the no-app layout.
            appGridAdapter.setRemoveCallback(new OnDataChangedListener() {
                @Override
                public void onDataChanged() {
                    updateEmptyView();
                }
            });
            appGridView.setAdapter(appGridAdapter);
            appGridView.setFocusable(false);
            appGridAdapter.setItemClickListener(this);
        }

        // One tab per news category key. initJrttNews builds its category id list from values() of
        // the same map, so tab position N maps to the Nth value only if the map iterates in a
        // stable order.
        for (Map.Entry<String, String> newsCategory : CommUtils.getNewsCategories().entrySet()) {
            newsTabBar.addTab(newsTabBar.newTab().setText(newsCategory.getKey()));
        }
        // Requires at least one news category; with none, getTabAt returns null and select throws.
        TabLayout.Tab tab = newsTabBar.getTabAt(0);
        tab.select();
    }

    // 找到指定uid和包名的应用并模拟点击打开
    public void autoStartApp(int uid, String pkgName) {
        // Guards calls that arrive after the fragment has lost its activity.
        if (activity == null) {
            return;
        }
        Log.d(TAG, "autoStartApp: " + activity);
        List<SkNativeInfoBean2> appList = getUseApps();
        // Index starts at 0, so when no app matches the uid and package, the first grid cell is
        // the one clicked, provided it is an app cell.
        int index = 0;
        for (int i = 0; i < appList.size(); i++) {
            SkNativeInfoBean2 appInfo = appList.get(i);
            if (TextUtils.equals(appInfo.getAppPackageName(), pkgName) && appInfo.getUid() == uid) {
                index = i;
                break;
            }
        }
        Log.d(TAG, "autoStartApp: index = " + index);
        if (appGridAdapter != null) {
            // A click happens only when the adapter reports view type 1 for that position.
            if (appGridAdapter.resolveViewType(index) == 1) {
                // getChildAt counts visible children, so the child found matches the list position
                // only when the grid is scrolled to the top.
                View childAt = appGridView.getChildAt(index);
                Log.d(TAG, "autoStartApp: childAt=" + childAt);
                if (childAt != null) {
                    // performClick runs the cell's normal click listener, which leads into
                    // onAppClick just as a real tap would.
                    childAt.performClick();
                }
            }
        }
    }

    //首页刷新 新闻、运营活动、优惠活动模块
    public void refreshModules(boolean shouldOpenness) {
        // The grade is parsed without a guard, so a non-numeric grade throws here, while
        // isAppAllowed treats the same case as not allowed.
        int grade = Integer.parseInt(((NativeUserInfoBean) DataCache.getInstance().
                getObject(AppConfig.userInfo, NativeUserInfoBean.class)).getGrade());
        // shouldOpenness is true only for the login broadcast. A member who logs in gets all three
        // modules marked as user-chosen and switched off.
        if (grade > 0 && shouldOpenness) {
            //会员登录后默认关闭各模块
            PrefsUtil.putBoolean(activity, "SPKEY_ISCLICK_BANNER_MODULE_SWITCH", true);
            PrefsUtil.putBoolean(activity, "SPKEY_BANNER_MODULE_SWITCH", false);
            PrefsUtil.putBoolean(activity, "SPKEY_ISCLICK_TWOAD_MODULE_SWITCH", true);
            PrefsUtil.putBoolean(activity, "SPKEY_TWOAD_MODULE_SWITCH", false);
            PrefsUtil.putBoolean(activity, "SPKEY_ISCLICK_NEWS_MODULE_SWITCH", true);
            PrefsUtil.putBoolean(activity, "SPKEY_NEWS_MODULE_SWITCH", false);
        }
        // Each module is touched here only after the user has chosen for it. Before that,
        // requestHomeModuleConfig decides from the server response.
        boolean isClickBannerModuleSwitch = PrefsUtil.getBooleanDefaultFalse(activity, "SPKEY_ISCLICK_BANNER_MODULE_SWITCH");
        if (isClickBannerModuleSwitch) {
            boolean isBannerModuleSwitch = PrefsUtil.getBooleanDefaultFalse(activity, "SPKEY_BANNER_MODULE_SWITCH");
            if (isBannerModuleSwitch) {
                //此bool值为false时，表示未加载广告；为true时，表示已经加载好广告，此时不要重新加载广告，  节省请求资源
                if (isBannerLoaded) {
                    bannerLayout.setVisibility(View.VISIBLE);
                } else {
                    // The banner request passes empty preference keys, unlike the other positions,
                    // which pass a list key and a show-count key.
                    presenter.fetchAdWithCounter(AD_POSITION_HOME_12, "", "");
                }
            } else {
                bannerLayout.setVisibility(View.GONE);
            }
        }

        boolean isClickTwoAdModuleSwitch = PrefsUtil.getBooleanDefaultFalse(activity, "SPKEY_ISCLICK_TWOAD_MODULE_SWITCH");
        if (isClickTwoAdModuleSwitch) {
            boolean isTwoAdModuleSwitch = PrefsUtil.getBooleanDefaultFalse(activity, "SPKEY_TWOAD_MODULE_SWITCH");
            if (isTwoAdModuleSwitch) {
                //此bool值为false时，表示未加载广告；为true时，表示已经加载好广告，此时不要重新加载广告，  节省请求资源
                if (isTwoAdLoaded) {
                    twoAdLayout.setVisibility(View.VISIBLE);
                } else {
                    // Loads the left ad of the two-image row. showTwoAd13 chains the right ad, and
                    // only showTwoAd14 sets isTwoAdLoaded and shows the row.
                    presenter.fetchAdWithCounter(AD_POSITION_HOME_13, "SPKEY_ADLIST_POSITION13", "SPKEY_AD_SHOW_COUNT13");
                }
            } else {
                twoAdLayout.setVisibility(View.GONE);
            }
        }

        boolean isClickNewsModuleSwitch = PrefsUtil.getBooleanDefaultFalse(activity, "SPKEY_ISCLICK_NEWS_MODULE_SWITCH");
        if (isClickNewsModuleSwitch) {
            boolean isNewsModuleSwitch = PrefsUtil.getBooleanDefaultFalse(activity, "SPKEY_NEWS_MODULE_SWITCH");
            if (isNewsModuleSwitch) {
                // Failures while building the news list are caught so the remaining module setup
                // still runs.
                try {
                    initJrttNews();
                } catch (Exception e) {
                    String message = e.getMessage();
                    if (!TextUtils.isEmpty(message) && message != null) {
                        Throwable throwable = new Throwable("首页新闻initJrttNewsListView：message=" + message + ",,,,Exception = " + e);
                    }
                }

            } else {
                // Both the news list frame and its title bar are hidden together; initJrttNews
                // shows both together.
                newsFrame.setVisibility(View.GONE);
                jrttTitleLayout.setVisibility(View.GONE);
            }
        }

        /**
         * 请求首页各模块是否要展现
         */
        requestHomeModuleConfig();

        // Ads inside the app grid are reloaded only after AdStatsHelper reports the removal period
        // as expired.
        if (AdStatsHelper.isAdItemRemovalExpired(activity)) {
            presenter.loadAdByConfig();
        }

        //首页右上角广告
        presenter.fetchAdWithCounter(AD_POSITION_HOME_21, "SPKEY_ADLIST_POSITION21", "SPKEY_AD_SHOW_COUNT21");
    }

    /**
     * 会员可打开所有应用，非会员只能打开uid为0的应用
     *
     * @return
     */
    private boolean isAppAllowed(int uid) {
        // Members, meaning grade above 0, may open an app under any uid; everyone else may open
        // only uid 0. For example, grade "0" and uid 1 gives false, grade "2" and uid 3 gives
        // true, and grade "abc" gives false because the parse fails.
        String sGrade = userInfo.getGrade();
        int grade;

        try {
            grade = Integer.parseInt(sGrade);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        if (grade > 0) {
            return true;
        }

        if (uid == 0) {
            return true;
        }

        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // userInfo is refreshed only when the fragment becomes visible again, not when it is
        // hidden.
        if (!hidden) {
            userInfo = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        }
    }

    public void updateEmptyView() {
        if (appGridAdapter != null) {
            // Ads count as content. For example, 0 apps and 2 ads still show the grid; only 0 of
            // both shows the no-app layout.
            int appCount = appGridAdapter.getAppCount() + appGridAdapter.getAdCount();
            if (appCount == 0) {
                appGridView.setVisibility(View.GONE);
                noAppLayout.setVisibility(View.VISIBLE);
            } else {
                appGridView.setVisibility(View.VISIBLE);
                noAppLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showGuideAnim() {
        // The guide preference defaults to true, so the guide text appears once the user has
        // opened an app and stays until the ACTION_CANCEL_ANIM broadcast stores false.
        boolean shouldShowGuideAnim = PrefsUtil.getBooleanDefaultTrue(activity, "SPKEY_GUIDE_ANIM");
        boolean isClickedSkApp = PrefsUtil.getBooleanDefaultFalse(activity, "SPKEY_ISCLICK_SKAPP");
        if (shouldShowGuideAnim && isClickedSkApp) {
            guideText1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开启app
     **/
    public void launchApp(SkNativeInfoBean2 appInfo) {
        // Hands the APK path, package and uid to UserUtils, which starts the app under that uid.
        UserUtils.getInstance().launchApp(activity, appInfo.getApkPath(), appInfo.getAppPackageName(), appInfo.getUid());
        Log.d(TAG, "app uid = " + appInfo.getUid());
    }

    public void setRemoveMode(boolean isRemoveMode) {
        // Only entering remove mode is handled here; leaving it goes through hideRemoveMode from
        // the change-done button.
        if (isRemoveMode) {
            // The INVISIBLE check keeps the slide from replaying while the bar is already shown.
            // hideRemoveMode sets INVISIBLE after it slides the bar away.
            if (positionChangeLayout != null && positionChangeLayout.getVisibility() == View.INVISIBLE) {
                positionChangeLayout.setVisibility(View.VISIBLE);
                int height = positionChangeLayout.getHeight();
                Log.d(TAG, "remove_height:_" + height);
                // Slides from one bar height above its resting place down to 0 over 300 ms.
                animateTranslationY(positionChangeLayout, -positionChangeLayout.getHeight(), 0, 300);
            }
        }
    }

    private void animateTranslationY(View view, float startY, float endY, long duration) {
        // nineoldandroids ObjectAnimator animates the property by name, so "translationY" must
        // match the View setter.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        animator.setDuration(duration);
        animator.start();
    }

    private void initViews() {
        // Created before any view is wired, since every ad click listener set up later uses it.
        adClickHandler = new CommUtils();

        newsTabLayout = rootView.findViewById(R.id.rl_news_tab);
        // The news tab bar starts 64 dp above its laid-out position.
        newsTabLayout.setY(-ResourceUtil2.dpToPx(activity, 64.0F));

        jrttTitleLayout = rootView.findViewById(R.id.rl_jrtt_title);

        newsTabBar = rootView.findViewById(R.id.tabLayout);

        appGridView = (DragGridView) rootView.findViewById(R.id.dragGridView2);

        positionChangeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_position_change);
        changeDoneText = (TextView) rootView.findViewById(R.id.tv_change_done);
        changeDoneText.setOnClickListener(this);

        commIssueIcon = (ImageView) rootView.findViewById(R.id.iv_comm_issue);
        commIssueIcon.setOnClickListener(this);
        commFragmentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_comm2fragment);

        messageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_comm_message);
        messageLayout.setOnClickListener(this);
        // Messages stored on the device decide the first state. With none, the entry is hidden
        // until setMessageRedDotVisible(true) shows it again.
        if (messageStore == null) {
            messageStore = new SystemMessageDao(activity);
        }
        List<String> messageList = messageStore.getMessages();
        if (messageList == null || messageList.size() <= 0) {
            messageLayout.setVisibility(View.GONE);
        }
        messageRedBg = rootView.findViewById(R.id.iv_have_message_redbg);
        messageIcon = rootView.findViewById(R.id.iv_message);
        guideText1 = (TextView) rootView.findViewById(R.id.tv_newuser_guide1);
        guideText2 = (TextView) rootView.findViewById(R.id.tv_newuser_guide2);
        guideLayout2 = (RelativeLayout) rootView.findViewById(R.id.rl_newuser_guide2);
        guideLayout2.setOnClickListener(this);
        rootView.findViewById(R.id.iv_add_app).setOnClickListener(this);
        noAppLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_app);
        fourAdBox = rootView.findViewById(R.id.ll_four_ad_box);

        fourAdLayout1 = rootView.findViewById(R.id.ll_fourad1);
        fourAdLayout2 = rootView.findViewById(R.id.ll_fourad2);
        fourAdLayout1.setVisibility(View.GONE); //暂时不展示文章层
        fourAdLayout2.setVisibility(View.GONE); //暂时不展示文章层
        fourAdLayout3 = rootView.findViewById(R.id.ll_fourad3);
        fourAdLayout4 = rootView.findViewById(R.id.ll_fourad4);

        fourAdImage1 = rootView.findViewById(R.id.iv_four_ad1);
        fourAdTitle1 = rootView.findViewById(R.id.tv_four_ad1);
        fourAdHintNum1 = rootView.findViewById(R.id.tv_four_ad1_hint_num);

        fourAdImage2 = rootView.findViewById(R.id.iv_four_ad2);
        fourAdTitle2 = rootView.findViewById(R.id.tv_four_ad2);
        fourAdHintNum2 = rootView.findViewById(R.id.tv_four_ad2_hint_num);

        fourAdImage3 = rootView.findViewById(R.id.iv_four_ad3);
        fourAdTitle3 = rootView.findViewById(R.id.tv_four_ad3);
        fourAdHintNum3 = rootView.findViewById(R.id.tv_four_ad3_hint_num);

        fourAdImage4 = rootView.findViewById(R.id.iv_four_ad4);
        fourAdTitle4 = rootView.findViewById(R.id.tv_four_ad4);
        fourAdHintNum4 = rootView.findViewById(R.id.tv_four_ad4_hint_num);

        closeBannerAdIcon = rootView.findViewById(R.id.iv_close_banner_ad);
        closeTwoAdIcon = rootView.findViewById(R.id.iv_close_two_ad);
        closeNewsAdIcon = rootView.findViewById(R.id.iv_close_news_ad);
        closeBannerAdIcon.setOnClickListener(this);
        closeTwoAdIcon.setOnClickListener(this);
        closeNewsAdIcon.setOnClickListener(this);
        // The touch listeners are installed up front so the first tap already opens the popup.
        onClick(closeBannerAdIcon);
        onClick(closeTwoAdIcon);
        onClick(closeNewsAdIcon);

        bannerLayout = rootView.findViewById(R.id.ll_viewpager);
        bannerView = rootView.findViewById(R.id.banner);
        twoAdLayout = rootView.findViewById(R.id.ll_two_ad);
        twoAdImage1 = rootView.findViewById(R.id.iv_two_ad1);
        twoAdImage2 = rootView.findViewById(R.id.iv_two_ad2);

        rightTopAdLayout = (RelativeLayout) rootView.findViewById(R.id.rl_right_top_ad);
        rightTopAdImage = rootView.findViewById(R.id.iv_right_top_ad);
        rightTopAdRedDot = (TextView) rootView.findViewById(R.id.tv_right_top_ad_red_dot);
        newsFrame = rootView.findViewById(R.id.fl_news);

        addAppGuideLayout = (RelativeLayout) rootView.findViewById(R.id.rl_add_app_guide);
        addAppGuideLayout.setOnClickListener(this);
        addAppGuideGif = (ImageView) rootView.findViewById(R.id.iv_add_app_gif_guide);
        authorityHintIcon = (ImageView) rootView.findViewById(R.id.iv_authority_hint);
        authorityHintIcon.setOnClickListener(this);

        // Works only while notifications are disabled. A stored -1 shows the hint and stores 1;
        // counts up to 10 are incremented and the hint shows when the new value is 10. For
        // example, 9 becomes 10 and shows, 10 becomes 11 and stays hidden, and from 11 on nothing
        // changes.
        if (!CommUtils.areNotificationsEnabled2(activity)) {
            int showAuthorityHintCount = PrefsUtil.getInt(activity, "SPKEY_SHOW_AUTHORITY_HINT_COUNT");
            if (showAuthorityHintCount == -1) {
                authorityHintIcon.setVisibility(View.VISIBLE);
                PrefsUtil.putInt(activity, "SPKEY_SHOW_AUTHORITY_HINT_COUNT", 1);
            } else if (showAuthorityHintCount <= 10) {
                showAuthorityHintCount++;
                PrefsUtil.putInt(activity, "SPKEY_SHOW_AUTHORITY_HINT_COUNT", showAuthorityHintCount);
                if (showAuthorityHintCount == 10) {
                    authorityHintIcon.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * 添加原生app到数据库
     *
     * @param packageNames
     */
    public void addAppsToDb(final List<String> packageNames) {

        // A null or empty list returns at once, so no thread starts and no refresh message is
        // sent.
        if (packageNames == null || packageNames.size() == 0) {
            return;
        }
        // VersionManager is initialised on the calling thread before the I/O task captures it.
        final VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(activity);
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                PluginInstaller pluginInstaller = PluginInstaller.getInstance();
                // The plugin environment is initialised on this I/O thread if it is not ready,
                // before any package is registered.
                if (!pluginInstaller.isVmReady()) {
                    pluginInstaller.init(activity);
                }

                Set<String> pkgSet = new HashSet<>();
                // Server config is pulled before the loop so that the containsGame checks and
                // addLocalPkg calls run against it.
                VersionManager.pullConfigFromServer(activity, null);
                for (String pkg : packageNames) {
                    if (TextUtils.isEmpty(pkg)) {
                        continue;
                    }
                    // Empty names and packages already reported by containsGame are skipped. Only
                    // the new ones are registered and collected into pkgSet.
                    if (!versionManager.containsGame(pkg, -1, 0)) {
                        // The last argument is the negation of Arm64Utils.isArmMatch for the
                        // package.
                        versionManager.addLocalPkg(pkg, true, 0, !Arm64Utils.isArmMatch(activity, pkg));
                        pkgSet.add(pkg);
                    }
                }

                // Clearing this flag makes the next getUseApps rebuild its list from the per-uid
                // app lists, so the new packages appear.
                PrefsUtil.putBoolean(activity, "SPKEY_GETSKINFO_ONLY_ONCE", false);
                // Overwrites the uid 0 package set with only the packages added in this call. The
                // rebuild triggered by the refresh message rewrites every uid's set from the app
                // lists.
                PrefsUtil.putStringSet(activity, "0", pkgSet);
                // Views may only be touched on the main thread, so the I/O thread posts the
                // refresh to the main-looper handler.
                Message message = handler.obtainMessage(MSG_REFRESH_APPS);
                handler.sendMessage(message);

            }
        });
    }

    /**
     * 获取已添加的游戏列表
     *
     * @return
     */
    public List<SkNativeInfoBean2> getUseApps() {
        // While this flag is false, the list is rebuilt from the per-uid app lists and saved, and
        // the flag is then set. Later calls only read and prune the saved list.
        boolean getSkinfoOnlyOnce = PrefsUtil.getBooleanDefaultFalse(activity, "SPKEY_GETSKINFO_ONLY_ONCE");
        List<AppInfo> appInfoList = new ArrayList<>();
        List<SkNativeInfoBean2> skNativeInfoBeanList = new ArrayList<>();

        Log.d(TAG, "getUseApp: " + UserUtils.getMaxUserId(activity));
        if (!getSkinfoOnlyOnce) {
            int uidCount = UserUtils.getMaxUserId(activity);
            // Uids run from 0 to the maximum user id inclusive. Each uid's package names are
            // stored under its decimal string as the key, for example "2".
            for (int k = 0; k <= uidCount; k++) {
                try {
                    List<AppInfo> tmp = AppListManager.getInstance(activity).loadAppListByCid(-1, k);
                    appInfoList.addAll(tmp);

                    Set<String> pkgSet = new HashSet<>();
                    for (int i = 0; i < tmp.size(); i++) {
                        pkgSet.add(tmp.get(i).getAppPackageName());
                    }

                    PrefsUtil.putStringSet(activity, "" + k, pkgSet);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < appInfoList.size(); i++) {

                SkNativeInfoBean2 skNativeInfoBean = new SkNativeInfoBean2();
                AppInfo appInfo = appInfoList.get(i);
                skNativeInfoBean.setApkPath(appInfo.getPath());
                // Uid 0 keeps the plain app name; any other uid gets uid plus 1 appended. For
                // example, "Game" under uid 1 is shown as "Game2".
                skNativeInfoBean.setAppName(appInfo.getUid() == 0 ? appInfo.getAppName() : appInfo.getAppName() + (appInfo.getUid() + 1));
                skNativeInfoBean.setIconPath(appInfo.getIconPath());
                skNativeInfoBean.setAppPackageName(appInfo.getAppPackageName());
                skNativeInfoBean.setUid(appInfo.getUid());
                skNativeInfoBean.setDownloadStatus(appInfo.getDownloadStatus());
                skNativeInfoBean.setFlag(appInfo.getFlag());
                skNativeInfoBean.setCid(appInfo.getCid());
                skNativeInfoBean.setGameId(appInfo.getGameId());
                skNativeInfoBean.setAdt(appInfo.getAdt());
                // Every rebuilt entry starts with the red dot flag set; onAppClick clears it on
                // the first open.
                skNativeInfoBean.setHasShowRedDot(true);
                skNativeInfoBean.setImportFromSdCard(appInfo.isImportFromSdCard());
                skNativeInfoBeanList.add(skNativeInfoBean);
                Log.d(TAG, "getUseApp: infoBean=" + skNativeInfoBean);
            }
            SkInfoUtils.saveInfo(skNativeInfoBeanList, true);
            PrefsUtil.putBoolean(activity, "SPKEY_GETSKINFO_ONLY_ONCE", true);
        }

        List<SkNativeInfoBean2> tempList = SkInfoUtils.loadInfoList();
        List<ApplicationInfo> skList = presenter.getNonSystemApps();

        // Iterating from the end lets entries be removed without skipping the element that moves
        // into the freed index.
        for (int i = tempList.size() - 1; i >= 0; i--) {
            SkNativeInfoBean2 sk = tempList.get(i);
            boolean b = isInstalled(sk.getAppPackageName(), skList);
            Log.d(TAG, "getUseApp: appPackageName = " + sk + ", " + b);
            if (!b) {
                // An app no longer installed is also dropped from its uid's stored package set. A
                // copy is edited and written back instead of the set that was read.
                Set<String> stringSet = PrefsUtil.getStringSet(activity, "" + sk.getUid());
                Set<String> temp = new HashSet<>();
                temp.addAll(stringSet);
                if (temp.contains(sk.getAppPackageName())) {
                    temp.remove(sk.getAppPackageName());
                    PrefsUtil.putStringSet(activity, "" + sk.getUid(), temp);
                }
                tempList.remove(sk);
                // The list is saved after each removal, so storage matches the pruned list even if
                // a later step fails.
                SkInfoUtils.saveInfo(tempList, false);
            }
        }
        return tempList;
    }

    private int getBadgeCount(int uid, String pkgName) {
        try {
            // The badge bytes are read as a Parcel: an int flag, then, when the flag is 1, a
            // SparseArray keyed by uid whose values map package name to badge count.
            byte[] data = CacheCleaner.getInstance().getBadgeData();
            if (data != null) {
                Parcel obtain = Parcel.obtain();
                obtain.unmarshall(data, 0, data.length);
                obtain.setDataPosition(0);

                int isBadge = obtain.readInt();
                // Any flag other than 1 means no badge data, and the method falls through to
                // return 0.
                if (isBadge == 1) {
                    // readSparseArray needs a class loader to read the map values; the one from
                    // BadgeReportReceiver is used.
                    ClassLoader classLoader = BadgeReportReceiver.class.getClassLoader();
                    SparseArray<HashMap<String, Integer>> sparseArray = obtain.readSparseArray(classLoader);
                    HashMap<String, Integer> hashMap = sparseArray.get(uid);
                    if (hashMap == null) {
                        obtain.recycle();
                        return 0;
                    }

                    Integer mCount = hashMap.get(pkgName);
                    if (mCount == null) {
                        obtain.recycle();
                        return 0;
                    }

                    int count = mCount;
                    obtain.recycle();
                    return count;
                } else {
                    obtain.recycle();
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /*判断拖拽列表的顶部视图是否显示*/
    public boolean isTopViewShown() {
        // Returns false before the grid exists.
        if (appGridView != null) {
            return appGridView.getTopViewIsShow();
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_comm_issue:
                ArticleActivity.startArticle(activity, ApiUrls.questionUrl);
                break;
            case R.id.tv_change_done:
                hideRemoveMode();
                break;
            case R.id.iv_add_app:
                openAddAppPage();
                break;
            case R.id.iv_close_banner_ad:
                // initViews calls onClick once for each close icon to install these touch
                // listeners. Returning false lets the normal click still run, which installs an
                // equivalent listener again. The popup is placed using the raw Y of the finger
                // lift.
                closeBannerAdIcon.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            //点击事件的逻辑
                            showCloseAdPopup(closeBannerAdIcon, event.getRawY(), REQUEST_ADD_APP);
                        }
                        return false;
                    }
                });
                break;
            case R.id.iv_close_two_ad:
                closeTwoAdIcon.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            //点击事件的逻辑
                            showCloseAdPopup(closeTwoAdIcon, event.getRawY(), REQUEST_CLOSE_TWO_AD);
                        }
                        return false;
                    }
                });

                break;
            case R.id.iv_close_news_ad:
                closeNewsAdIcon.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            //点击事件的逻辑
                            showCloseAdPopup(closeNewsAdIcon, event.getRawY(), REQUEST_CLOSE_NEWS_AD);
                        }
                        return false;
                    }
                });
                break;
            case R.id.rl_newuser_guide2:
                guideLayout2.setVisibility(View.GONE);
                break;
            case R.id.rl_comm_message:
                startActivity(new Intent(activity, MessageActivity.class));
                break;
            case R.id.rl_add_app_guide:
                addAppGuideLayout.setVisibility(View.GONE);
                // The guide text names the first app in the list.
                if (getUseApps().size() > 0) {
                    guideLayout2.setVisibility(View.VISIBLE);
                    guideText2.setText("点击打开第二个【" + getUseApps().get(0).getAppName() + "】");
                }
                break;
            case R.id.iv_authority_hint:
                activity.startActivity(new Intent(activity, AuthoritySetActivity.class));
                break;
        }

    }

    /**
     * @param closeAdIcon 触发点击事件的View容器
     * @param y           垂直方向的位置
     * @param endIndex    REQUEST_ADD_APP 是关闭运营活动模块，
     *                    REQUEST_CLOSE_TWO_AD 是关闭优惠活动模块，
     *                    REQUEST_CLOSE_NEWS_AD 是关闭新闻运营活动
     */
    private void showCloseAdPopup(ImageView closeAdIcon, float y, int endIndex) {
        Log.d(TAG, "showCloseAdPopUpWindow: " + y);
        // Chooses whether the arrow points up or down. The space left below the tap, screen height
        // minus 48 dp minus the tap Y, is compared with 48 dp.
        int screenHeight = ResourceUtil2.getScreenHeight(activity);
        int height = ResourceUtil2.dpToPx(activity, 48.0F);
        int descHeight = ResourceUtil2.dpToPx(activity, 64.0F);

        final View view1 = LayoutInflater.from(activity).inflate(R.layout.item_popupwindow_home_closeas, null);
        final ImageView jt_top = view1.findViewById(R.id.iv_jt_top);
        final ImageView jt_bottom = view1.findViewById(R.id.iv_jt_bottom);
        int yoff = 0;
        // For example, with a 1920 px screen, 48 dp equal to 144 px and a tap at Y 1700, 1920 -
        // 144 - 1700 = 76 is less than 144. The bottom arrow is used, and with a 60 px icon yoff
        // becomes -120 + -30 = -150.
        if ((screenHeight - height - y) < height) {
            jt_bottom.setVisibility(View.VISIBLE);
            jt_top.setVisibility(View.GONE);
            yoff = -closeAdIcon.getHeight() * 2 + (-closeAdIcon.getHeight() / 2);
        } else {
            jt_bottom.setVisibility(View.GONE);
            jt_top.setVisibility(View.VISIBLE);
            yoff = -closeAdIcon.getHeight() / 2;
        }
        final CustomPopup customPopup = new CustomPopup.Builder(activity)
                .setContentView(view1)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .build()
                .showAsDropDownAt(closeAdIcon, -closeAdIcon.getWidth() - 110, yoff);
        // Tapping anywhere in the popup closes it and asks the presenter to confirm closing the
        // module chosen by endIndex.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customPopup.dismiss();
                presenter.showCloseModuleDialog(endIndex);
            }
        });
    }

    private long lastClickTime;

    private boolean isFastDoubleClick() {
        // lastClickTime changes only on accepted clicks. With taps every 1000 ms, taps at 0 and
        // 2000 are accepted and the one at 1000 is dropped, since 1000 is less than 1200.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 1200) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onAppClick(int position, final List<SkNativeInfoBean2> list) {
        final SkNativeInfoBean2 sk = list.get(position);

        // A non-member tapping an app under a non-zero uid gets a dialog instead of the app.
        if (!isAppAllowed(sk.getUid())) {

            final AlertDialog dialog = DialogUtil.createDialog(activity, R.layout.dialog_basic_view);
            dialog.setCanceledOnTouchOutside(true);
            TextView desc = (TextView) dialog.findViewById(R.id.tv_basic_dialog_desc);

            desc.setText("多开为会员功能\n前往查看功能详情\n（若已购买，请登录）");
            desc.setTextSize(18);

            TextView cancel = (TextView) dialog.findViewById(R.id.tv_basic_dialog_cancel);
            cancel.setText("登录");
            TextView ok = (TextView) dialog.findViewById(R.id.tv_basic_dialog_ok);
            ok.setText("立即前往");

            // The button labelled for login opens LoginActivity with the quick-login title and the
            // fold flag, then closes the dialog.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("title", "手机号快捷登录");
                    intent.putExtra("isFoldOtherLogin", true);
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });

            // The member page URL is the configured base with the current access token appended.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommUtils.openWebPage(activity, ApiUrls.memberUrl + userInfo.getAccessToken());
                    dialog.dismiss();
                }
            });
        } else {
            /*添加快速点击过滤机制，防止多次点击打开应用*/
            boolean fastDoubleClick = isFastDoubleClick();

            // Accepted taps reach the flag and launch steps below; dropped taps return here.
            Log.d(TAG, "setOnitemClick: fastDoubleClick=" + fastDoubleClick);
            if (fastDoubleClick) {
                return;
            }

            // Marks that the user has opened an app, which is one of the two conditions in
            // showGuideAnim.
            PrefsUtil.putBoolean(activity, "SPKEY_ISCLICK_SKAPP", true);

            // The first open clears the red dot and saves the whole list so the cleared dot
            // survives a restart.
            if (sk.isHasShowRedDot()) {
                sk.setHasShowRedDot(false);
                SkInfoUtils.saveInfo(list, false);
                appGridAdapter.notifyDataSetChanged();
            }

            // With the VM not ready the tap is dropped silently; the user has to tap again later.
            if (!vmHelper.isVmReady()) {
                Log.d(TAG, "setOnitemClick: vminit ....");
                return;
            }

            if (sk == null) {
                Log.d(TAG, "setOnitemClick: appInfo is null...");
                return;
            }

            clickApp(sk);
        }

    }

    private void clickApp(SkNativeInfoBean2 appInfo) {
        // The app opens only when AbiManager.isAppAbi64Installed returns true; otherwise this
        // method does nothing.
        if (!AbiManager.isAppAbi64Installed(activity, appInfo)) {
            return;
        }

        openApp(appInfo);
    }

    private void openApp(SkNativeInfoBean2 appInfo) {
        // 应用已安装且安装包路径一致时直接启动，否则进入详情页
        if (vmHelper.isVmReady()
                && (appInfo == null || vmHelper.isInstalled(appInfo.getAppPackageName(), appInfo.getUid()))
                && CacheCleaner.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0) != null
                && TextUtils.equals(CacheCleaner.getInstance().getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0).sourceDir,
                        ChannelInfo.getInstalledApkPath(activity, appInfo.getAppPackageName()))) {
            // The launch is recorded before the app is started.
            reportAppOpen(appInfo);
            launchApp(appInfo);
        } else {
            // Any failed check sends the user to AppDetailActivity with the app's name, icon,
            // package, path and uid as extras.
            Intent intent = new Intent(activity, AppDetailActivity.class);
            intent.putExtra("appName", appInfo.getAppName());
            intent.putExtra("iconpath", appInfo.getIconPath());
            intent.putExtra("packageName", appInfo.getAppPackageName());
            intent.putExtra("path", appInfo.getApkPath());
            intent.putExtra("uid", appInfo.getUid());

            // The full bean is also handed over through a static setter next to the extras.
            AppDetailActivity.setAppInfo(appInfo);
            activity.startActivity(intent);

            // A detail-page visit is reported as an app open too.
            reportAppOpen(appInfo);
        }
    }

    private void reportAppOpen(SkNativeInfoBean2 appInfo) {
        final String packageName = appInfo.getAppPackageName();
        Log.d(TAG, "pkg = " + packageName);
        // The launch record is written on its own short-lived thread; the stats report below runs
        // on the calling thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                AppLaunchRecorder.record(activity, packageName);
            }
        });
        t.start();
        AdStatsHelper.reportAppOpen(false, activity, packageName, -1, "0");
    }

    /**
     * 隐藏删除模式
     */

    public void hideRemoveMode() {
        // Slides the bar up by its own height over 300 ms, then marks it INVISIBLE after the same
        // delay so the next setRemoveMode call can show it again.
        animateTranslationY(positionChangeLayout, 0, -positionChangeLayout.getHeight(), 300);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                positionChangeLayout.setVisibility(View.INVISIBLE);
            }
        }, 300);
        // The drag flag is cleared, and the adapter's current order, including any reordering, is
        // saved to SkInfoUtils storage.
        appGridAdapter.notifyDataSetChanged();
        appGridView.setIsDrag(false);
        SkInfoUtils.saveInfo(appGridAdapter.getAppList(), false);
    }

    /**
     * 广点通广告回调
     *
     * @param adLists
     */
    public void onGdtAdsLoaded(List<ADBean.DataBean.ListBean> adLists) {
        // Only logs.
        Log.d(TAG, "广点通原生广告");
    }

    /**
     * One list reused for every native-ad result. It is cleared in place and the same instance is
     * passed to the adapter each time.
     */
    private List<ADBean.DataBean.ListBean> gdtAdList = new ArrayList<>();
    /**
     * Set by showBannerAds. Once true, refreshModules only shows the banner again instead of
     * requesting it.
     */
    private boolean isBannerLoaded = false;
    /**
     * Set by showTwoAd14 when the right ad arrives. Once true, refreshModules only shows the row
     * again.
     */
    private boolean isTwoAdLoaded = false;

    /**
     * 过滤掉已安装应用的广告后交给列表显示
     *
     * @param adLists
     */
    public void onNativeAdsLoaded(List<ADBean.DataBean.ListBean> adLists) {
        // Clearing first means a null or empty result empties the ad cells instead of keeping old
        // ads.
        gdtAdList.clear();
        if (adLists != null && adLists.size() > 0) {
            List<ApplicationInfo> skList = presenter.getNonSystemApps();
            for (int i = 0; i < adLists.size(); i++) {
                ADBean.DataBean.ListBean ad = adLists.get(i);
                if (ad != null) {
                    String pkg_name = ad.getPkg_name();
                    // Ads without a package name are always kept. Ads whose package is among the
                    // non-system apps are dropped.
                    if (!TextUtils.isEmpty(pkg_name) && pkg_name != null) {
                        boolean isGameInstalled = isInstalled(ad.getPkg_name(), skList);
                        if (!isGameInstalled) {
                            gdtAdList.add(ad);
                        }
                    } else {
                        gdtAdList.add(ad);
                    }
                }
            }
            appGridAdapter.setAdList(gdtAdList);
        } else {
            appGridAdapter.setAdList(gdtAdList);
        }
    }

    /**
     * 对比游戏是否已经安装过
     *
     * @param pkgName
     * @return
     */
    private boolean isInstalled(String pkgName, List<ApplicationInfo> skList) {
        // Compares package names with TextUtils.equals over the list. A null or empty list counts
        // as not installed.
        if (skList != null && skList.size() > 0) {
            for (int j = 0; j < skList.size(); j++) {
                if (TextUtils.equals(pkgName, skList.get(j).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置消息红点
     *
     * @param haveRedDot
     */
    public void setMessageRedDotVisible(boolean haveRedDot) {
        if (messageRedBg != null && messageLayout != null) {
            if (haveRedDot) {
                messageLayout.setVisibility(View.VISIBLE);
                messageRedBg.setVisibility(View.VISIBLE);
                // Swings from -15 to +10 degrees around the top centre, reversing every second.
                // Integer.MAX_VALUE repeats keep it going until clearAnimation.
                RotateAnimation rotate = new RotateAnimation(0 - 15, 0 + 10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);//以自身顶部中心为轴
                rotate.setInterpolator(new OvershootInterpolator());
                rotate.setDuration(1000);//设置动画持续时间
                rotate.setRepeatCount(Integer.MAX_VALUE);
                rotate.setRepeatMode(RotateAnimation.REVERSE);
                messageLayout.startAnimation(rotate);
            } else {
                // Turning the dot off hides only the red background and stops the swing; the
                // message entry itself stays visible.
                messageRedBg.setVisibility(View.GONE);
                messageLayout.clearAnimation();
            }
        }
    }

    public void updateGuide() {
        // Shows the second guide naming the first app whenever at least one app exists.
        if (getUseApps().size() > 0) {
            guideLayout2.setVisibility(View.VISIBLE);
            guideText2.setText("点击打开第二个【" + getUseApps().get(0).getAppName() + "】");
        }
    }

    /**********************************************************广告位展现位置*************************************/
    public static final String AD_POSITION_HOME_8 = "8";//四宫格第一块
    public static final String AD_POSITION_HOME_9 = "9";//四宫格第二块
    public static final String AD_POSITION_HOME_10 = "10";//四宫格第三块
    public static final String AD_POSITION_HOME_11 = "11";//四宫格第四块
    public static final String AD_POSITION_HOME_12 = "12";//banner广告
    public static final String AD_POSITION_HOME_13 = "13";//两广告的左边控件
    public static final String AD_POSITION_HOME_14 = "14";//两广告的右边控件
    public static final String AD_POSITION_HOME_21 = "21";//首页右上角广告

    //调用原生广点通
    public void loadQqNativeAd() {
        // Ad SDK classes are looked up by name, so a build without them only prints a
        // ClassNotFoundException.
        try {
            Class<?> nativeClzz = Class.forName("com.qq.e.ads.nativ.NativeExpressAD");
            Class<?> szClzz = Class.forName("com.qq.e.ads.nativ.ADSize");
            Class<?> cListener = Class.forName("com.qq.e.ads.nativ.NativeExpressAD$NativeExpressADListener");
            // Every listener callback is ignored and the proxy is returned as the result.
            InvocationHandler h = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("onADLoaded")) {
                    } else if (method.getName().equals("onADLoaded")) {
                    } else if (method.getName().equals("onRenderFail")) {
                    } else if (method.getName().equals("onRenderSuccess")) {
                    } else if (method.getName().equals("onADExposure")) {
                    } else if (method.getName().equals("onADClicked")) {
                    } else if (method.getName().equals("onADClosed")) {
                    } else if (method.getName().equals("onADLeftApplication")) {
                    } else if (method.getName().equals("onADOpenOverlay")) {
                    } else if (method.getName().equals("onADCloseOverlay")) {
                    }

                    return proxy;
                }

            };
            // A dynamic proxy stands in for the SDK listener interface, since that interface
            // cannot be named at compile time.
            Object adListener = Proxy.newProxyInstance(cListener.getClassLoader(), new Class[]{cListener}, h);
            Constructor constructor = nativeClzz.getConstructor(Context.class, szClzz, String.class, String.class, cListener);
            Class<?> clazz = Class.forName("com.qq.e.ads.nativ.ADSize");
            Constructor szCons = clazz.getConstructor(Integer.TYPE, Integer.TYPE);
            // ADSize is built from MATCH_PARENT and WRAP_CONTENT, that is -1 and -2.
            Object sz = szCons.newInstance(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The activity is cast to MainActivity; a different host activity throws
            // ClassCastException, which the catch below prints.
            Object nta = constructor.newInstance((MainActivity) activity, sz, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", adListener);
            Method load = nativeClzz.getMethod("loadAD", Integer.TYPE);
            // loadAD is invoked with 1.
            load.invoke(nta, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //展示首页右上角广告
    public void showAd21(ADBean.DataBean.ListBean ad) {
        if (ad != null) {
            // Displaying the ad is reported through AdStatsHelper.reportAdClick with false as the
            // first argument and an empty tag.
            AdStatsHelper.reportAdClick(false, this.activity, "", AD_POSITION_HOME_21, ad.getId(), "0", "0", -1);
            rightTopAdLayout.setVisibility(View.VISIBLE);
            // Image load errors are swallowed; the layout stays visible with whatever the image
            // view already holds.
            try {
                Glide.with(activity).load(ad.getPic())
                        .into(rightTopAdImage);
            } catch (Exception e) {
            }
            // The badge helper receives the ad and the red dot view and is left to set the dot
            // itself.
            AdStatsHelper.updateAdBadge(activity, ad, rightTopAdRedDot, AD_POSITION_HOME_21);
            rightTopAdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adClickHandler.handleAdClick(activity, ad, "", AD_POSITION_HOME_21, rightTopAdRedDot);
                }
            });
        } else {
            // A null ad hides the whole top-right block.
            rightTopAdLayout.setVisibility(View.GONE);

        }
    }

    //展示首页四宫格第一个区域
    public void showAd8(ADBean.DataBean.ListBean ad) {
        if (ad != null) {
            // Each tile reports display with its own tag, "partN_Mshow", next to its position id.
            AdStatsHelper.reportAdClick(false, this.activity, "part1_1show", AD_POSITION_HOME_8, ad.getId(), "0", "0", -1);
            // One try covers the image, title and badge, so a failure skips the later steps but
            // the click listener below is still installed.
            try {
                Glide.with(activity).load(ad.getPic())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.icon_homepage_ad1)

                        .error(R.drawable.icon_homepage_ad1).transition(DrawableTransitionOptions.withCrossFade())

                        .into(fourAdImage1);
                fourAdTitle1.setText(ad.getTitle());
                AdStatsHelper.updateAdBadge(activity, ad, fourAdHintNum1, AD_POSITION_HOME_8);
            } catch (Exception e) {
            }
            fourAdLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adClickHandler.handleAdClick(activity, ad, "part1_1", AD_POSITION_HOME_8, fourAdHintNum1);
                }
            });
        } else {
            // With no ad, the tile keeps its current image and title, and a tap opens a fixed
            // article page under ApiUrls.baseUrl.
            fourAdLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleActivity.startArticle(activity, ApiUrls.baseUrl + "v1/article/read/id/8.html");
                }
            });
        }
    }

    //展示首页四宫格第二个区域
    public void showAd9(ADBean.DataBean.ListBean ad) {
        if (ad != null) {
            // Same flow as showAd8 for the second tile, with its own tag, position id and fallback
            // article.
            AdStatsHelper.reportAdClick(false, this.activity, "part1_2show", AD_POSITION_HOME_9, ad.getId(), "0", "0", -1);
            try {
                Glide.with(activity).load(ad.getPic())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.icon_homepage_ad1)
                        .error(R.drawable.icon_homepage_ad1).transition(DrawableTransitionOptions.withCrossFade())

                        .into(fourAdImage2);

                fourAdTitle2.setText(ad.getTitle());
                AdStatsHelper.updateAdBadge(activity, ad, fourAdHintNum2, AD_POSITION_HOME_9);
            } catch (Exception e) {
            }
            fourAdLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adClickHandler.handleAdClick(activity, ad, "part1_2", AD_POSITION_HOME_9, fourAdHintNum2);
                }
            });
        } else {
            fourAdLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleActivity.startArticle(activity, ApiUrls.baseUrl + "v1/article/read/id/32.html");
                }
            });
        }
    }

    //展示首页四宫格第三个区域
    public void showAd10(ADBean.DataBean.ListBean ad) {
        if (ad != null) {
            // Same flow as showAd8 for the third tile.
            AdStatsHelper.reportAdClick(false, this.activity, "part1_3show", AD_POSITION_HOME_10, ad.getId(), "0", "0", -1);
            try {
                Glide.with(activity).load(ad.getPic())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.icon_homepage_ad1)
                        .error(R.drawable.icon_homepage_ad1).transition(DrawableTransitionOptions.withCrossFade())

                        .into(fourAdImage3);
                fourAdTitle3.setText(ad.getTitle());
                AdStatsHelper.updateAdBadge(activity, ad, fourAdHintNum3, AD_POSITION_HOME_10);
            } catch (Exception e) {
            }
            fourAdLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adClickHandler.handleAdClick(activity, ad, "part1_3", AD_POSITION_HOME_10, fourAdHintNum3);
                }
            });
        } else {
            fourAdLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleActivity.startArticle(activity, ApiUrls.baseUrl + "v1/article/read/id/25.html");
                }
            });
        }

    }

    //展示首页四宫格第四个区域
    public void showAd11(ADBean.DataBean.ListBean ad) {
        if (ad != null) {
            // Same flow as showAd8 for the fourth tile; only this tile logs when the try block
            // fails.
            AdStatsHelper.reportAdClick(false, this.activity, "part1_4show", AD_POSITION_HOME_11, ad.getId(), "0", "0", -1);
            try {
                Glide.with(activity).load(ad.getPic())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.icon_homepage_ad1)

                        .error(R.drawable.icon_homepage_ad1).transition(DrawableTransitionOptions.withCrossFade())

                        .into(fourAdImage4);
                fourAdTitle4.setText(ad.getTitle());
                AdStatsHelper.updateAdBadge(activity, ad, fourAdHintNum4, AD_POSITION_HOME_11);
            } catch (Exception e) {
                Log.d(TAG, "initFourAd4: ");
            }
            fourAdLayout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adClickHandler.handleAdClick(activity, ad, "part1_4", AD_POSITION_HOME_11, fourAdHintNum4);
                }
            });
        } else {
            fourAdLayout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleActivity.startArticle(activity, ApiUrls.baseUrl + "v1/article/read/id/36.html");
                }
            });
        }
    }

    //展示首页banner广告
    public void showBannerAds(List<ADBean.DataBean.ListBean> adList) {
        if (adList != null && adList.size() > 0) {
            // Each banner ad is reported once per call, so a second call with the same list
            // reports them again.
            for (int i = 0; i < adList.size(); i++) {
                AdStatsHelper.reportAdClick(false, activity, "part2_bannershow", AD_POSITION_HOME_12, adList.get(i).getId(), "0", "0", -1);
            }
            // Setting the flag before the loader is installed tells refreshModules that only
            // visibility needs restoring from now on.
            isBannerLoaded = true;
            bannerLayout.setVisibility(View.VISIBLE);
            // Each page gets a new ImageView that copies the banner's layout params, scaled
            // FIT_XY. A tap hands the page's ad to adClickHandler with no badge view.
            bannerView.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, RelativeLayout linearLayout) {

                    try {
                        ImageView imageView = new ImageView(activity);
                        imageView.setLayoutParams(bannerView.getLayoutParams());
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(activity).load(((ADBean.DataBean.ListBean) path).getPic())
                                .placeholder(R.drawable.icon_desc_bigimg_placeholder)
                                .error(R.drawable.icon_desc_bigimg_placeholder)
                                .into(imageView);
                        linearLayout.addView(imageView);
                    } catch (Exception e) {

                    }

                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adClickHandler.handleAdClick(activity, (ADBean.DataBean.ListBean) path, "part2_banner", AD_POSITION_HOME_12, null);
                        }
                    });
                }
            });
            // The images passed are the ad beans themselves, which is why displayImage casts path
            // back to ListBean.
            bannerView.setImages(adList);
            bannerView.start();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    //展示首页两个区域的 左边广告
    public void showTwoAd13(ADBean.DataBean.ListBean ad) {
        if (ad != null) {
            AdStatsHelper.reportAdClick(false, this.activity, "part3_1show", AD_POSITION_HOME_13, ad.getId(), "0", "0", -1);
            try {
                Glide.with(activity).load(ad.getPic())
                        .into(twoAdImage1);
            } catch (Exception e) {

            }
            // The left ad triggers the request for the right ad. Visibility of the row is left to
            // showTwoAd14.
            presenter.fetchAdWithCounter(AD_POSITION_HOME_14, "SPKEY_ADLIST_POSITION14", "SPKEY_AD_SHOW_COUNT14"); // 加载右边一位的广告
            twoAdImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adClickHandler.handleAdClick(activity, ad, "part3_1", AD_POSITION_HOME_13, null);
                }
            });
        } else {
            // A missing left ad hides the whole row, and the right ad is never requested.
            twoAdLayout.setVisibility(View.GONE);
        }
    }

    //展示首页两个区域的 右边广告
    public void showTwoAd14(ADBean.DataBean.ListBean ad) {
        if (ad != null) {
            // Only the right ad marks the row loaded and shows it.
            isTwoAdLoaded = true;
            AdStatsHelper.reportAdClick(false, this.activity, "part3_2show", AD_POSITION_HOME_14, ad.getId(), "0", "0", -1);
            twoAdLayout.setVisibility(View.VISIBLE);
            try {
                Glide.with(activity).load(ad.getPic())
                        .into(twoAdImage2);
            } catch (Exception e) {

            }
            twoAdImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adClickHandler.handleAdClick(activity, ad, "part3_2", AD_POSITION_HOME_14, null);
                }
            });
        } else {
            twoAdLayout.setVisibility(View.GONE);
        }
    }

    public void openAddAppPage() {
        activity.startActivity(new Intent(activity, AddGameActivity.class));
    }

    public void requestHomeModuleConfig() {
        // Version, channel and device id come from the shared user params map, and the new-user
        // creation time comes from preferences.
        Map<String, String> keyMap = AdStatsHelper.buildUserParams(activity);
        String newUserCreateTime = PrefsUtil.getString(activity, "SPKEY_NEWUSER_CREATETIME");
        String version = keyMap.get("version");
        String channel = keyMap.get("channel");
        String meid_imei = keyMap.get("meid");

        // The call is asynchronous; on Android, Retrofit delivers callbacks on the main thread,
        // which is what lets them touch views directly.
        Call<CommAppPageConfigBean> call = RetrofitClient.getServiceApi().requestHomePageModule(version, channel, meid_imei, newUserCreateTime);
        call.enqueue(new Callback<CommAppPageConfigBean>() {
            @Override
            public void onResponse(Call<CommAppPageConfigBean> call, Response<CommAppPageConfigBean> response) {
                if (response.isSuccessful()) {
                    CommAppPageConfigBean bean = response.body();
                    if (bean != null) {
                        CommAppPageConfigBean.DataBean dataBean = bean.getData();
                        if (dataBean != null) {
                            ArrayList<String> moduleNames = new ArrayList<>();
                            int is9 = dataBean.getClosed_state();
                            // Stored as a string for use elsewhere; this class does not read it
                            // back.
                            PrefsUtil.putString(activity, "SPKEY_CLOSED_STATE", is9 + "");
                            int is1 = dataBean.getHeader();//是否开启四宫格
                            // Header 0 hides the four-tile box and stores the switch off. Header 1
                            // shows it and requests all four positions. Any other value leaves
                            // both unchanged.
                            if (is1 == 0) {//不开启四宫格
                                PrefsUtil.putBoolean(activity, "SPKEY_FOUR_AD_SWITCH", false);
                                fourAdBox.setVisibility(View.GONE);
                            } else if (is1 == 1) {//开启四宫格
                                PrefsUtil.putBoolean(activity, "SPKEY_FOUR_AD_SWITCH", true);
                                fourAdBox.setVisibility(View.VISIBLE);
                                presenter.fetchAdWithCounter(AD_POSITION_HOME_8, "SPKEY_ADLIST_POSITION8", "SPKEY_AD_SHOW_COUNT8");//请求文章

                                presenter.fetchAdWithCounter(AD_POSITION_HOME_9, "SPKEY_ADLIST_POSITION9", "SPKEY_AD_SHOW_COUNT9");//请求文章

                                presenter.fetchAdWithCounter(AD_POSITION_HOME_10, "SPKEY_ADLIST_POSITION10", "SPKEY_AD_SHOW_COUNT10");//请求文章

                                presenter.fetchAdWithCounter(AD_POSITION_HOME_11, "SPKEY_ADLIST_POSITION11", "SPKEY_AD_SHOW_COUNT11");//请求文章

                            }

                            int is2 = dataBean.getSlide_banner();//是否开启运营活动
                            boolean isClickBannerModuleSwitch = PrefsUtil.getBooleanDefaultFalse(activity, "SPKEY_ISCLICK_BANNER_MODULE_SWITCH");
                            // The server value applies while the user has not chosen, and a server
                            // 0 applies even after a choice. For example, a user who switched the
                            // banner on still loses it when the server sends 0, while a server 1
                            // then changes nothing.
                            if (!isClickBannerModuleSwitch || is2 == 0) {
                                if (is2 == 0) {
                                    bannerLayout.setVisibility(View.GONE);
                                    PrefsUtil.putBoolean(activity, "SPKEY_BANNER_MODULE_SWITCH", false);
                                } else if (is2 == 1) {
                                    PrefsUtil.putBoolean(activity, "SPKEY_BANNER_MODULE_SWITCH", true);
                                    presenter.fetchAdWithCounter(AD_POSITION_HOME_12, "", "");
                                }
                            }

                            int is3 = dataBean.getSide_banner();//是否开启优惠活动
                            boolean isClickTwoAdModuleSwitch = PrefsUtil.getBooleanDefaultFalse(activity, "SPKEY_ISCLICK_TWOAD_MODULE_SWITCH");
                            // Same rules as the banner. Value 2 queues the module for the
                            // new-module dialog instead of switching it.
                            if (!isClickTwoAdModuleSwitch || is3 == 0) {
                                if (is3 == 0) {
                                    twoAdLayout.setVisibility(View.GONE);
                                    PrefsUtil.putBoolean(activity, "SPKEY_TWOAD_MODULE_SWITCH", false);
                                } else if (is3 == 1) {
                                    PrefsUtil.putBoolean(activity, "SPKEY_TWOAD_MODULE_SWITCH", true);
                                    presenter.fetchAdWithCounter(AD_POSITION_HOME_13, "SPKEY_ADLIST_POSITION13", "SPKEY_AD_SHOW_COUNT13");
                                } else if (is3 == 2) {
                                    moduleNames.add("【优惠活动】");
                                }
                            }

                            int is4 = dataBean.getNews();//是否开启新闻
                            boolean isClickNewsModuleSwitch = PrefsUtil.getBooleanDefaultFalse(activity, "SPKEY_ISCLICK_NEWS_MODULE_SWITCH");
                            // Same rules again for news. Value 1 builds the news list directly,
                            // and value 2 queues it for the dialog.
                            if (!isClickNewsModuleSwitch || is4 == 0) {
                                if (is4 == 0) {
                                    newsFrame.setVisibility(View.GONE);
                                    jrttTitleLayout.setVisibility(View.GONE);
                                    PrefsUtil.putBoolean(activity, "SPKEY_NEWS_MODULE_SWITCH", false);
                                } else if (is4 == 1) {
                                    PrefsUtil.putBoolean(activity, "SPKEY_NEWS_MODULE_SWITCH", true);
                                    try {
                                        initJrttNews();
                                    } catch (Exception e) {
                                        String message = e.getMessage();
                                        if (!TextUtils.isEmpty(message) && message != null) {
                                            Throwable throwable = new Throwable("首页新闻initJrttNewsListView：message=" + message + ",,,,Exception = " + e);
                                        }
                                    }
                                } else if (is4 == 2) {
                                    moduleNames.add("【新闻】");
                                }
                            }

                            // One dialog lists all modules queued by value 2.
                            if (moduleNames.size() > 0) {
                                showNewModuleDialog(moduleNames);
                            }
                        } else {
                            // A missing data body, a missing response body, an HTTP error and a
                            // network failure all fall back to requesting the four tiles.
                            showDefaultAds();
                        }
                    } else {
                        showDefaultAds();
                    }

                } else {
                    showDefaultAds();
                }
            }

            @Override
            public void onFailure(Call<CommAppPageConfigBean> call, Throwable t) {
                showDefaultAds();
            }
        });

    }

    private void showNewModuleDialog(final ArrayList<String> moduleNames) {
        final AlertDialog dialog = DialogUtil.createDialog(activity, R.layout.dialog_basic_view);
        TextView title = (TextView) dialog.findViewById(R.id.tv_basic_dialog_title);
        title.setText("报告长官");

        TextView desc = (TextView) dialog.findViewById(R.id.tv_basic_dialog_desc);
        String str = "";
        // Only the first queued name is shown; with more than one, a suffix hints at the others.
        if (moduleNames.size() > 1) {
            str = "等模块";
        }
        desc.setText("发现新大陆：" + moduleNames.get(0) + str + "\n是否添加?");
        desc.setTextSize(17);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_basic_dialog_cancel);
        TextView ok = (TextView) dialog.findViewById(R.id.tv_basic_dialog_ok);
        cancel.setText("残忍拒绝");
        ok.setText("好啊");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining marks every listed module as user-chosen and off, so later server
                // config cannot switch them on.
                for (int i = 0; i < moduleNames.size(); i++) {
                    if (moduleNames.get(i).equals("【运营活动】")) {//运营活动是否开启
                        PrefsUtil.putBoolean(activity, "SPKEY_ISCLICK_BANNER_MODULE_SWITCH", true);
                        PrefsUtil.putBoolean(activity, "SPKEY_BANNER_MODULE_SWITCH", false);
                    } else if (moduleNames.get(i).equals("【优惠活动】")) {//优惠活动是否开启
                        PrefsUtil.putBoolean(activity, "SPKEY_ISCLICK_TWOAD_MODULE_SWITCH", true);
                        PrefsUtil.putBoolean(activity, "SPKEY_TWOAD_MODULE_SWITCH", false);
                    } else if (moduleNames.get(i).equals("【新闻】")) {//新闻是否开启
                        PrefsUtil.putBoolean(activity, "SPKEY_ISCLICK_NEWS_MODULE_SWITCH", true);
                        PrefsUtil.putBoolean(activity, "SPKEY_NEWS_MODULE_SWITCH", false);
                    }
                }
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting marks them user-chosen and on and loads them right away.
                for (int i = 0; i < moduleNames.size(); i++) {
                    if (moduleNames.get(i).equals("【运营活动】")) {//运营活动是否开启
                        PrefsUtil.putBoolean(activity, "SPKEY_ISCLICK_BANNER_MODULE_SWITCH", true);
                        PrefsUtil.putBoolean(activity, "SPKEY_BANNER_MODULE_SWITCH", true);
                        presenter.fetchAdWithCounter(AD_POSITION_HOME_12, "", "");
                    } else if (moduleNames.get(i).equals("【优惠活动】")) {//优惠活动是否开启
                        PrefsUtil.putBoolean(activity, "SPKEY_ISCLICK_TWOAD_MODULE_SWITCH", true);
                        PrefsUtil.putBoolean(activity, "SPKEY_TWOAD_MODULE_SWITCH", true);
                        presenter.fetchAdWithCounter(AD_POSITION_HOME_13, "SPKEY_ADLIST_POSITION13", "SPKEY_AD_SHOW_COUNT13");
                    } else if (moduleNames.get(i).equals("【新闻】")) {//新闻是否开启
                        PrefsUtil.putBoolean(activity, "SPKEY_ISCLICK_NEWS_MODULE_SWITCH", true);
                        PrefsUtil.putBoolean(activity, "SPKEY_NEWS_MODULE_SWITCH", true);
                        initJrttNews();
                    }
                }
                dialog.dismiss();
                //未完成添加模块引导时，写入应用列表缓存
                if (!PrefsUtil.getBooleanDefaultFalse(activity, "SPKEY_ADD_MODULE_GUIDE")) {
                    ((MainActivity) activity).writeCacheAppList();
                }
            }
        });
    }

    /**
     * 没有从服务器获取到数据（显示如下默认广告）
     */
    private void showDefaultAds() {
        /**
         * 显示四宫格广告
         */
        presenter.fetchAdWithCounter(AD_POSITION_HOME_8, "SPKEY_ADLIST_POSITION8", "SPKEY_AD_SHOW_COUNT8");
        // Only the four tiles are requested; the box's visibility is not changed here.
        presenter.fetchAdWithCounter(AD_POSITION_HOME_9, "SPKEY_ADLIST_POSITION9", "SPKEY_AD_SHOW_COUNT9");
        presenter.fetchAdWithCounter(AD_POSITION_HOME_10, "SPKEY_ADLIST_POSITION10", "SPKEY_AD_SHOW_COUNT10");
        presenter.fetchAdWithCounter(AD_POSITION_HOME_11, "SPKEY_ADLIST_POSITION11", "SPKEY_AD_SHOW_COUNT11");

    }

    /**
     * Bound to the main looper, so messages from I/O threads run their view updates on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_APPS:
                    // Closes any loading dialog that is showing before the list is rebuilt.
                    LoadingDialog.dismiss();
                    List<SkNativeInfoBean2> tempList = getUseApps();
                    Log.d(TAG, "add_success:_useAppList:_" + tempList.size());
                    // An empty list leaves the adapter's old list in place. The empty view and
                    // guide are still updated.
                    if (tempList.size() > 0 && appGridAdapter != null) {
                        appGridAdapter.setAppList(tempList);
                    }
                    updateEmptyView();
                    updateGuide();
                    break;
                case MSG_ADD_APPS_FINISHED:
                    // The worker thread only posts back to the main thread, so getUseApps and the
                    // adapter update run there after the dialog has been shown.
                    LoadingDialog.show(activity);
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            ThreadPools.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    List<SkNativeInfoBean2> useApps = getUseApps();
                                    if (useApps != null && appGridAdapter != null && useApps.size() > 0) {
                                        appGridAdapter.setAppList(useApps);
                                        // The success toast appears only when at least one app
                                        // exists.
                                        ToastUtils.show(activity, "添加成功");
                                    }
                                    LoadingDialog.dismiss();
                                }
                            });

                        }
                    };
                    thread.start();
                    break;
            }
        }
    };

    /**
     * 接收绑定的广播接收器
     **/
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(actionPrefix + VersionManager.DLIST_SUFFIX)) {
                int types = intent.getIntExtra("types", 0);
                // Only types 100 on this action triggers the reload; other values are ignored.
                if (types == 100) {
                    Message message = handler.obtainMessage(MSG_ADD_APPS_FINISHED);
                    handler.sendMessage(message);
                }
            } else if (action.equals(actionPrefix + "add_game")) {
                Log.d(TAG, actionPrefix + "add_game");
            } else if (action.equals("ACTION_CANCEL_ANIM")) {
                // Hides the guide, stores that it must not return, and reloads the grid.
                guideText1.setVisibility(View.GONE);
                PrefsUtil.putBoolean(activity, "SPKEY_GUIDE_ANIM", false);
                if (appGridAdapter != null) {
                    appGridAdapter.setAppList(getUseApps());
                }
            } else if (action.equals("SK_LOGIN_SUCCESS") || action.equals("MODULE_SWITCH_CHANGE") || action.equals("SK_LOGOUT_SUCCESS")) {
                // All three actions refresh the modules; only login passes true, which applies the
                // member rule in refreshModules.
                boolean update = action.equals("SK_LOGIN_SUCCESS");
                refreshModules(update);
            } else if (action.equals("JRTT_NEWS_PAGE_CHANGE")) {
                int position = intent.getIntExtra("position", 0);
                // Out-of-range positions are ignored so a stale page index cannot select a missing
                // tab.
                if (newsTabBar != null && newsTabBar.getTabCount() > position) {

                    TabLayout.Tab tab = newsTabBar.getTabAt(position);
                    tab.select();
                }
            } else if (action.equals("OPEN_SYSTEM_NOTICE_SK")) {
                boolean noticeState = intent.getBooleanExtra("notice_state", false);
                // The hint is hidden only when the broadcast reports notice_state true.
                if (noticeState && authorityHintIcon != null) {
                    authorityHintIcon.setVisibility(View.GONE);
                }

            } else if (action.equals("UPDATA_HOME_MESSAGE")) {
                // userInfo is reloaded only when it is null, then its token is used for the
                // message count.
                if (userInfo == null) {
                    userInfo = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
                }
                presenter.checkMessageNum(userInfo.getAccessToken());
            } else if (action.equals(actionPrefix + ACTION_BADGE_REPORT_SUFFIX)) {
                // Badge data comes through CacheCleaner, so the plugin environment is made ready
                // first.
                if (vmHelper == null) {
                    vmHelper = PluginInstaller.getInstance();
                }
                if (!vmHelper.isVmReady()) {
                    vmHelper.init(activity);
                }

                // Reads the saved list directly without getUseApps pruning, sets each app's badge
                // from getBadgeCount, saves it, and shows it.
                ArrayList<SkNativeInfoBean2> useApps = SkInfoUtils.loadInfoList();
                if (useApps != null && useApps.size() > 0) {
                    for (int i = 0; i < useApps.size(); i++) {
                        SkNativeInfoBean2 skNativeInfoBean2 = useApps.get(i);
                        int count = getBadgeCount(skNativeInfoBean2.getUid(), skNativeInfoBean2.getAppPackageName());
                        skNativeInfoBean2.setMessageBadge(count);
                    }
                    SkInfoUtils.saveInfo(useApps, false);
                    if (appGridAdapter != null) {
                        appGridAdapter.setAppList(useApps);
                    }
                }
            }
        }
    };

    private void initJrttNews() {
        // 新闻模块：fl_news 显示所选分类标签的新闻列表，切换标签时换成该分类
        newsFrame.setVisibility(View.VISIBLE);
        jrttTitleLayout.setVisibility(View.VISIBLE);
        // Category ids are taken from values() of the same map whose keys named the tabs in
        // initDragGrid, so list index N belongs to tab N.
        final List<String> categoryIds = new ArrayList<>(CommUtils.getNewsCategories().values());
        // initJrttNews can run from refreshModules, the server response and the new-module dialog;
        // clearing first keeps listeners from piling up.
        newsTabBar.clearOnTabSelectedListeners();
        newsTabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showJrttNews(categoryIds.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // getSelectedTabPosition is -1 when no tab is selected, so the maximum with 0 falls back
        // to the first category.
        showJrttNews(categoryIds.get(Math.max(newsTabBar.getSelectedTabPosition(), 0)));
    }

    private void showJrttNews(String categoryId) {
        // Each call replaces the child fragment in the news frame. commitAllowingStateLoss lets
        // this run from a network callback after the state has been saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_news, JrttListFragment.newInstance(categoryId))
                .commitAllowingStateLoss();
    }
}
