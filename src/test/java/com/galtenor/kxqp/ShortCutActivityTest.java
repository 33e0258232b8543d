package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.game.PluginInstaller;
import com.zenlalio.game.R;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.addgame.AppConfig;
import com.zenlalio.yljt.addgame.CacheManager;
import com.zenlalio.yljt.addgame.HomeTestSupport;
import com.zenlalio.yljt.addgame.LoginActivity;
import com.zenlalio.yljt.addgame.MainActivity;
import com.zenlalio.yljt.addgame.PrefsUtil;
import com.zenlalio.yljt.addgame.SignPwdActivity;
import com.zenlalio.yljt.addgame.SpManager;
import com.zenlalio.yljt.download.AppInfo;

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
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.server.AppServer;

/** A clone started from its home-screen shortcut: the gates, the start screen's ad, the launch. */
@RunWith(RobolectricTestRunner.class)
public class ShortCutActivityTest {

    private static final String PKG = "com.example.notes";

    private Application app;
    private File apk;

    @BeforeClass
    public static void pointAtServer() throws Exception {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CacheManager.getInstance().put(AppConfig.userInfo, null);
        // the main screen has done its ABI step
        SpManager.putInt3(app, "abi_config", "original_abi", 64);
        apk = new File(app.getFilesDir(), PKG + ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(PKG.getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        VersionManager.getInstance().init(app);
    }

    /** The shortcut intent AddIconDialog makes for the clone of uid. */
    private Intent shortcut(int uid) {
        VersionManager.getInstance().addLocalPkg(PKG, true, uid, false);
        AppInfo entry = VersionManager.getInstance().loadGameEntry(null, PKG, uid);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(app, ShortCutActivity.class);
        intent.putExtra(ShortCutActivity.EXTRA_GAMEID, entry.getGameId());
        intent.putExtra(ShortCutActivity.EXTRA_GAMELIB, PKG);
        intent.putExtra(ShortCutActivity.EXTRA_SAVE_PATH, entry.getPath());
        intent.putExtra(ShortCutActivity.EXTRA_FLAG, entry.getFlag());
        intent.putExtra(ShortCutActivity.EXTRA_USER, uid);
        return intent;
    }

    private ShortCutActivity open(Intent intent) {
        ShortCutActivity activity = Robolectric.buildActivity(ShortCutActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void clearStarted() {
        while (nextStarted() != null) {
        }
    }

    private Intent nextStartedOf(String pkg) {
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent() != null && pkg.equals(i.getComponent().getPackageName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void installedCloneLaunchesThroughTheEngine() throws Exception {
        Intent intent = shortcut(0);
        PluginInstaller.getInstance().init(app);
        PluginInstaller.getInstance().install(apk.getPath(), 0);
        clearStarted();

        ShortCutActivity activity = open(intent);

        Intent launched = nextStartedOf(PKG);
        assertNotNull("the clone's launch intent is started", launched);
        assertEquals(PKG + ".Main", launched.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cloneNotYetInstalledShowsTheStartAdThenLaunches() throws Exception {
        Intent intent = shortcut(0);
        clearStarted();

        ShortCutActivity activity = open(intent);
        for (int i = 0; i < 200 && activity.findViewById(R.id.skip_view).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        // the start screen of slot "5": its picture with a skip countdown
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skip_view).getVisibility());
        assertEquals("Notes", ((TextView) activity.findViewById(R.id.tv_startappName)).getText().toString());
        assertEquals(null, nextStartedOf(PKG));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull("launched when the countdown ends", nextStartedOf(PKG));
        HomeTestSupport.answered();
    }

    @Test
    public void gates() throws Exception {
        // before the main screen's ABI step: the main screen opens instead
        SpManager.putInt3(app, "abi_config", "original_abi", 32);
        Intent intent = shortcut(0);
        clearStarted();
        ShortCutActivity activity = open(intent);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        SpManager.putInt3(app, "abi_config", "original_abi", 64);

        // a copy (uid 1) of a guest: the member dialog, its left button logs in
        activity = open(shortcut(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView login = dialog.findViewById(R.id.tv_basic_dialog_cancel);
        assertEquals("登录", login.getText().toString());
        clearStarted();
        login.performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(null, nextStartedOf(PKG));

        // a member passes to the gesture lock, which gets the shortcut's game (target 2)
        CacheManager.getInstance().put(AppConfig.userInfo, "{\"accessToken\":\"t\",\"grade\":\"1\"}");
        PrefsUtil.putBoolean(app, "SPKEY_HAVE_PWD", true);
        clearStarted();
        activity = open(shortcut(1));
        Intent lock = nextStarted();
        assertEquals(SignPwdActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(2, lock.getIntExtra("START_TARGET", 0));
        assertEquals(PKG, lock.getStringExtra(ShortCutActivity.EXTRA_GAMELIB));
        assertEquals(1, lock.getIntExtra(ShortCutActivity.EXTRA_USER, 0));
        assertTrue(activity.isFinishing());
        PrefsUtil.putBoolean(app, "SPKEY_HAVE_PWD", false);
    }

    @Test
    public void removedApkIsReportedAndNothingStarts() throws Exception {
        Intent intent = shortcut(0);
        PluginInstaller.getInstance().init(app);
        PluginInstaller.getInstance().install(apk.getPath(), 0);
        apk.delete();
        clearStarted();

        ShortCutActivity activity = open(intent);

        assertEquals(app.getString(R.string.already_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStartedOf(PKG));
        assertTrue(activity.isFinishing());
    }
}
