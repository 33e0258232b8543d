/*
 * Collects app statistics and ad statistics and uploads them on schedules set by server control
 * rules. Control rules are fetched through TaskManager requests, and their callbacks replace
 * ctrlMap or advCtrlMap under dataLock and persist them. Schedules are then rebuilt from those
 * maps, with one periodic task per distinct interval. When a task fires, the matching beans are
 * loaded from storage and pushed into the shared postQueue. Two loops drain that queue on the
 * handler thread: runPostLoop takes regular PostBeans and advPostLoop takes ad beans, and each
 * discards beans of the other kind. syncLock serialises database loading, and the loopIdle and
 * advRunning flags keep one instance of each loop running.
 */
package com.galtenor.staticslio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.galtenor.staticslio.annotation.Column;
import com.galtenor.staticslio.annotation.ID;
import com.galtenor.staticslio.beans.AdvCtrlBean;
import com.galtenor.staticslio.beans.BaseBean;
import com.galtenor.staticslio.beans.CtrlBean;
import com.galtenor.staticslio.beans.MainNewsBean;
import com.galtenor.staticslio.beans.OperationPointBean;
import com.galtenor.staticslio.beans.PostBean;
import com.galtenor.staticslio.beans.StatisticBean;
import com.galtenor.staticslio.beans.StayTimeBean;
import com.galtenor.staticslio.beans.StreamBean;
import com.galtenor.staticslio.beans.StreamStayTimeBean;
import com.galtenor.staticslio.a.BaseConnectHandle;
import com.galtenor.staticslio.a.ConnectHandleFactory;
import com.galtenor.staticslio.b.TypeIds;
import com.galtenor.staticslio.daoimpl.AdvCtrolImpl;
import com.galtenor.staticslio.daoimpl.AdvDataImpl;
import com.galtenor.staticslio.schema.PostStorage;
import com.galtenor.staticslio.task.AdvCtrlRequest;
import com.galtenor.staticslio.task.AdvDataTask;
import com.galtenor.staticslio.task.CtrlDataTask;
import com.galtenor.staticslio.task.CtrlRepository;
import com.galtenor.staticslio.task.TaskManager;
import com.galtenor.staticslio.util.DeviceInfoUtil;
import com.galtenor.staticslio.util.StatisticsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton that uses three execution contexts: the "statistic-thread" handler for PriorityTasks
 * and both post loops, singleExecutor for schedule rebuilds and async refreshes, and dbExecutor
 * for executeTask.
 */
public class OperateStaticsManager {

    public static final String TAG = "OperateStaticsMannager";

    /**
     * Stores "ctrl_last_get_time" after a successful control fetch and supplies "first_run_time"
     * for the new-user check in requestCtrl.
     */
    protected SharedPreferences ctrlPrefs;

    /**
     * Bound to statisticThread's looper, so posted tasks run one at a time in posting order,
     * including any post loop a task starts inline.
     */
    private Handler handler;

    /**
     * Shared by both post loops; pollPostBean keeps fun ids below 1000 and advPostLoop keeps ids
     * above 1000, and each drops what it skips.
     */
    private PostQueue postQueue;

    /**
     * Target of runAsync, so schedule rebuilds and async control refreshes run one after another
     * in submission order.
     */
    protected ExecutorService singleExecutor;

    protected PostStorage storage;

    protected TaskManager taskManager;

    /**
     * Set by the requestCtrl callbacks: error on a failed fetch or missing network, pending
     * between onBegin and onFinish.
     */
    protected boolean ctrlError = false;
    protected boolean ctrlPending = false;
    protected SharedPreferences.Editor ctrlPrefsEditor;
    /**
     * Copied from StatisticsManager.sIsNew in requestCtrl's onBegin after the 32-hour check.
     */
    protected boolean isNewUser = true;
    /**
     * Regular control rules by key, which scheduleCtrlUploads groups by interval; refreshCtrl
     * replaces the object with the one storage loads.
     */
    protected Map<String, CtrlBean> ctrlMap;
    /**
     * Held while a control map is cleared and refilled, in the fetch callbacks and in synchronous
     * refreshes.
     */
    protected Lock dataLock = new ReentrantLock();

    /**
     * Runs executeTask work, each task under syncLock.
     */
    ExecutorService dbExecutor;

    /**
     * Serialises the database reads and queueing in postAdvData, pushDbAdvData, pushFromDb,
     * pushDbPosts and executeTask.
     */
    protected Object syncLock;
    /**
     * Shared throttle for full post queries in loadDbPosts and pushDbPosts. Starting at 0 lets the
     * first call query.
     */
    protected long lastDbQueryTime = 0;
    /**
     * Ad control rules; shouldPostNow looks rules up by keys built as "funId,appId".
     */
    protected Map<String, AdvCtrlBean> advCtrlMap;
    protected boolean advError = false;
    protected boolean advPending = false;
    /**
     * Time of the last successful ad-control fetch, also saved as "ctrl_last_adv_time" in the
     * adv_sp_ preferences.
     */
    protected long advLastTime;
    /**
     * True while advPostLoop owns the queue; postAdvData starts the loop only when it is false,
     * and clearing it makes the loop drain and exit.
     */
    protected volatile boolean advRunning = false;

    Context context;

    /**
     * True when runPostLoop is not running; startLoop sets it false before entering the loop, and
     * the loop sets it true to stop.
     */
    protected volatile boolean loopIdle = true;


