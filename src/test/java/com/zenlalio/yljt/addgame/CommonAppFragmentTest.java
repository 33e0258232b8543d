package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.HomeTestSupport.adapter;
import static com.zenlalio.yljt.addgame.HomeTestSupport.apk;
import static com.zenlalio.yljt.addgame.HomeTestSupport.cell;
import static com.zenlalio.yljt.addgame.HomeTestSupport.clearStarted;
import static com.zenlalio.yljt.addgame.HomeTestSupport.cloneOf;
import static com.zenlalio.yljt.addgame.HomeTestSupport.home;
import static com.zenlalio.yljt.addgame.HomeTestSupport.idle;
import static com.zenlalio.yljt.addgame.HomeTestSupport.installOnDevice;
import static com.zenlalio.yljt.addgame.HomeTestSupport.main;
import static com.zenlalio.yljt.addgame.HomeTestSupport.nextStarted;
import static com.zenlalio.yljt.addgame.HomeTestSupport.store;
import static com.zenlalio.yljt.addgame.HomeTestSupport.user;
import static com.zenlalio.yljt.addgame.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.game.PluginInstaller;
import com.zenlalio.game.R;
import com.zenlalio.game.UserUtils;
import com.zenlalio.yljt.download.AbiManager;
import com.zenlalio.yljt.download.CacheCleaner;
import com.zenlalio.yljt.download.addgame.AddGameActivity;
import com.zenlalio.yljt.download.addgame.DragAdapter;
import com.zenlalio.yljt.addgame.dialog.AddIconDialog;
import com.zenlalio.yljt.ui.addgame.ChangeSkAppInfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import stub.server.AppServer;

/** The home tab in the main screen, with the stand-in engine and the replacement app server. */
@RunWith(RobolectricTestRunner.class)
public class CommonAppFragmentTest {

    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";

