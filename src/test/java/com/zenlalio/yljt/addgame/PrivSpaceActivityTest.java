package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.game.PluginInstaller;
import com.zenlalio.game.R;
import com.zenlalio.game.UserUtils;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.GameUtilExt;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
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
        // the list manager keeps the first context it was given; each test has its own data dir
        ReflectionHelpers.setStaticField(AppListManager.class, "instance", null);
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

    /** A device app with a real (zip) apk, for the add screen to copy. */
    private void deviceApp(String pkg, String label) throws Exception {
        File file = new File(app.getFilesDir(), pkg + ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(1);
        zip.closeEntry();
        zip.close();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = file.getPath();
        pi.applicationInfo.publicSourceDir = file.getPath();
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.icon = 0x7f7f0001;
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).addDrawableResolution(pkg, 0x7f7f0001,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
    }

    @Test
    public void addingAnAppOffersToUninstallTheOriginal() throws Exception {
        GameUtilExt.getIntance().setContext(app); // done by the app's service at start
        deviceApp("com.example.orig", "Orig");
        PrivSpaceActivity activity = open();
        PrivGridView grid = activity.findViewById(R.id.priv_gridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_add_privadd).getVisibility());

        View addCell = grid.getAdapter().getView(1, null, grid);
        assertEquals("添加应用", ((TextView) addCell.findViewById(R.id.tv_item_text)).getText().toString());
        addCell.performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, add.requestCode);
        final AddAllAppFragment picker = Robolectric.buildActivity(AddAllAppFragment.class, add.intent).setup().get();
        final ListView list = picker.findViewById(R.id.add_game_lv);
        AccountTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Orig".equals(((TextView) row.findViewById(R.id.add_game_tv)).getText().toString())) {
                row.findViewById(R.id.game_item_ll).performClick();
            }
        }
        AccountTestSupport.waitUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("com.example.orig", result.getStringExtra("pkg"));

        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, result);
        assertEquals(3, grid.getAdapter().getCount());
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

    /** Holds the first cell until the long-press menu is up, then lifts the finger. */
    private static void longPressFirstCell(PrivGridView grid) {
        View cell = grid.getChildAt(0);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressRepairsTheCloneAndRemoveTakesTheAppOutOfTheSpace() throws Exception {
        PrivSpaceActivity activity = open();
        PrivGridView grid = activity.findViewById(R.id.priv_gridView);
        longPressFirstCell(grid);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commapp_repair).performClick();
        AccountTestSupport.waitUntil(() -> "修复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PluginInstaller.getInstance().isInstalled(PKG, 0));

        longPressFirstCell(grid);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commapp_remove_app).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, AppListManager.getInstance(app).getAppList(1).size());
        assertFalse(PluginInstaller.getInstance().isInstalled(PKG, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_no_app).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_add_privadd).getVisibility());
    }
}
