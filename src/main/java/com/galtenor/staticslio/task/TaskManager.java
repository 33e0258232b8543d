package com.galtenor.staticslio.task;

import android.content.Context;

import com.zenlalio.yljt.download.NetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 控制信息请求的执行及按周期(秒)触发的上传任务
 */
public class TaskManager {
    private static TaskManager instance;

    private final ExecutorService requestExecutor = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private final List<ScheduledFuture<?>> advTasks = new ArrayList<>();
    private final List<ScheduledFuture<?>> ctrlTasks = new ArrayList<>();
    /** 正在上传的任务key, 上传结束前不再触发 */
    private final Set<String> runningKeys = Collections.synchronizedSet(new HashSet<String>());

    private TaskManager(Context context) {
    }

    public static synchronized TaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new TaskManager(context);
        }
        return instance;
    }

    /**
     * 在后台执行一次控制信息请求(AdvCtrlRequest 或 CtrlRepository)
     */
    public void addRequest(Runnable request) {
        requestExecutor.execute(request);
    }

    public void submit(final AdvDataTask task) {
        Runnable trigger = new Runnable() {
            @Override
            public void run() {
                if (runningKeys.add(task.getKey())) {
                    task.run();
                }
            }
        };
        synchronized (advTasks) {
            advTasks.add(scheduler.scheduleAtFixedRate(trigger, task.getCycle(), task.getCycle(), TimeUnit.SECONDS));
        }
    }

    public void submit(CtrlDataTask task) {
        synchronized (ctrlTasks) {
            ctrlTasks.add(scheduler.scheduleAtFixedRate(task, task.getCycle(), task.getCycle(), TimeUnit.SECONDS));
        }
    }

    public void clearAdvTasks() {
        synchronized (advTasks) {
            for (ScheduledFuture<?> future : advTasks) {
                future.cancel(false);
            }
            advTasks.clear();
        }
    }

    public void clearCtrlTasks() {
        synchronized (ctrlTasks) {
            for (ScheduledFuture<?> future : ctrlTasks) {
                future.cancel(false);
            }
            ctrlTasks.clear();
        }
    }

    /**
     * 该key的上传已结束, 下个周期可再次触发
     */
    public void removeKey(String key) {
        runningKeys.remove(key);
    }

    /**
     * 取url的内容, 非200或出错时返回null
     */
    static String fetch(String url) {
        return NetUtils.httpGet(url, 30 * 1000, 30 * 1000);
    }
}