    AdvCtrolImpl advCtrlDao;
    private AdvDataImpl advDataDao;
    /**
     * Maps an upload key to the time its upload began; postAdvData ignores the same key for 10
     * minutes and removes it when the handler task ends.
     */
    Map<String, Long> uploadingKeys = new HashMap<>(5);
    /**
     * Time of the last successful regular control fetch, also stored in ctrlPrefs.
     */
    protected long ctrlLastGetTime = 0;
    protected HandlerThread statisticThread;
    private static final int VERSION = 2;

    /**
     * Seeds advCtrlMap with built-in rules for ten stat ids, all with the same behav and
     * upload_cycle values, so ad schedules exist before any fetch succeeds.
     */
    void loadDefaultCtrl() {
        String defultString = "{\"ctrl_info\":[{\"stat_id\":\"5000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"4001\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"3001\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"4002\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"5100\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"8000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"7000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"4000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"3000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"6000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"}]}";
        setDefaultCtrlMap(new String(defultString));
    }

    /**
     * Fills advCtrlMap only while it is empty, so defaults never overwrite rules already present;
     * a null parse result leaves the map unchanged.
     */
    void setDefaultCtrlMap(String json) {
        Map<String, AdvCtrlBean> data = AdvCtrlRequest.parseAdvCtrl(json);
        if (data != null && advCtrlMap.isEmpty()) {
            advCtrlMap.putAll(data);
            StatisticsUtil.logTagged(TAG, "setDefaultCtrlMap: " + advCtrlMap);
        }
    }

    /**
     * Private; instances come only from getInstance. The order of the steps below matters because
     * loadDefaultCtrl writes into advCtrlMap.
     */
    private OperateStaticsManager(Context ctx) {
        context = ctx;
        singleExecutor = Executors.newSingleThreadExecutor();
        postQueue = new PostQueue();
        storage = new PostStorage(context);
        ctrlPrefs = context.getSharedPreferences("ctrl_sp_" + context.getPackageName(), Context.MODE_PRIVATE);
        ctrlPrefsEditor = ctrlPrefs.edit();
        taskManager = TaskManager.getInstance(context);
        statisticThread = new HandlerThread("statistic-thread");
        statisticThread.start();
        // The thread must be started before getLooper, which waits until the looper exists.
        handler = new Handler(statisticThread.getLooper());
        dbExecutor = Executors.newSingleThreadExecutor();
        syncLock = new Object();
        ctrlMap = new Hashtable<>();
        advCtrlMap = new Hashtable<>();
        // Runs after advCtrlMap is created, because setDefaultCtrlMap reads and fills it.
        loadDefaultCtrl();
        advCtrlDao = new AdvCtrolImpl(context);
        advDataDao = new AdvDataImpl(ctx);
    }

    private static OperateStaticsManager INSTANCE;
    public static final int DEFAULT_OPTION = 0;

