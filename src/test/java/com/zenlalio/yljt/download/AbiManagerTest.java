package com.zenlalio.yljt.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.game.R;
import com.zenlalio.yljt.addgame.SpManager;
import com.zenlalio.yljt.ara40lhg.config.FilePaths;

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
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.server.AppServer;

/**
 * Opening a clone whose installed app lacks this process's ABI: the config from the server, the
 * reinstall dialog, the companion's download with its MD5 check, the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AbiManagerTest {

    private Application app;
    private Activity activity;

    @BeforeClass
    public static void pointAtServer() throws Exception {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AbiManager.setAbiConfig(null);
        SpManager.putString4(app, "abi_config", "abi_config", null, true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Installs pkg with native libraries only of the ABI this process does not run. */
    private SkNativeInfoBean2 installOtherAbi(String pkg, int versionCode) throws Exception {
        File apk = new File(app.getFilesDir(), pkg + ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("lib/" + (AbiManager.checkIsAbi64() ? "armeabi-v7a" : "arm64-v8a") + "/libgame.so"));
        zip.write(1);
        zip.closeEntry();
        zip.close();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "Game";
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        SkNativeInfoBean2 clone = new SkNativeInfoBean2();
        clone.setAppPackageName(pkg);
        clone.setUid(1);
        return clone;
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** The reinstall dialog once it is up, with its right button. */
    private TextView reinstallButton() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.tv_right) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView right = dialog.findViewById(R.id.tv_right);
        assertEquals(app.getString(R.string.reinstall), right.getText().toString());
        return right;
    }

    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void companionIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        SkNativeInfoBean2 clone = installOtherAbi("com.example.game", 100);

        assertFalse(AbiManager.isAppAbi64Installed(activity, clone));
        reinstallButton().performClick();

        final File apk = new File(FilePaths.getApkDownloadPath(app, "com.example.game"), "com.example.game.apk");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return apk.exists() && shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(fetch(AppServer.start() + "download/com.example.game64.apk"),
                java.nio.file.Files.readAllBytes(apk.toPath()));
        // the config stays stored for the next opening
        assertNotNull(SpManager.getString(app, "abi_config", "abi_config", null));
    }

    @Test
    public void md5MismatchDropsTheDownload() throws Exception {
        SkNativeInfoBean2 clone = installOtherAbi("com.example.broken", 100);

        AbiManager.isAppAbi64Installed(activity, clone);
        reinstallButton().performClick();

        waitUntil(toast(app.getString(R.string.ds_error_dload_failed)));
        File dir = new File(FilePaths.getApkDownloadPath(app, "com.example.broken"));
        assertFalse(new File(dir, "com.example.broken.apk").exists());
        assertFalse(new File(dir, "com.example.broken.apk.tmp").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void installedVersionNewerThanTheCompanionIsNotOffered() throws Exception {
        SkNativeInfoBean2 clone = installOtherAbi("com.example.game", 130);

        assertFalse(AbiManager.isAppAbi64Installed(activity, clone));

        waitUntil(toast(app.getString(R.string.app_not_support_64_abi)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void withoutNetworkNothingIsDownloaded() throws Exception {
        SkNativeInfoBean2 clone = installOtherAbi("com.example.game", 100);
        AbiManager.isAppAbi64Installed(activity, clone);
        TextView reinstall = reinstallButton();

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        reinstall.performClick();

        waitUntil(toast(app.getString(R.string.arm_app_not_connect_network)));
        assertFalse(new File(FilePaths.getApkDownloadPath(app, "com.example.game"), "com.example.game.apk.tmp").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storedConfigWithoutSupportListIsFetchedAgain() throws Exception {
        SkNativeInfoBean2 clone = installOtherAbi("com.example.game", 100);
        SpManager.putString4(app, "abi_config", "abi_config",
                "{\"code\":200,\"msg\":\"ok\",\"data\":{\"pkg64List\":[]}}", true);

        assertFalse(AbiManager.isAppAbi64Installed(activity, clone));

        // the server's config lists the game, so the reinstall dialog comes up
        reinstallButton();
        assertTrue(AbiManager.getAbiConfig(app).getData().getSupport64pkg().contains("com.example.game"));
    }

    @Test
    public void appMatchingThisAbiOpensAtOnce() throws Exception {
        File apk = new File(app.getFilesDir(), "plain.apk");
        new ZipOutputStream(new FileOutputStream(apk)).close();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.plain";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.plain";
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        SkNativeInfoBean2 clone = new SkNativeInfoBean2();
        clone.setAppPackageName("com.example.plain");

        assertTrue(AbiManager.isAppAbi64Installed(activity, clone));
    }
}
