package com.galtenor.staticslio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.staticslio.beans.OperationPointBean;
import com.galtenor.staticslio.beans.PostBean;
import com.galtenor.staticslio.beans.StayTimeBean;
import com.galtenor.staticslio.dao.AdvDaoSupport;
import com.galtenor.staticslio.daoimpl.AdvDataImpl;
import com.galtenor.staticslio.task.TaskManager;
import com.zenlalio.yljt.addgame.AppConfig;
import com.zenlalio.yljt.download.StatisticsSdkHelper;
import com.zenlalio.yljt.download.StatisticsUploader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsSdkTest {

    private Context context;

    @BeforeClass
    public static void pointAtServer() throws Exception {
        AppServer.start();
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startSdk(context);
    }

    /**
     * The SDK keeps its state in singletons; each test starts a fresh SDK on its own app the way
     * the app starts it after consent, with the hosts on the replacement server.
     */
    public static void startSdk(Context context) throws Exception {
        OperateStaticsManager old = (OperateStaticsManager) staticField(OperateStaticsManager.class, "INSTANCE").get(null);
        if (old != null) {
            old.taskManager.clearAdvTasks();
            old.taskManager.clearCtrlTasks();
        }
        staticField(OperateStaticsManager.class, "INSTANCE").set(null, null);
        staticField(StatisticsManager.class, "instance").set(null, null);
        staticField(StatisticsManager.class, "hostSet").set(null, false);
        staticField(AdvStatisticsManager.class, "instance").set(null, null);
        staticField(TaskManager.class, "instance").set(null, null);
        staticField(AdvDaoSupport.class, "dbHelper").set(null, null);
        onWifi(context);
        assertEquals(AppServer.hostPort(), AppConfig.statisHost);
        StatisticsSdkHelper.instance = null;
        GameUtilBuild.getIntance().initStatitics(context, context.getPackageName());
    }

    public static void onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private static Field staticField(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private OperateStaticsManager dispatcher() {
        return OperateStaticsManager.getInstance(context);
    }

    private void waitForServerRules() throws Exception {
        waitFor("the control rules from the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !dispatcher().advPending && dispatcher().advCtrlMap.containsKey("3000,10000")
                        && !dispatcher().advCtrlMap.containsKey("4000,10000");
            }
        });
    }

    private static boolean uploaded(String path, String part) throws Exception {
        for (String body : AppServer.uploads(path)) {
            if (body.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static OperationPointBean operation(int appId, int type, int count) {
        OperationPointBean bean = new OperationPointBean();
        bean.setAppId(appId);
        bean.setType(type);
        bean.setCount(count);
        return bean;
    }

    @Test
    public void countedEventsAreMergedAndUploadedOnTheirCycle() throws Exception {
        waitForServerRules();
        final int type = (int) (System.nanoTime() % 100000) + 100;
        AdvStatisticsManager.getInstance(context).submit(operation(10000, type, 2));
        AdvStatisticsManager.getInstance(context).submit(operation(10000, type, 3));

        waitFor("the merged counter at multiaddata.php", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return uploaded("/multiaddata.php", "||" + type + "||5||");
            }
        });
        waitFor("the uploaded row to be deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<?> rows = new AdvDataImpl(context).findAll(new OperationPointBean());
                return rows == null;
            }
        });
        assertTrue(uploaded("/multiaddata.php", "3000||"));
    }

    @Test
    public void eventsWithoutAControlRuleAreNotCounted() throws Exception {
        waitForServerRules();
        StayTimeBean noRule = new StayTimeBean();
        noRule.setAppId(20000);
        noRule.setType(1);
        noRule.setStayTime(10);
        StayTimeBean withRule = new StayTimeBean();
        withRule.setAppId(10000);
        withRule.setType(1);
        withRule.setStayTime(20);
        AdvStatisticsManager.getInstance(context).submit(noRule);
        AdvStatisticsManager.getInstance(context).submit(withRule);

        waitFor("the counted row", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return new AdvDataImpl(context).findAll(new StayTimeBean()) != null;
            }
        });
        List<?> rows = new AdvDataImpl(context).findAll(new StayTimeBean());
        assertEquals(1, rows.size());
        assertEquals(10000, ((StayTimeBean) rows.get(0)).getAppId());
    }

    @Test
    public void oneOffEventReachesTheFunctionPath() throws Exception {
        final String name = "recom_app_f000_" + System.nanoTime();
        StatisticsUploader.uploadData(context, "460", "com.example.app", name, "1");

        waitFor("the event at functiondata.php", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return uploaded("/functiondata.php", "101||460||com.example.app||" + name + "||1||");
            }
        });
    }

    @Test
    public void failedPostIsKeptAndSentWithTheNextOne() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        StatisticsManager.updateUploadDomainNameOfAll("127.0.0.1:" + closedPort);
        final String first = "first_" + System.nanoTime();
        StatisticsManager.getInstance(context).uploadStaticData(103, 524, "524||" + first);
        waitFor("the failed post to be kept as old", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                PostBean kept = dispatcher().loadPostBean("524");
                return kept != null && kept.mIsOld && dispatcher().loopIdle;
            }
        });
        assertTrue(AppServer.uploads("/functiondata.php").toString().indexOf(first) < 0);

        StatisticsManager.updateUploadDomainNameOfAll(AppServer.hostPort());
        final String second = "second_" + System.nanoTime();
        StatisticsManager.getInstance(context).uploadStaticData(103, 524, "524||" + second);
        waitFor("both posts at functiondata.php", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return uploaded("/functiondata.php", first) && uploaded("/functiondata.php", second);
            }
        });
        waitFor("the sent posts to leave the store", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return dispatcher().loadPostBean("524") == null;
            }
        });
    }
}