    /**
     * Double-checked creation of the singleton; the context of the first call is kept, and
     * contexts passed later are ignored.
     */
    public static OperateStaticsManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (OperateStaticsManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OperateStaticsManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Sends through a handle from ConnectHandleFactory and then reads the outcome from the state
     * the send left on the bean. If no handle is created, the bean keeps its prior state. On a
     * decode error with a non-default option, the option becomes DEFAULT_OPTION before the
     * recursive call, so a second decode error lands in the failure branch. For example, option 1
     * and retry 0 fail to decode, and the bean is resent with option 0 and retry 1.
     */
    protected void postBean(BaseBean bean) {
        if (bean != null && context != null) {
            BaseConnectHandle handle = ConnectHandleFactory.createHandle(context);
            if (handle != null) {
                handle.send(bean);
            }
            if (bean.getmState() == BaseBean.STATE_POSTED) {
                StatisticsUtil.logTagged(TAG, "a request has been posted");
            } else if (bean.getmState() == BaseBean.STATE_POST_ERROR_DECODE && bean.getmDataOption() != DEFAULT_OPTION && bean.getmReTryCount() < 3) {
                // decoding failed on the server: retry once more with the default data option
                Log.e(TAG, "postData: STATE_POST_ERROR_DECODE");
                bean.setmDataOption(DEFAULT_OPTION);
                bean.setmReTryCount(bean.getmReTryCount() + 1);
                postBean(bean);
            } else {
                StatisticsUtil.logTagged(TAG, "post fundid:" + bean.getmFunId() + " failed!");
            }
        }
    }

    /**
     * A bean marked old is skipped by saveIfNotOld.
     */
    protected void markOld(PostBean bean) {
        bean.mIsOld = true;
    }

    /**
     * Tasks are dropped without running once singleExecutor is shut down, and a rejection is
     * caught and logged instead of reaching the caller.
     */
    protected void runAsync(Runnable task) {
        RunnableWrapper taskWrapper = new RunnableWrapper();
        taskWrapper.setRunnable(task);
        try {
            if (!singleExecutor.isShutdown()) {
                singleExecutor.execute(taskWrapper);
            }
        } catch (Exception e) {
            StatisticsUtil.logException(e);
        }
    }

    public void flushStorage() {
        if (storage != null) {
            storage.flush();
        }
    }

    // typeID 0 loads the beans of every table, any other id only its own table
    private List<BaseBean> loadBeansByType(int typeID) {
        List<BaseBean> datas = new ArrayList<BaseBean>();
        switch (typeID) {
            // Id 0 enters at the top and falls through every case, because each break is skipped
            // when typeID is 0.
            case 0:
            case 3000:
                datas = mergeList(advDataDao.findAll(new OperationPointBean()), datas);
                if (typeID != 0) {
                    break;
                }
            case 3001:
                datas = mergeList(advDataDao.findAll(new StayTimeBean()), datas);
                if (typeID != 0) {
                    break;
                }
            case 4000:
                datas = mergeList(advDataDao.findAll(new MainNewsBean()), datas);
                if (typeID != 0) {
                    break;
                }
            case 4001:
                datas = mergeList(advDataDao.findAll(new StreamBean()), datas);
                if (typeID != 0) {
                    break;
                }
            case 4002:
                datas = mergeList(advDataDao.findAll(new StreamStayTimeBean()), datas);
                break;
            default:
                break;
        }
        if (typeID == TypeIds.currentId || typeID == 0) {
            datas = mergeList(advDataDao.findAll(new StatisticBean()), datas);
        }
        return datas;
    }

    /**
     * Registers callbacks and queues the request on TaskManager. onFinish rebuilds the ad
     * schedules whether or not the fetch succeeded, so a failure reschedules from the rules
     * already held, such as the defaults.
     */
    protected void requestAdvCtrl(final AdvCtrlRequest request) {
        request.setCallback(new AdvCtrlRequest.AdvRequestCallback() {
            @Override
            public void onBegin() {
                advPending = true;
                if (DeviceInfoUtil.getNetworkType2(context) != -1)
                    request.networkAvailable = true;
                else {
                    request.networkAvailable = false;
                    advPending = true;
                }
            }

            @Override
            public void onFinish(final Map<String, AdvCtrlBean> newCtrl, boolean success) {
                if (success) {
                    advLastTime = System.currentTimeMillis();
                    // Rows are deleted now, but persistCtrlMap inserts the new ones later on the
                    // handler thread. An empty result leaves the table empty and the map cleared.
                    advCtrlDao.deleteAll();
                    SharedPreferences advCtrlPreferences = context.getSharedPreferences("adv_sp_" + context.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor runtInfoEditor = advCtrlPreferences.edit();
                    // commit writes synchronously, so the timestamp is on disk before the map
                    // swap.
                    runtInfoEditor.putLong("ctrl_last_adv_time", advLastTime).commit();
                    dataLock.lock();
                    try {
                        if (advCtrlMap != null) {
                            advCtrlMap.clear();
                        }
                        if (newCtrl != null && newCtrl.size() != 0) {

                            advCtrlMap.putAll(newCtrl);


                            // Posted to the handler, so the database write happens after this
                            // callback returns.
                            persistCtrlMap(newCtrl);
                        }
                    } finally {
                        dataLock.unlock();
                    }
                    storage.notifyChanged();

                    Intent intent = new Intent("com.android.broadcast.controlerinfo");
                    intent.putExtra("pkg_name", context.getPackageName());
                    context.sendBroadcast(intent);
                    advError = false;
                } else {
                    advError = true;
                }
                scheduleAdvUploads();
                advPending = false;
            }
        });
        taskManager.addRequest(request);
    }

    /**
     * Rebuilds the ad upload tasks on singleExecutor. Offline, it returns before clearAdvTasks, so
     * existing tasks survive. The map is copied first so that grouping iterates a stable snapshot.
     * For example, ids 3000 and 4000 with cycle 600 and id 3001 with cycle 300 give two tasks,
     * (600, "3000,4000") and (300, "3001"), numbered 0 and 1 in HashMap order.
     */
    protected void scheduleAdvUploads() {
        runAsync(new Runnable() {
            @Override
            public void run() {


                if (DeviceInfoUtil.getNetworkType2(context) == -1) {
                    return;
                }
                if (advCtrlMap.size() > 0) {
                    taskManager.clearAdvTasks();
                    HashMap<Long, ArrayList<String>> scheduleMap = new HashMap<>();
                    Map<String, AdvCtrlBean> ctrlMapSnapshot = new HashMap<>();
                    ctrlMapSnapshot.putAll(advCtrlMap);
                    Set<String> keys = ctrlMapSnapshot.keySet();

                    Iterator iterator = keys.iterator();

                    // group the stat ids by their upload cycle
                    while (iterator.hasNext()) {
                        AdvCtrlBean advCtrlBean = ctrlMapSnapshot.get(iterator.next());
                        if (advCtrlBean == null) {
                            continue;
                        }
                        Long intervalTime = advCtrlBean.getUploadCycle();
                        // Rules with a zero cycle get no task. If every cycle is zero, the method
                        // returns after the old tasks were cleared, leaving no ad uploads.
                        if (intervalTime != 0) {
                            if (scheduleMap.containsKey(intervalTime)) {
                                scheduleMap.get(intervalTime).add("" + advCtrlBean.getStatId());
                            } else {
                                StatisticsUtil.logTagged(TAG, "addAdvDataSchedule  intervalTime>>>" + intervalTime);
                                ArrayList<String> keyalList = new ArrayList<>();
                                keyalList.add("" + advCtrlBean.getStatId());
                                scheduleMap.put(intervalTime, keyalList);
                            }
                        } else {
                            continue;
                        }

                    }
                    if (scheduleMap.isEmpty()) {
                        return;
                    }
                    Set<Long> scheduleSets = scheduleMap.keySet();
                    Iterator<Long> scheduleIter = scheduleSets.iterator();
                    int requestID = 0;
                    while (scheduleIter.hasNext()) {
                        Long k = scheduleIter.next();

                        if (scheduleMap.get(k).size() > 0) {
                            StringBuffer funDatai = new StringBuffer();
                            Iterator<String> iterator1 = scheduleMap.get(k).iterator();
                            while (iterator1.hasNext()) {
                                String keyal = iterator1.next();
                                funDatai.append(keyal + ",");
                            }
                            // Drops the trailing comma; the list is known to be non-empty from the
                            // size check above.
                            funDatai.deleteCharAt(funDatai.length() - 1);
                            AdvDataTask advTask = new AdvDataTask(context, k, funDatai.toString(), requestID);
                            advTask.setCallback(new AdvDataTask.AdvUploadCallback() {
                                @Override
                                public void onUpload(String key, String value) {


                                    // value carries the comma-separated stat ids of this schedule
                                    // group.
                                    postAdvData(key, value);
                                }
                            });
                            requestID++;
                            taskManager.submit(advTask);


                        }
                    }
                }
            }
        });
    }

    /**
     * Duplicate calls for a key within 600,000 ms are ignored, and Math.abs also covers a clock
     * moved backwards. The work runs on the handler thread: the two passes run under syncLock,
     * then advPostLoop runs inline if it is idle. The key stays blocked until that loop returns.
     */
    private void postAdvData(final String key, final String value) {
        long currentTime = System.currentTimeMillis();
        if (uploadingKeys.containsKey(key) && Math.abs(currentTime - uploadingKeys.get(key)) < 10 * 60 * 1000) {
            StatisticsUtil.logTagged(TAG, "postAdvDatakey: uploading ,pleasing wait!!");
            return;
        }
        uploadingKeys.put(key, currentTime);

        StatisticsUtil.logTagged(TAG, "postAdvDatakey: start " + key + "\t"+ value);

        handler.post(new PriorityTask() {
            @Override
            public void doWork() {

                synchronized (syncLock) {
                    // The leftover pass runs first so the second pass, which reloads from the
                    // database, sees the reset rows.
                    postAdvDataByIds(value, true);
                    postAdvDataByIds(value, false);
                }
                if (!advRunning) {
                    advRunning = true;
                    advPostLoop();
                }
                uploadingKeys.remove(key);
                taskManager.removeKey(key);
                StatisticsUtil.logTagged(TAG, "postAdvDatakey: end " + key + "\t");
            }
        });

    }

    /**
     * Every comma-separated entry must parse as an int, or parseInt throws. Each call reloads the
     * beans of all listed types. The leftover pass only rewrites the state of stuck beans. The
     * second pass marks every loaded bean as posting, writes that state and queues it.
     */
    private void postAdvDataByIds(String value, boolean isleftover) {
        String funDs[] = value.split(",");
        List<BaseBean> funDatas = new ArrayList<BaseBean>();
        for (int i = 0; i < funDs.length; i++) {
            funDatas.addAll(loadBeansByType(Integer.parseInt(funDs[i])));
        }
        if (funDatas.size() > 0) {
            for (BaseBean bean :
                    funDatas) {
                if (isleftover) {
                    // beans left in a posting state are reset to the normal state
                    if (bean.getmState() == BaseBean.STATE_POSTING || bean.getmState() == BaseBean.STATE_POSTFAILED) {
                        boolean success = advDataDao.mergeDataToDB(bean, bean.getmState(), 0);
                        StatisticsUtil.logTagged(TAG, "STATE_POSTING>>>STATE_NORMAL\t" + bean.getmState()+ "\t" + success);

                        continue;
                    }

                } else {
                    bean.setmState(BaseBean.STATE_POSTING);
                    advDataDao.updataDBState(bean, 0);
                    StatisticsUtil.logTagged(TAG, "postAdvData: 3");
                    postQueue.offer(bean);
                }
            }
        }
    }

    /**
     * The async path runs on singleExecutor without dataLock, and the sync path holds dataLock.
     * The map is replaced only when the DAO returns a non-null map, and then by the object the DAO
     * returns.
     */
    protected void refreshAdvCtrl(boolean async) {
        Runnable refreshCtrlRunnable = new Runnable() {
            @Override
            public void run() {
                if (advCtrlDao != null && advCtrlDao.queryDBToMap() != null) {
                    if (advCtrlMap != null) {
                        advCtrlMap.clear();
                    }
                    advCtrlMap = advCtrlDao.queryDBToMap();

                }
            }
        };
        if (async) {
            runAsync(refreshCtrlRunnable);
        } else {
            dataLock.lock();
            try {
                refreshCtrlRunnable.run();
            } finally {
                dataLock.unlock();
            }
        }
    }

    /**
     * Runs until advRunning is false, then drains the queue and returns, discarding every queued
     * bean, regular ones included. An empty queue triggers a refill through pushDbAdvData. A
     * failed bean is requeued until its retry count reaches 3. Starting from 0, that is three
     * failed sends before the bean is marked failed and the loop stops. A failed delete or an
     * exception also clears advRunning, so the next pass exits through the drain.
     */
    protected void advPostLoop() {

        while (true) {
            try {
                if (!advRunning) {
                    BaseBean bean = postQueue.poll();
                    while (bean != null) {
                        StatisticsUtil.logTagged(TAG, "abandan data " + bean);
                        bean = postQueue.poll();
                    }
                    StatisticsUtil.logTagged(TAG, "adv quit post!");
                    return;
                }

                java.lang.Thread.yield();
                BaseBean bean = null;

                BaseBean temp;

                // take the next adv bean, dropping the others met on the way
                do {


                    temp = postQueue.poll();
                    if (temp != null && temp.getmFunId() > 1000) {
                        bean = temp;
                    }
                } while (temp != null && bean == null);

                StatisticsUtil.logTagged(TAG, "postAdvData bean:" + bean);

                if (bean == null) {

                    if (pushDbAdvData()) {
                        StatisticsUtil.logTagged(TAG, "adv now push data from DB!");
                    } else {
                        StatisticsUtil.logTagged(TAG, "adv no data quit!");
                        advRunning = false;
                    }
                    continue;
                }
                // The bean's row is moved into the in-flight state before the send, so a crash
                // mid-send leaves a row the leftover pass can reset.
                advDataDao.mergeDataToDB(bean, 2, 1);

                if (bean.getmReTryCount() < 3) {
                    postBean(bean);

                }
                if (bean.getmState() == BaseBean.STATE_POSTED) {
                    int sucessCount = advDataDao.deleteDataState(bean, 1);
                    StatisticsUtil.logTagged(TAG, "postAdvData success count:" + sucessCount);
                    // A posted bean whose row cannot be deleted stops the loop rather than risk
                    // sending it again.
                    if (sucessCount == 0) {
                        StatisticsUtil.logTagged(TAG, "delete data failed:" + sucessCount);
                        advRunning = false;
                    }
                } else {
                    bean.setmReTryCount(bean.getmReTryCount() + 1);
                    if (bean.getmReTryCount() < 3) {
                        postQueue.offer(bean);
                        StatisticsUtil.logTagged(TAG, "postAdvData: 2");
                    } else {
                        advRunning = false;
                        bean.setmState(BaseBean.STATE_POSTFAILED);
                        advDataDao.updataDBState(bean, 1);
                        StatisticsUtil.logTagged(TAG, "adv  quit loop");
                        break;
                    }
                }

            } catch (Exception e) {
                advRunning = false;
                StatisticsUtil.logException(e);
            }
        }
        // Reached after the break on a final failure; clears whatever is still queued.
        if (!advRunning) {
            BaseBean bean = postQueue.poll();
            while (bean != null) {
                bean = postQueue.poll();
            }

            StatisticsUtil.logTagged(TAG, "adv quit post!");
        }
    }


    /**
     * Reloads every ad table (type 0) under syncLock and queues only the beans shouldPostNow
     * accepts, marking each as posting in the database first. Returns true when at least one bean
     * was queued, which keeps advPostLoop running.
     */
    protected boolean pushDbAdvData() {
        boolean needquit = false;
        BaseBean bean = null;
        List<BaseBean> beans = null;
        synchronized (syncLock) {
            beans = loadBeansByType(0);
            if (beans == null || beans.size() == 0) {
                return false;
            }
            Iterator<BaseBean> iterator = beans.iterator();

            while (iterator.hasNext()) {

                bean = iterator.next();

                // A bean still marked posting (state 1) is moved to state 2 in the database, and
                // the bean in hand follows that state before it is checked below.
                if (bean.getmState() == BaseBean.STATE_POSTING) {
                    boolean checkSuccess = advDataDao.mergeDataToDB(bean, 1, 2);
                    if (checkSuccess)
                        bean.setmState(BaseBean.STATE_POSTFAILED);
                }
                boolean checkImmediate = shouldPostNow(bean);
                StatisticsUtil.logTagged(TAG, "checkImmediate:" + checkImmediate);
                if (!checkImmediate) {
                    continue;
                }
                bean.setmState(BaseBean.STATE_POSTING);

                // When the first state update reports zero rows, the second update form is tried
                // before queuing.
                int success = advDataDao.updataDBState(bean, 0);
                if (success == 0) {
                    advDataDao.updataDBState(bean, 2);

                }
                postQueue.offer(bean);
                StatisticsUtil.logTagged(TAG, "postAdvData: 1");
                needquit = true;
            }

        }
        return needquit;
    }

    /**
     * A StatisticBean whose type bits equal the given mode passes once a positive first-run time
     * lies in the past. Otherwise, only fun ids 1001 to 1999 with an unexpired rule can pass, and
     * the rule's behave flag picks the counter to check. For example, behave 12 skips bit 2 and
     * checks bit 4, clickCnt. Behave 1 fails, because 2 > 1.
     */
    protected boolean shouldPostNow(BaseBean bean) {
        if (bean instanceof StatisticBean) {
            int usageid = ((StatisticBean) bean).getId();
            int mode = StatisticsUtil.getTypeBits(usageid);
            if (mode == 1073741824) {
                long firstRunTime = StatisticsUtil.getDbFirstRunTime(context);
                if (firstRunTime > 0) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - firstRunTime > 0) {
                        return true;
                    }
                }
            }
        }
        if (bean.getmFunId() > 1000 && bean.getmFunId() < 2000) {
            if (advCtrlMap != null) {
                AdvCtrlBean ctrlBean = advCtrlMap.get(String.valueOf(bean.getmFunId() + "," + bean.getAppId()));
                // The rule's valid time is compared against the current time in milliseconds.
                if (ctrlBean != null && ctrlBean.getValidTime() > System.currentTimeMillis()) {
                    int behave = ctrlBean.getBehaveFlag();
                    if (behave <= 0) {
                        return false;
                    }
                    int behavebytes = behave;
                    int current = 2;
                    // only the lowest behave bit from 2 upwards decides
                    do {
                        if (current > behavebytes) {
                            return false;
                        }
                        if ((behave & current) != 0) {
                            return checkBehaveFlag(bean, current);
                        } else {
                            current = current << 1;
                        }
                    } while (current < Integer.MAX_VALUE);
                }
            }
        }
        return false;
    }

