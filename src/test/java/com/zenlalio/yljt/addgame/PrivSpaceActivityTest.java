package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.zenlalio.game.R;
import com.zenlalio.game.UserUtils;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.applist.AppListManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import stub.server.AppServer;

/** The private space grid: list, add, open and remove its apps. */
@RunWith(RobolectricTestRunner.class)
public class PrivSpaceActivityTest {

    private static final String PKG = "com.example.secret";
    private Application app;
    private String apk;

    @BeforeClass
    public static void pointAtServer() throws Exception {
        System.setProperty("app.server", AppServer.hostPort());
    }

    /** One private app (type 1 entry, its copy on disk), which the device also has installed. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        VersionManager vm = VersionManager.getInstance();
        vm.init(app);
        vm.addLocalPkg(PKG, false, 0, false);
        File jar = new File(vm.getJarPath(PKG));
        jar.getParentFile().mkdirs();
        jar.createNewFile();
        apk = jar.getAbsolutePath();

        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        pi.applicationInfo.sourceDir = apk;
        pi.applicationInfo.nonLocalizedLabel = "Secret";
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
    }

    private PrivSpaceActivity open() {
        PrivSpaceActivity activity = Robolectric.buildActivity(PrivSpaceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void addingAnAppOffersToUninstallTheOriginal() {
        PrivSpaceActivity activity = open();
        PrivGridView grid = activity.findViewById(R.id.priv_gridView);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_add_privadd).getVisibility());

        adapter.getView(1, null, grid).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddAllAppFragment.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(100, add.requestCode);

        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("pkg", "com.example.orig"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_basic_dialog_ok).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.orig", uninstall.getDataString());
    }

    @Test
    public void openingAnInstalledCloneLaunchesItInTheEngine() {
        assertTrue(UserUtils.getInstance().installApk(app, apk, false, 0));
        PrivSpaceActivity activity = open();
        PrivGridView grid = activity.findViewById(R.id.priv_gridView);
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertNotNull(launch);
        assertEquals(PKG, launch.getComponent().getPackageName());
        assertTrue(UserUtils.getInstance().isPluginRunning(PKG, 0));
    }

    @Test
    public void longPressRemoveTakesTheAppOutOfTheSpace() {
        PrivSpaceActivity activity = open();
        PrivGridView grid = activity.findViewById(R.id.priv_gridView);
        View cell = grid.getChildAt(0);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y, 0));

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commapp_remove_app).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, AppListManager.getInstance(app).getAppList(1).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_no_app).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_add_privadd).getVisibility());
    }
}
