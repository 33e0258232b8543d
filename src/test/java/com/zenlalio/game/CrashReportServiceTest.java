package com.zenlalio.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galtenor.staticslio.StatisticsSdkTest;
import com.zenlalio.yljt.addgame.AppConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportServiceTest {
    private static final String PATH = "/uploadlog_multiaccount.php";
    private Context context;

    @BeforeClass
    public static void pointAtServer() {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StatisticsSdkTest.onWifi(context);
    }

    private Intent crash(String report) {
        Intent intent = new Intent("com.galtenor.kxqp.platform.action.CRASH_REPORT");
        intent.putExtra(CrashReportService.EXTRA_PKG_NAME, "com.example.clone");
        intent.putExtra(CrashReportService.EXTRA_PKG_VERSION, "7");
        intent.putExtra("extra.crashreport.arg.report", report);
        return intent;
    }

    /** The gunzipped file part of an upload that holds the text, or null. */
    private static String uploadedLog(String text) throws Exception {
        for (String body : AppServer.uploads(PATH)) {
            int start = body.indexOf("\r\n\r\n") + 4;
            int end = body.lastIndexOf("\r\n--**UploadThread**--");
            byte[] part = body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(part));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            String log = out.toString("UTF-8");
            if (log.contains(text)) {
                return log;
            }
        }
        return null;
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void crashReportIsUploadedAsGzippedMultipart() throws Exception {
        final String report = "java.lang.IllegalStateException: boom " + System.nanoTime();
        new CrashReportService(new UploadTracker(), context).handleCrashIntent(crash(report));

        waitFor("the report at the log server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return uploadedLog(report) != null;
            }
        });
        String log = uploadedLog(report);
        assertTrue(log.contains("mainChId:1"));
        assertTrue(log.startsWith("---------------------------------------- HEADER"));
        assertTrue(AppServer.uploads(PATH).toString().contains("filename=\"1_1_" + context.getPackageName() + "_"));
    }

    @Test
    public void reportThatFailsIsKeptAndSentWithTheNextOne() throws Exception {
        final String serverUrl = AppConfig.uploadLogMultiAccountUrl;
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        final File logDir = context.getExternalFilesDir("ma_crash_logs");
        final String first = "first crash " + System.nanoTime();
        AppConfig.uploadLogMultiAccountUrl = "http://127.0.0.1:" + closedPort + "/uploadlog_multiaccount.php";
        // Off wifi no kept report is sent along, so the one that fails now stays in the folder.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            new CrashReportService(new UploadTracker(), context).handleCrashIntent(crash(first));
            waitFor("the failed report to be kept", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    String[] kept = logDir.list();
                    return kept != null && kept.length == 1 && kept[0].startsWith("CRASHLOG_");
                }
            });
        } finally {
            AppConfig.uploadLogMultiAccountUrl = serverUrl;
        }

        StatisticsSdkTest.onWifi(context);
        final String second = "second crash " + System.nanoTime();
        new CrashReportService(new UploadTracker(), context).handleCrashIntent(crash(second));
        waitFor("both reports at the log server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return uploadedLog(first) != null && uploadedLog(second) != null;
            }
        });
        waitFor("the kept report to be removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logDir.list().length == 0;
            }
        });
    }
}