    /**
     * Maps a single behave bit to a column name; any other value, such as 2048, yields false.
     */
    private boolean checkBehaveFlag(BaseBean bean, int flag) {
        switch (flag) {
            case 2:

                return checkBeanField(bean, "showCnt");
            case 4:

                return checkBeanField(bean, "clickCnt");
            case 8:

                return checkBeanField(bean, "askCnt");
            case 16:

                return checkBeanField(bean, "askSuccCnt");
            case 32:

                return checkBeanField(bean, "downCnt");
            case 64:

                return checkBeanField(bean, "downSuccCnt");
            case 128:

                return checkBeanField(bean, "installCnt");
            case 256:

                return checkBeanField(bean, "installSuccCnt");
            case 512:

                return checkBeanField(bean, "launchCnt");
            case 1024:

                return checkBeanField(bean, "deleteCnt");
        }

        return false;
    }


    protected boolean checkBeanField(BaseBean bean, String fieldName) {

        Field[] fields = bean.getClass().getDeclaredFields();
             
        boolean result = false;
        boolean find = false;
        
        for (Field field : fields) {
            field.setAccessible(true);
            Column da = field.getAnnotation(Column.class);
            ID id = field.getAnnotation(ID.class);
            if (da != null && id == null) {
                try {
                    String value = String.valueOf(field.get(bean));
                    String name = da.value();
                    StatisticsUtil.logTagged(TAG, "checkBeanValue name:" + name + "   " + fieldName);
                    if (fieldName != null && name.equalsIgnoreCase(fieldName)) {
                        find = true;
                    }
                    if (find) {
                        if (value != null && !value.equals("null") && !value.equals("0") && !value.equals("false"))
                            result = true;
                        else 
                            result = false;
                        break;
                        
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    
    /**
     * Appends lists to listo and returns listo; a null or empty lists leaves listo as it was.
     */
    private List mergeList(List<BaseBean> lists, List<BaseBean> listo) {
        if (lists!=null && lists.size() >0) 
            listo.addAll(lists);
        return listo;
    }

    public PostBean loadPostBean(String key) {
        return storage.findPostBean(key);
    }

    /**
     * On the handler thread, the class of the first entry's value picks the store: AdvCtrlBean
     * goes to advCtrlDao and CtrlBean to storage. An empty map does nothing, not even a broadcast.
     * A map of another class is not saved, but its broadcast is still sent, carrying the class's
     * simple name.
     */
    protected void persistCtrlMap(final Map<String, ?> map) {
        handler.post(new PriorityTask() {
            @Override
            protected void doWork() {
                Class<?> info = null;
                Set<String> set = map.keySet();
                Iterator<String> iterator = set.iterator();
                if (iterator.hasNext()) {
                    String name = iterator.next();
                    info = map.get(name).getClass();
                }
                if (info != null) {
                    if (info.equals(AdvCtrlBean.class)) {
                        advCtrlDao.insertMapToDB((Map) map);
                    } else if (info.equals(CtrlBean.class)) {
                        storage.saveCtrlMap((Map) map);
                    }

                    Intent intent = new Intent("com.android.broadcast.controlerinfo");
                    intent.putExtra("pkg_name", context.getPackageName());
                    intent.putExtra("classType", info.getSimpleName());
                    context.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Mirrors requestAdvCtrl for regular rules, except that a failed fetch also notifies storage.
     * In both cases the regular upload schedules are rebuilt afterwards.
     */
    protected void requestCtrl(final CtrlRepository request) {
        request.setCallback(new CtrlRepository.CtrlRequestCallback() {
            @Override
            public void onFinish(final Map<String, CtrlBean> newCtrl, boolean success) {
                if (success) {
                    ctrlLastGetTime = System.currentTimeMillis();
                    // The cached rules are dropped before the new map is swapped in and persisted.
                    storage.clearCtrlCache();
                    ctrlPrefsEditor.putLong("ctrl_last_get_time", ctrlLastGetTime);
                    ctrlPrefsEditor.commit();
                    dataLock.lock();
                    try {
                        if (ctrlMap != null) {
                            ctrlMap.clear();
                        }
                        if (newCtrl != null && newCtrl.size() != 0) {

                            ctrlMap.putAll(newCtrl);

                            persistCtrlMap(newCtrl);
                        }
                    } finally {
                        dataLock.unlock();
                    }
                    storage.notifyChanged();

                    Intent intent = new Intent("com.android.broadcast.controlerinfo");
                    intent.putExtra("pkg_name", context.getPackageName());
                    context.sendBroadcast(intent);
                    ctrlError = false;
                } else {
                    storage.notifyChanged();
                    ctrlError = true;
                }
                scheduleCtrlUploads();
                ctrlPending = false;
            }

            @Override
            public void onBegin() {
                // a user stays new for 32 hours after the first run
                if (StatisticsManager.sIsNew) {
                    // A missing first-run time reads as 0, so the elapsed time exceeds 115,200,000
                    // ms and the user stops being new.
                    long first = ctrlPrefs.getLong("first_run_time", 0);
                    long now = System.currentTimeMillis();
                    if (now - first > 32 * 60 * 60 * 1000) {
                        StatisticsManager.sIsNew = false;
                    }
                }
                isNewUser = StatisticsManager.sIsNew;
                ctrlPending = true;
                if (DeviceInfoUtil.getNetworkType2(context) != -1)
                    request.networkAvailable = true;
                else {
                    request.networkAvailable = false;
                    ctrlError = true;
                }
            }
        });
        taskManager.addRequest(request);
    }

    /**
     * Same grouping as scheduleAdvUploads, but over ctrlMap by interval and fun id. Each task's
     * upload callback hands its key to postByKey.
     */
    protected void scheduleCtrlUploads() {
        runAsync(new Runnable() {
            @Override
            public void run() {

                if (DeviceInfoUtil.getNetworkType2(context) == -1) {
                    return;
                }
                if (ctrlMap.size() > 0) {
                    taskManager.clearCtrlTasks();
                    HashMap<Long, ArrayList<String>> scheduleMap = new HashMap<>();
                    Map<String, CtrlBean> ctrlMapSnapshot = new HashMap<>();
                    ctrlMapSnapshot.putAll(ctrlMap);
                    Set<String> keys = ctrlMapSnapshot.keySet();

                    Iterator iterator = keys.iterator();

                    // group the function ids by their interval
                    while (iterator.hasNext()) {
                        CtrlBean CtrlBean = ctrlMapSnapshot.get(iterator.next());
                        if (CtrlBean == null) {
                            continue;
                        }
                        Long intervalTime = CtrlBean.getIntervalTime();
                        if (intervalTime != 0) {
                            if (scheduleMap.containsKey(intervalTime)) {
                                scheduleMap.get(intervalTime).add("" + CtrlBean.getFunID());
                            } else {
                                ArrayList<String> keyalList = new ArrayList<>();
                                keyalList.add("" + CtrlBean.getFunID());
                                scheduleMap.put(intervalTime, keyalList);
                            }
                        } else {
                            continue;
                        }

                    }
                    if (scheduleMap.isEmpty()) {
                        return;
                    }
                    Set<Long> scheduleSets = scheduleMap.keySet();
                    Iterator<Long> scheduleIter = scheduleSets.iterator();
                    int requestID = 0;
                    while (scheduleIter.hasNext()) {
                        Long k = scheduleIter.next();

                        if (scheduleMap.get(k).size() > 0) {
                            StringBuffer funDatai = new StringBuffer();
                            Iterator<String> iterator1 = scheduleMap.get(k).iterator();
                            while (iterator1.hasNext()) {
                                String keyal = iterator1.next();
                                funDatai.append(keyal + ",");
                            }
                            funDatai.deleteCharAt(funDatai.length() - 1);
                            CtrlDataTask task = new CtrlDataTask(context,k, funDatai.toString(), requestID);
                            task.setCallback(new CtrlDataTask.CtrlUploadCallback() {
                                @Override
                                public void onUpload(String key) {
                                    postByKey(key);
                                }
                            });
                            requestID++;
                            taskManager.submit(task);


                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up the stored posts for the key on the calling thread. On the handler thread it then
     * saves each bean not marked old and starts the loop with fromDB false, so an offline run
     * moves queued beans to storage.
     */
    protected void postByKey(final String key) {
        final LinkedList<PostBean> list = storage.findPostsByKey(key);
        if (list != null && list.size() > 0) {
            handler.post(new PriorityTask() {
                @Override
                protected void doWork() {
                    for (PostBean bean : list) {

                        saveIfNotOld(bean);
                    }
                    startLoop(false);

                }
            });
        }
    }

    /**
     * Replaces ctrlMap with the map storage loads. Without storage it is left cleared.
     */
    protected void refreshCtrl(boolean async) {
        Runnable refreshCtrlRunnable = new Runnable() {
            @Override
            public void run() {
                if (ctrlMap != null) {
                    ctrlMap.clear();
                }

                if (storage != null) {
                    ctrlMap = storage.loadCtrlMap();
                }
            }
        };
        if (async) {
            runAsync(refreshCtrlRunnable);
        } else {
            dataLock.lock();
            try {
                refreshCtrlRunnable.run();
            } finally {
                dataLock.unlock();
            }
        }
    }

    /**
     * Offline, fromDB false moves every queued regular bean into storage, while fromDB true leaves
     * the queue alone. Online, the loop runs synchronously on the calling thread when idle. The
     * "start loop task" log therefore appears only after the loop returns.
     */
    protected void startLoop(boolean fromDB) {
        try {
            if (context != null) {
                if (DeviceInfoUtil.getNetworkType2(context) == -1) {
                    // without network the queued beans are stored for later
                    if (!fromDB) {
                        PostBean bean = pollPostBean();
                        while (bean != null) {

                            storage.savePost(bean);
                            bean = pollPostBean();
                        }
                    }
                } else {
                    if (loopIdle) {
                        loopIdle = false;

                        runPostLoop();
                        StatisticsUtil.logTagged(TAG, "start loop task");
                    } else {
                        StatisticsUtil.logTagged(TAG, "task already running");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onStart runs on the caller's thread. Marking the bean old, updating it and onDone run later
     * on dbExecutor under syncLock.
     */
    protected void postWithCallback(final PostBean bean, boolean immediate, final PostCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        PriorityTask handleTask = new PriorityTask() {
            @Override
            protected void doWork() {
                markOld(bean);
                storage.updatePost(bean);
                if (callback != null) {
                    callback.onDone();
                }
            }
        };
        executeTask(handleTask);
    }

    /**
     * filterIds collects the fun ids taken during this run and is passed to every refill. A bean
     * is retried until its count reaches 3, and then it is saved as old and the loop stops. An
     * exception sets loopIdle, so the outer loop just re-enters the inner one, which returns at
     * once.
     */
    protected void runPostLoop() {
        HashSet<String> filterIds = new HashSet<>();
        while (true) {
            try {
                while (true) {
                    if (loopIdle) {
                        StatisticsUtil.logTagged(TAG, "quit post!");
                        return;
                    }
                    java.lang.Thread.yield();
                    PostBean bean = pollPostBean();

                    if (bean == null) {

                        if (pushFromDb(filterIds)) {
                            StatisticsUtil.logTagged(TAG, "now push data from DB!");
                        } else {
                            StatisticsUtil.logTagged(TAG, "no data quit!");
                            loopIdle = true;
                        }
                        continue;
                    }


                    // Recorded before the send, so the id is passed on even if posting fails.
                    filterIds.add(String.valueOf(bean.getmFunId()));
                    if (bean.getmReTryCount() < 3) {
                        postBean(bean);
                    }
                    if (bean.getmState() == BaseBean.STATE_POSTED) {
                        storage.deletePost(bean);

                    } else {
                        bean.setmReTryCount(bean.getmReTryCount() + 1);
                        if (bean.getmReTryCount() < 3) {
                            postQueue.offer(bean);
                        } else {
                            bean.mIsOld = true;
                            storage.savePost(bean);
                            loopIdle = true;
                            StatisticsUtil.logTagged(TAG, "quit loop");
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                loopIdle = true;
                StatisticsUtil.logException(e);
            }
        }
    }

    protected void saveIfNotOld(PostBean bean) {
        if (!bean.mIsOld) {
            storage.savePost(bean);
        }
    }

    // takes the next regular post bean, dropping the others met on the way
    private PostBean pollPostBean() {
        PostBean bean = null;
        do {
            BaseBean temp = postQueue.poll();
            if (temp != null && temp.getmFunId() < 1000) {
                bean = (PostBean) temp;
            } else if (temp == null) {
                return bean;
            }
        } while (bean == null);
        return bean;
    }


    /**
     * fromDB is true, so an offline start leaves the queue untouched.
     */
    protected void scheduleLoop() {
        handler.post(new PriorityTask() {
            @Override
            protected void doWork() {
                if (loopIdle) {
                    startLoop(true);
                }
            }
        });
    }

    /**
     * Returns null unless 10,000 ms have passed since the last full query. For example, calls at 0
     * s, 4 s and 11 s query, skip and query.
     */
    protected LinkedList<PostBean> loadDbPosts() {
        long now = System.currentTimeMillis();
        if (now - lastDbQueryTime > 10 * 1000) {
            lastDbQueryTime = now;
            return storage.queryAllPosts();
        }
        return null;
    }

    /**
     * findPostsExcluding must return a non-null list. Only when it is empty does the throttled
     * full query add posts.
     */
    protected boolean pushFromDb(HashSet<String> filterIds) {
        synchronized (syncLock) {
            LinkedList<PostBean> list = storage.findPostsExcluding(filterIds);
            if (list.isEmpty()) {
                LinkedList<PostBean> all = loadDbPosts();
                if (all != null) {
                    list.addAll(all);
                }
            }
            if (list != null && !list.isEmpty()) {
                boolean queued = false;
                for (PostBean bean : list) {
                    // Only beans whose required network type does not exceed the current type are
                    // queued. The method returns true only when at least one bean was queued.
                    if (bean.mNetwork <= DeviceInfoUtil.getNetworkType2(context)) {
                        postQueue.offer(bean);
                        queued = true;
                    }
                }
                return queued;
            }
        }
        return false;
    }

    /**
     * Shares lastDbQueryTime with loadDbPosts, so a call within 10 seconds of either does nothing.
     * Stale posts that fit the current network are saved unless old, then the loop is started with
     * fromDB true, all on the handler thread.
     */
    public void pushDbPosts() {
        synchronized (syncLock) {
            final long now = System.currentTimeMillis();
            if (now - lastDbQueryTime > 10 * 1000) {
                lastDbQueryTime = now;
                final LinkedList<PostBean> list = storage.queryStalePosts();
                if (list != null && !list.isEmpty()) {
                    PriorityTask handleTask = new PriorityTask() {
                        @Override
                        protected void doWork() {
                            for (PostBean bean : list) {
                                if (bean.mNetwork <= DeviceInfoUtil.getNetworkType2(context))
                                    saveIfNotOld(bean);
                            }
                            startLoop(true);
                        }
                    };
                    handler.post(handleTask);
                }
            }
        }
    }

    /**
     * Runs on the handler thread after tasks already posted, including any post loop running
     * there.
     */
    public void postTask(PriorityTask task) {
        handler.post(task);
    }

    /**
     * Calls doWork directly, so PriorityTask's priority change does not apply on dbExecutor. The
     * task waits while another holder keeps syncLock.
     */
    public void executeTask(final PriorityTask task) {
        Runnable handleTask = new Runnable() {
            @Override
            public void run() {
                synchronized (syncLock) {
                    StatisticsUtil.logTagged(TAG, "handleData");
                    task.doWork();
                }
            }
        };
        dbExecutor.execute(handleTask);
    }

    /**
     * Inner class, so each task is tied to the manager instance. The priority is set on whichever
     * thread runs it and stays set for later tasks on that thread.
     */
    public abstract class PriorityTask implements Runnable {
        @Override
        public void run() {
            // runs just below background priority
            android.os.Process.setThreadPriority(11);
            doWork();
        }

        protected abstract void doWork();
    }
}
