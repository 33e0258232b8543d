package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlalio.game.R;
import com.zenlalio.yljt.download.DownloadPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import stub.server.AppServer;

/** The main screen's version check: the server's update info, the update dialog, the download. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private Context app;

    @BeforeClass
    public static void pointAtServer() throws Exception {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HomeTestSupport.reset();
    }

    @After
    public void noMoreUpdate() {
        AppServer.offerUpdate(null);
    }

    private static void offer(String versionCode) {
        offer(versionCode, "3");
    }

    private static void offer(String versionCode, String showDialog) {
        Map<String, String> upl = new LinkedHashMap<>();
        upl.put("pkg", "com.zenlalio.game");
        upl.put("vc", versionCode);
        upl.put("vn", "3.0.0");
        upl.put("url", AppServer.start() + "download/app.apk");
        upl.put("md5", "8d777f385d3dfec8815d20f7496026dc");
        upl.put("sz", "0");
        upl.put("showDialog", showDialog);
        upl.put("content", "修复已知问题");
        AppServer.offerUpdate(upl);
    }

    /** The update dialog among the shown ones, waiting for the check to answer. */
    private static Dialog updateDialog(int tries) throws Exception {
        for (int i = 0; i < tries; i++) {
            // frames (and the traversal barrier before them) pass as the clock moves
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.tv_subtitle) != null) {
                    return d;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        offer("300");

        HomeTestSupport.main();
        Dialog dialog = updateDialog(500);

        assertEquals("V3.0.0", ((TextView) dialog.findViewById(R.id.tv_subtitle)).getText().toString());
        assertTrue(DownloadPrefs.getInstance(app).getBoolean("isNewVersion", false));
        assertEquals("8d777f385d3dfec8815d20f7496026dc", DownloadPrefs.getInstance(app).getString("MD5", null));

        dialog.findViewById(R.id.tv_right).performClick();
        long id = DownloadPrefs.getInstance(app).getLong("downloadId", -1L);
        assertNotEquals(-1L, id);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(AppServer.start() + "download/app.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameOrOlderVersionIsNotOffered() throws Exception {
        DownloadPrefs.getInstance(app).putBoolean2("isNewVersion", true);
        offer("1");

        HomeTestSupport.main();

        for (int i = 0; i < 500 && DownloadPrefs.getInstance(app).contains("isNewVersion"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertFalse(DownloadPrefs.getInstance(app).contains("isNewVersion"));
        assertNull(updateDialog(1));
    }

    /** Prompt mode "2": the dialog shows until "never remind" is ticked for the offered version. */
    @Test
    public void modeTwoPromptsUntilNeverRemindForThatVersion() throws Exception {
        offer("300", "2");

        HomeTestSupport.main();
        Dialog dialog = updateDialog(500);

        assertNotNull(dialog);
        ((CheckBox) dialog.findViewById(R.id.check_box_never_remind)).setChecked(true);
        dialog.findViewById(R.id.tv_left).performClick();
        // the dismiss listener's message can wait behind a traversal barrier until a frame passes
        HomeTestSupport.advance(Duration.ofMillis(20));
        assertFalse(dialog.isShowing());
        assertEquals("3.0.0", DownloadPrefs.getInstance(app).getString("isCheckVn", null));

        DownloadPrefs.getInstance(app).remove("isNewVersion");
        HomeTestSupport.main();
        HomeTestSupport.waitUntil(() -> DownloadPrefs.getInstance(app).contains("isNewVersion"));
        assertTrue(DownloadPrefs.getInstance(app).getBoolean("isNewVersion", false));
        assertNull(updateDialog(1));
    }
}
