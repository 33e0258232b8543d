package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AdStatsHelperTest {
    private Context context;

    @BeforeClass
    public static void pointAtServer() {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        UserInfoUtil.imeiCache = "";
    }

    @After
    public void tearDown() {
        UserInfoUtil.imeiCache = "";
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void adClickIsReported() throws Exception {
        final String adId = "7" + System.nanoTime();
        AdStatsHelper.reportAdClick(false, context, "com.example.app", "7", adId, "0", "2", -1);

        waitFor("the click at the ad log", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppServer.uploads("/v1/ad/logs").toString().contains("\"ad_id\":\"" + adId + "\"");
            }
        });
    }

    @Test
    public void appOpenThatFailsIsQueuedAndSentByTheRetry() throws Exception {
        final String pkg = "com.example.clone" + System.nanoTime();
        final AppClickCountDao dao = new AppClickCountDao(context);
        // Without a device id the server refuses the report, so it is kept for a later retry.
        AdStatsHelper.reportAppOpen(false, context, pkg, -1, "1");
        waitFor("the refused open to be queued", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dao.hasPackage(pkg);
            }
        });

        context.getSharedPreferences("dualaid_phone_info", 0).edit().putString("imei", "860000000000001").commit();
        dao.uploadAllClicks();
        waitFor("the queued open at the open log", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppServer.uploads("/logs/open_logs/create").toString().contains(pkg);
            }
        });
        waitFor("the sent open to leave the queue", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dao.hasPackage(pkg);
            }
        });
        assertFalse(dao.hasPackage(pkg));
    }
}
