package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.AboutActivityTest.offerAppVersion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.torsarix.nui.yhsuper.bean.Version_appBean;
import com.zenlalio.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppUtilTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void pointAtServer() {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void pauseFrames() {
        // frames (and the screens' endless animations) run only as the clock is moved on
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void noMoreVersion() {
        AppServer.offerAppVersion(null);
    }

    /** Runs the main looper on in steps of 100 ms until the condition holds. */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static Dialog shownWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    private static File downloaded(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(AppServer.start() + "download/" + name).openStream();
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
        }
        return file;
    }

    /** The version check: a newer version is offered and flagged, the same is not, toggle "2" forces on start. */
    @Test
    public void versionCheckOffersNewerAndForcesOnToggle2() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        offerAppVersion("2", "1");
        new UpdateAppUtil(about).dispose();
        waitUntil(() -> shownWith(R.id.tv_findNewsVirsion_upData) != null);
        assertTrue(PrefsUtil.getBooleanDefaultFalse(app, "SPKEY_ISNEW_VERSION"));
        shownWith(R.id.tv_findNewsVirsion_upData).dismiss();

        offerAppVersion("1", "1");
        new UpdateAppUtil(about).dispose();
        waitUntil(() -> !PrefsUtil.getBooleanDefaultFalse(app, "SPKEY_ISNEW_VERSION"));
        assertNull(shownWith(R.id.tv_findNewsVirsion_upData));

        // the home screen checks on start; Back on a forced update leaves it
        offerAppVersion("2", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shownWith(R.id.tv_comple_upData) != null);
        shownWith(R.id.tv_comple_upData).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** A non-numeric version_code at the start-up check counts as no update: flag cleared, no dialog. */
    @Test
    public void nonNumericVersionCodeCountsAsNoUpdate() throws Exception {
        PrefsUtil.putBoolean(app, "SPKEY_ISNEW_VERSION", true);
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        offerAppVersion("v2", "1");
        new UpdateAppUtil(about).dispose();
        waitUntil(() -> !PrefsUtil.getBooleanDefaultFalse(app, "SPKEY_ISNEW_VERSION"));
        assertNull(shownWith(R.id.tv_findNewsVirsion_upData));
    }

    /** The update is downloaded; an apk of another package, or not signed as this app, is refused and deleted. */
    @Test
    public void downloadInstallsOnlyThisAppsSignedApk() throws Exception {
        final String url = AppServer.start() + "download/com.example.game64.apk";
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric numbers downloads from 0, which the app takes for "no download".
        dm.enqueue(new DownloadManager.Request(android.net.Uri.parse(url)));
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        new UpdateAppUtil(about).showDownloadDialog(bean(url));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_findNewsVirsion_upData).performClick();
        waitUntil(() -> PrefsUtil.getBooleanDefaultFalse(app, "SPKEY_ISREGISTERRECEIVER"));
        long id = PrefsUtil.getLong2(app, "com.example.game64.apk");
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());

        File foreign = downloaded("com.example.game64.apk");
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitUntil(() -> !foreign.exists());
        assertFalse(PrefsUtil.getBooleanDefaultFalse(app, "SPKEY_ISREGISTERRECEIVER"));
        assertNull(shadowOf(about).getNextStartedActivity());

        // A later instance finds this file's finished download under the stored id while the
        // receiver flag is still set: this app's package, but not signed as this app.
        File same = downloaded("app.apk");
        PrefsUtil.putLong(app, "app.apk", id);
        PrefsUtil.putBoolean(app, "SPKEY_ISREGISTERRECEIVER", true);
        int requests = shadowOf(dm).getRequestCount();
        new UpdateAppUtil(about).showDownloadDialog(bean(url.replace("com.example.game64.apk", "app.apk")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_findNewsVirsion_upData).performClick();
        waitUntil(() -> !same.exists());
        assertEquals(requests, shadowOf(dm).getRequestCount());
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    private static Version_appBean bean(String url) {
        return new Gson().fromJson("{\"version_code\":\"2\",\"toggle\":\"1\",\"app_desc\":\"修复已知问题\",\"app_url\":\""
                + url + "\"}", Version_appBean.class);
    }
}
