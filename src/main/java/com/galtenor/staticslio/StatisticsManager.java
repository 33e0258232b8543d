package com.galtenor.staticslio;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.galtenor.staticslio.a.BaseConnectHandle;
import com.galtenor.staticslio.b.TypeIds;
import com.galtenor.staticslio.beans.PostBean;
import com.galtenor.staticslio.task.AdvCtrlRequest;
import com.galtenor.staticslio.task.CtrlRepository;
import com.galtenor.staticslio.util.DisplayInfo;
import com.galtenor.staticslio.util.StatisticsUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 统计SDK入口: 配置上传地址, 取控制信息, 上传功能统计及基础信息
 */
public class StatisticsManager {
    private static final String TAG = "StatisticsManager";

    /** 基础信息: 新用户 / 老用户 */
    private static final int FUN_ID_NEW_USER = 18;
    private static final int FUN_ID_USER_DATA = 19;

    /** 首次运行后 newUserValidTime 内为新用户 */
    public static boolean sIsNew = true;

    private static StatisticsManager instance;
    private static int productId;
    private static boolean saveToFile;
    private static long newUserValidTime;
    private static long checkPeriod;
    private static int checkRetries;
    private static String advCtrlInfoUrl;
    private static String ctrlUrl;
    private static boolean hostSet;

    private final Context context;
    private final OperateStaticsManager dispatcher;
    private boolean debugMode = false;
    private ScheduledExecutorService checker;
    private int failedChecks;

    private StatisticsManager(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        DisplayInfo.density = metrics.density;
        DisplayInfo.screenWidth = metrics.widthPixels;
        DisplayInfo.screenHeight = metrics.heightPixels;
        dispatcher = OperateStaticsManager.getInstance(context);
        SharedPreferences ctrlPrefs = dispatcher.ctrlPrefs;
        if (ctrlPrefs.getLong("first_run_time", 0) == 0) {
            StatisticsUtil.recordFirstRunTime(context, ctrlPrefs);
        }
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager(context);
        }
        return instance;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public static void setProductId(int id) {
        productId = id;
        TypeIds.currentId = id;
    }

    public static void enableLog(boolean enable) {
        StatisticsUtil.setDebugEnabled(enable);
    }

    public static void saveToFile(boolean save) {
        saveToFile = save;
    }

    public static boolean isSaveToFile() {
        return saveToFile;
    }

    public static void setNewUserValidTime(int millis) {
        newUserValidTime = millis;
    }

    /**
     * 每 period 毫秒检查一次: 重发发送失败过的数据, 控制信息取失败时重取, 最多连续 retries 次
     */
    public static void setCheckPeriod(int period, int retries) {
        checkPeriod = period;
        checkRetries = retries;
    }

    public static void setAdvCtrlInfoUrl(String url) {
        advCtrlInfoUrl = url;
    }

    public static void setCtrlUrl(String url) {
        ctrlUrl = url;
    }

    /**
     * 新用户基础信息的上传地址
     */
    public static void setBasicDataUrl(String url) {
        BaseConnectHandle.NEW_USER_URL = url;
    }

    public static void updateUploadDomainNameOfAll(String host) {
        BaseConnectHandle.setFunctionHost(host);
        BaseConnectHandle.setUserHost(host);
        BaseConnectHandle.setNewUserHost(host);
        BaseConnectHandle.setMultiAddHost(host);
        BaseConnectHandle.setBehaveCountHost(host);
        hostSet = true;
    }

    /**
     * 未单独设置的地址及产品id取自参数, 然后开始统计
     */
    public static void initBasicInfo(String basicHost, String statisHost, String advCtrlUrl, int pid) {
        if (!hostSet && statisHost != null) {
            updateUploadDomainNameOfAll(statisHost);
        }
        if (advCtrlInfoUrl == null) {
            advCtrlInfoUrl = advCtrlUrl;
        }
        if (productId == 0) {
            setProductId(pid);
        }
        if (instance != null) {
            instance.start();
        }
    }

    public boolean putExtra_common_info(String key, String value) {
        return StatisticsUtil.putExtraInfo(context, key, value);
    }

    private synchronized void start() {
        long first = dispatcher.ctrlPrefs.getLong("first_run_time", 0);
        if (newUserValidTime > 0 && System.currentTimeMillis() - first > newUserValidTime) {
            sIsNew = false;
        }
        dispatcher.flushStorage();
        dispatcher.refreshAdvCtrl(false);
        dispatcher.refreshCtrl(false);
        requestCtrls();
        dispatcher.scheduleLoop();
        if (checker == null && checkPeriod > 0) {
            checker = Executors.newSingleThreadScheduledExecutor();
            checker.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    check();
                }
            }, checkPeriod, checkPeriod, TimeUnit.MILLISECONDS);
        }
    }

    private void requestCtrls() {
        dispatcher.requestAdvCtrl(new AdvCtrlRequest(context, advCtrlInfoUrl));
        dispatcher.requestCtrl(new CtrlRepository(context, ctrlUrl));
    }

    private void check() {
        dispatcher.pushDbPosts();
        if (dispatcher.advError || dispatcher.ctrlError) {
            if (failedChecks < checkRetries && !dispatcher.advPending && !dispatcher.ctrlPending) {
                failedChecks++;
                requestCtrls();
            }
        } else {
            failedChecks = 0;
        }
    }

    /**
     * 一条功能统计: 存入发送库后发送, 失败的留待下次
     */
    public void uploadStaticData(int codeId, int funId, String data) {
        StatisticsUtil.logTagged(TAG, "uploadStaticData " + funId + ": " + data);
        post(new PostBean(funId, codeId + "||" + data + "||" + StatisticsUtil.buildBaseParams(context)));
    }

    /**
     * 基础信息: 首次为新用户数据(newuser.php), 其后为用户数据(userdata.php)
     */
    public void upLoadBasicInfoStaticData(String type, String code, boolean flag, String function, boolean first) {
        String data = type + "||" + code + "||" + flag + "||" + function + "||"
                + StatisticsUtil.buildMetaInfo(context) + StatisticsUtil.buildBaseParams(context);
        post(new PostBean(first ? FUN_ID_NEW_USER : FUN_ID_USER_DATA, data));
    }

    private void post(final PostBean bean) {
        dispatcher.executeTask(dispatcher.new PriorityTask() {
            @Override
            protected void doWork() {
                dispatcher.storage.savePost(bean);
                dispatcher.scheduleLoop();
            }
        });
    }
}