    @BeforeClass
    public static void pointAtServer() throws Exception {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void setUp() {
        HomeTestSupport.reset();
    }

    /** The grid reports the ads it shows and the copies opened; the server answers within the test. */
    @After
    public void reportsAnswered() throws Exception {
        HomeTestSupport.answered();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the opens of the app are counted, which a thread of their own does. */
    private static void opensCounted(String pkg, int count) throws Exception {
        waitUntil(() -> HomeTestSupport.app().getSharedPreferences("app_launch", Context.MODE_PRIVATE)
                .getInt("count_" + pkg, 0) == count);
    }

    /** Presses a grid cell until the long-press menu opens and returns that dialog. */
    private static Dialog longPress(MainActivity main, int position) {
        View cell = cell(main, position);
        long now = SystemClock.uptimeMillis();
        HomeTestSupport.grid(main).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                cell.getLeft() + 10, cell.getTop() + 10, 0));
        HomeTestSupport.advance(Duration.ofMillis(600));
        // On a device the menu takes the window focus, which releases the pressed cell, so lifting
        // the finger does not click it; the host here moves no focus, so the gesture is cancelled.
        HomeTestSupport.grid(main).dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_CANCEL,
                cell.getLeft() + 10, cell.getTop() + 10, 0));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsStoredClonesAndDropsAppsNoLongerInstalled() throws Exception {
        File alpha = apk(ALPHA);
        installOnDevice(ALPHA, "Alpha", alpha);
        store(cloneOf(ALPHA, "Alpha", 0, alpha), cloneOf("com.example.gone", "Gone", 0, apk("com.example.gone")),
                cloneOf(ALPHA, "Alpha2", 1, alpha));

        MainActivity main = main();

        List<SkNativeInfoBean2> shown = adapter(main).getAppList();
        assertEquals(2, shown.size());
        assertEquals(0, shown.get(0).getUid());
        assertEquals(1, shown.get(1).getUid());
        assertEquals("Alpha2", text(cell(main, 1), R.id.tv_item_text));
        assertEquals(2, SkInfoUtils.loadInfoList().size());
    }

    @Test
    public void guestOpensOnlyTheFirstCopyWhichTheEngineLaunches() throws Exception {
        File alpha = apk(ALPHA);
        installOnDevice(ALPHA, "Alpha", alpha);
        store(cloneOf(ALPHA, "Alpha", 0, alpha), cloneOf(ALPHA, "Alpha2", 1, alpha));
        MainActivity main = main();
        UserUtils.getInstance().installApk(main, alpha.getPath(), false, 0);
        clearStarted();

        cell(main, 1).performClick();
        Dialog member = ShadowDialog.getLatestDialog();
        assertEquals("立即前往", text(member.getWindow().getDecorView(), R.id.tv_basic_dialog_ok));
        assertNull(nextStarted());
        member.findViewById(R.id.tv_basic_dialog_cancel).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        cell(main, 0).performClick();
        Intent launched = nextStarted();
        assertEquals(ALPHA + ".Main", launched.getComponent().getClassName());
        opensCounted(ALPHA, 1);
    }

    @Test
    public void memberOpensAnyCopyAndOneTheEngineLacksGoesToItsDetailPage() throws Exception {
        user("1");
        File alpha = apk(ALPHA);
        installOnDevice(ALPHA, "Alpha", alpha);
        store(cloneOf(ALPHA, "Alpha", 0, alpha), cloneOf(ALPHA, "Alpha2", 1, alpha));
        MainActivity main = main();
        clearStarted();

        cell(main, 1).performClick();

        Intent detail = nextStarted();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("uid", -1));
        assertEquals(alpha.getPath(), detail.getStringExtra("path"));
        assertEquals("Alpha2", detail.getStringExtra("appName"));
        opensCounted(ALPHA, 1);
    }

    @Test
    public void aCloneBuiltForTheOtherAbiIsNotLaunched() throws Exception {
        // Only libraries of the ABI this process does not run.
        File alpha = apk(ALPHA, AbiManager.checkIsAbi64() ? "lib/armeabi-v7a/" : "lib/arm64-v8a/");
        installOnDevice(ALPHA, "Alpha", alpha);
        store(cloneOf(ALPHA, "Alpha", 0, alpha));
        final MainActivity main = main();
        UserUtils.getInstance().installApk(main, alpha.getPath(), false, 0);
        clearStarted();

        cell(main, 0).performClick();

        // The ABI config is fetched again and names no build of Alpha for this ABI.
        waitUntil(() -> main.getString(R.string.app_not_support_64_abi).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }

    @Test
    public void theAddCellOpensTheAddScreenAndTheAddedAppJoinsTheGrid() throws Exception {
        File alpha = apk(ALPHA);
        installOnDevice(ALPHA, "Alpha", alpha);
        File beta = apk(BETA);
        installOnDevice(BETA, "Beta", beta);
        store(cloneOf(ALPHA, "Alpha", 0, alpha));
        final MainActivity main = main();
        clearStarted();

        DragAdapter cells = adapter(main);
        cell(main, cells.getAppCount() + cells.getAdCount() + cells.getCollectCount()).performClick();
        Intent add = nextStarted();
        assertEquals(AddGameActivity.class.getName(), add.getComponent().getClassName());

        AddGameActivity screen = Robolectric.buildActivity(AddGameActivity.class, add).setup().get();
        final ListView list = screen.findViewById(R.id.add_game_lv);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if ("Beta".equals(text(v, R.id.add_game_tv))) {
                row = v;
            }
        }
        row.findViewById(R.id.game_item_ll).performClick();

        waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, adapter(main).getAppCount());
        SkNativeInfoBean2 added = adapter(main).getAppList().get(1);
        assertEquals(BETA, added.getAppPackageName());
        assertEquals(0, added.getUid());
        waitUntil(screen::isFinishing);
    }

    @Test
    public void firstRunSuggestionDialogAddsTheSuggestedApps() throws Exception {
        PrefsUtil.putBoolean(HomeTestSupport.app(), "SPKEY_ISCHECKED_ADDAPP", false);
        File weibo = apk("com.sina.weibo");
        installOnDevice("com.sina.weibo", "Weibo", weibo);

        final MainActivity main = main();
        Dialog first = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.lv_commapp_first_addApps) != null) {
                first = d;
            }
        }
        assertNotNull(first);
        first.findViewById(R.id.bt_comm_addAllApps).performClick();

        assertTrue(PrefsUtil.getBooleanDefaultFalse(main, "SPKEY_ISCHECKED_ADDAPP"));
        waitUntil(() -> adapter(main).getAppCount() == 1);
        assertEquals("com.sina.weibo", adapter(main).getAppList().get(0).getAppPackageName());
    }

    @Test
    public void longPressRemoveDeletesTheCloneFromGridStoreAndEngine() throws Exception {
        File alpha = apk(ALPHA);
        installOnDevice(ALPHA, "Alpha", alpha);
        store(cloneOf(ALPHA, "Alpha", 0, alpha), cloneOf(ALPHA, "Alpha2", 1, alpha));
        MainActivity main = main();
        UserUtils.getInstance().installApk(main, alpha.getPath(), false, 1);

        longPress(main, 1).findViewById(R.id.ll_commapp_remove_app).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof RemoveIconDialog);
        confirm.findViewById(R.id.tv_sure).performClick();
        idle();

        assertEquals(1, adapter(main).getAppCount());
        assertEquals(1, SkInfoUtils.loadInfoList().size());
        assertFalse(PluginInstaller.getInstance().isInstalled(ALPHA, 1));
    }

    @Test
    public void longPressAddToHomeScreenSendsAShortcutThatOpensTheClone() throws Exception {
        File alpha = apk(ALPHA);
        installOnDevice(ALPHA, "Alpha", alpha);
        store(cloneOf(ALPHA, "Alpha", 0, alpha), cloneOf(ALPHA, "Alpha2", 1, alpha));
        // The device's home screen, which receives the shortcut.
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(HomeTestSupport.app().getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(HomeTestSupport.app().getPackageManager()).addIntentFilterForActivity(home, homeFilter);
        MainActivity main = main();

        longPress(main, 1).findViewById(R.id.ll_commapp_add_phone_table).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof AddIconDialog);
        add.findViewById(R.id.bt_sure).performClick();

        Intent install = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                install = sent;
            }
        }
        assertEquals("Alpha2", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent open = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.galtenor.kxqp.ShortCutActivity", open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("user", -1));
        assertEquals(ALPHA, open.getStringExtra("gamelib"));
    }

    @Test
    public void theDetailPageInstallsTheCopyAndLaunchesItWhenItsAdEnds() throws Exception {
        user("1");
        File alpha = apk(ALPHA);
        installOnDevice(ALPHA, "Alpha", alpha);
        store(cloneOf(ALPHA, "Alpha", 0, alpha), cloneOf(ALPHA, "Alpha2", 1, alpha));
        MainActivity main = main();
        cell(main, 1).performClick();
        Intent detail = nextStarted();
        clearStarted();

        final AppDetailActivity page = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();

        assertTrue(PluginInstaller.getInstance().isInstalled(ALPHA, 1));
        waitUntil(page::isFinishing);
        assertEquals(ALPHA + ".Main", nextStarted().getComponent().getClassName());
        opensCounted(ALPHA, 1);
        final ImageView ad = page.findViewById(R.id.iv_app_detail_ad);
        waitUntil(() -> new DrawableImageViewTarget(ad).getRequest() != null && new DrawableImageViewTarget(ad).getRequest().isComplete());
    }

    @Test
    public void longPressRepairInstallsTheCloneIntoTheEngineAgain() throws Exception {
        File alpha = apk(ALPHA);
        installOnDevice(ALPHA, "Alpha", alpha);
        store(cloneOf(ALPHA, "Alpha", 0, alpha));
        MainActivity main = main();
        assertFalse(PluginInstaller.getInstance().isInstalled(ALPHA, 0));

        longPress(main, 0).findViewById(R.id.ll_commapp_repair).performClick();

        waitUntil(() -> PluginInstaller.getInstance().isInstalled(ALPHA, 0));
    }

    @Test
    public void longPressEditRenamesAndReiconsTheClone() throws Exception {
        File alpha = apk(ALPHA);
        installOnDevice(ALPHA, "Alpha", alpha);
        store(cloneOf(ALPHA, "Alpha", 0, alpha));
        MainActivity main = main();

        longPress(main, 0).findViewById(R.id.ll_change_app_info).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof ChangeSkAppInfoDialog);
        ((TextView) edit.findViewById(R.id.et_custom_name)).setText("Work");
        edit.findViewById(R.id.rl_dialog_weather).performClick();
        edit.findViewById(R.id.tv_sure).performClick();
        // The grid reloads the list once the dialog is gone, after the frame its text edit asked for.
        waitUntil(() -> "Work".equals(text(cell(main, 0), R.id.tv_item_text)));

        assertEquals("Work", SkInfoUtils.loadInfoList().get(0).getAppName());
        assertTrue(SkInfoUtils.loadInfoList().get(0).getIconPath().endsWith("/custom_img_weather"));
    }

    @Test
    public void longPressChangePositionReordersAndKeepsTheOrder() throws Exception {
        File alpha = apk(ALPHA);
        installOnDevice(ALPHA, "Alpha", alpha);
        File beta = apk(BETA);
        installOnDevice(BETA, "Beta", beta);
        store(cloneOf(ALPHA, "Alpha", 0, alpha), cloneOf(BETA, "Beta", 0, beta));
        MainActivity main = main();

        longPress(main, 0).findViewById(R.id.ll_commapp_change_position).performClick();
        View bar = home(main).getView().findViewById(R.id.rl_position_change);
        assertEquals(View.VISIBLE, bar.getVisibility());

        adapter(main).moveItem(0, 1);
        home(main).getView().findViewById(R.id.tv_change_done).performClick();

        List<SkNativeInfoBean2> stored = SkInfoUtils.loadInfoList();
        assertEquals(BETA, stored.get(0).getAppPackageName());
        assertEquals(ALPHA, stored.get(1).getAppPackageName());
    }

    @Test
    public void badgeCountsTheEngineReportsShowOnTheCells() throws Exception {
        File alpha = apk(ALPHA);
        installOnDevice(ALPHA, "Alpha", alpha);
        store(cloneOf(ALPHA, "Alpha", 0, alpha), cloneOf(ALPHA, "Alpha2", 1, alpha));
        MainActivity main = main();

        CacheCleaner.getInstance().reportBadge(1, ALPHA, 7);
        waitUntil(() -> SkInfoUtils.loadInfoList().get(1).getMessageBadge() == 7);

        View badge = cell(main, 1).findViewById(R.id.tv_hint_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", ((TextView) badge).getText().toString());
        assertEquals(View.GONE, cell(main, 0).findViewById(R.id.tv_hint_num).getVisibility());
    }

    @Test
    public void serverModulesShowTheBannerAndOfferTheNewTwoAdModule() throws Exception {
        MainActivity main = main();
        final View root = home(main).getView();

        waitUntil(() -> root.findViewById(R.id.ll_viewpager).getVisibility() == View.VISIBLE);
        assertTrue(((android.view.ViewGroup) root.findViewById(R.id.banner)).getChildCount() > 0);
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_basic_dialog_desc) != null
                    && text(d.getWindow().getDecorView(), R.id.tv_basic_dialog_desc).contains("【优惠活动】");
        });
    }

    @Test
    public void onlyMembersCanCloseAModule() throws Exception {
        MainActivity main = main();
        CommAppPresenter guestPresenter = new CommAppPresenter(home(main));
        guestPresenter.showCloseModuleDialog(CommonAppFragment.REQUEST_ADD_APP);
        Dialog guest = ShadowDialog.getLatestDialog();
        assertEquals("会员详情", text(guest.getWindow().getDecorView(), R.id.tv_basic_dialog_ok));
        guest.findViewById(R.id.tv_basic_dialog_ok).performClick();
        assertFalse(PrefsUtil.getBooleanDefaultFalse(main, "SPKEY_ISCLICK_BANNER_MODULE_SWITCH"));

        user("1");
        new CommAppPresenter(home(main)).showCloseModuleDialog(CommonAppFragment.REQUEST_ADD_APP);
        Dialog member = ShadowDialog.getLatestDialog();
        assertEquals("关闭", text(member.getWindow().getDecorView(), R.id.tv_basic_dialog_ok));
        member.findViewById(R.id.tv_basic_dialog_ok).performClick();
        assertTrue(PrefsUtil.getBooleanDefaultFalse(main, "SPKEY_ISCLICK_BANNER_MODULE_SWITCH"));
        assertFalse(PrefsUtil.getBooleanDefaultFalse(main, "SPKEY_BANNER_MODULE_SWITCH"));
        assertEquals(View.GONE, home(main).getView().findViewById(R.id.ll_viewpager).getVisibility());
    }

    @Test
    public void unreadMessagesShowTheRedDotWhichOpensTheMessages() throws Exception {
        MainActivity main = main();
        final View root = home(main).getView();
        waitUntil(() -> root.findViewById(R.id.iv_have_message_redbg).getVisibility() == View.VISIBLE);
        clearStarted();

        root.findViewById(R.id.rl_comm_message).performClick();

        assertEquals(MessageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void notificationHintAndFaqOpenTheirPages() throws Exception {
        NotificationManager nm = (NotificationManager) HomeTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        MainActivity main = main();
        View root = home(main).getView();
        clearStarted();

        View hint = root.findViewById(R.id.iv_authority_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals(AuthoritySetActivity.class.getName(), nextStarted().getComponent().getClassName());

        root.findViewById(R.id.iv_comm_issue).performClick();
        Intent faq = nextStarted();
        assertEquals(ArticleActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(ApiUrls.questionUrl, faq.getStringExtra("url"));
    }
}
