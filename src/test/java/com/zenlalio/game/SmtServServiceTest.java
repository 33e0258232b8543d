package com.zenlalio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galtenor.staticslio.StatisticsSdkTest;
import com.zenlalio.yljt.download.NotificationReceiver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SmtServServiceTest {
    private Application app;

    @BeforeClass
    public static void pointAtServer() {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StatisticsSdkTest.startSdk(app);
    }

    private static boolean uploaded(String path, String part) {
        for (String body : AppServer.uploads(path)) {
            if (body.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static void waitForUpload(String path, String part) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!uploaded(path, part)) {
            assertTrue("timed out waiting for " + part + " at " + path, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void firstStartUploadsBasicInfoOnceAndTheRecommendedApps() throws Exception {
        String pkg = "com.example.recommended" + System.nanoTime();
        Intent upload = new Intent(SmtServService.ACTION_UPLOAD).putExtra("comApkNames", pkg);
        Robolectric.buildService(SmtServService.class, upload).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        waitForUpload("/newuserdata.php", "105||200||false||A||");
        waitForUpload("/functiondata.php", "101||460||" + pkg + "||recom_app_f000||1||");
        assertTrue(app.getSharedPreferences("UPLOADTIME", 0).getBoolean("FIRST_SENT", false));
        int basicUploads = AppServer.uploads("/newuserdata.php").size();

        Robolectric.buildService(SmtServService.class, upload).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        assertEquals(basicUploads, AppServer.uploads("/newuserdata.php").size());
    }

    @Test
    public void bootStartsTheBackgroundService() throws Exception {
        new NotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(app.getPackageManager().resolveService(started, 0));
        Class<?> service = Class.forName(started.getComponent().getClassName());
        assertTrue(SmtServService.class.isAssignableFrom(service));
    }
}
