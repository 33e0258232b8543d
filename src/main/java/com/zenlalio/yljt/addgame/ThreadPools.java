/*
 * Holds lazily created, process-wide executors, each built on the first call to its synchronized
 * getter and kept in a static field. Except for the default pool, shutdownAll or shutdownAllNow
 * clears these fields, so the next getter call builds a fresh pool. The io and computation pools
 * take their size from the processor count, while the serial, statistic, queue and ad pools each
 * run one thread in submission order. The execute helpers fetch the matching pool and submit; the
 * io and computation paths also lower each task's thread to background priority. Every pool uses
 * DiscardPolicy, so a rejected task is dropped without an exception. Most getters record a weak
 * reference in executorRefs, which logStatus walks to log queue and task counts, and
 * runOnMainThread posts to the main looper instead of to a pool.
 */
package com.zenlalio.yljt.addgame;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    private static final String logTag = "ThreadPool";
    public static final String ioWorkerName = "IoWorker";
    public static final String computationWorkerName = "ComputationWorker";
    public static final String serialWorkerName = "SerialWorker";
    public static final String adWorkerName = "AdWorker";
    public static final String queueWorkerName = "QueueWorker";
    /**
     * 线程池执行线程最大空闲时间5秒
     */
    private static final long threadKeepAliveTimeSeconds = 5L;
    /**
     * IoWorker线程池的线程数量为(2*coreThreadNum)~(4*coreThreadNum)
     */
    private static final int factorMaxOfIo = 2;
    /**
     * ComputationWorker线程池的线程数量为coreThreadNum
     */
    private static final int factorMaxOfComputation = 1;
    /**
     * 线程池的任务缓存队列大小
     */
    private static final int taskQueueCapacity = Integer.MAX_VALUE;
    /**
     * Neither shutdown method clears this field, and its getter does not register it in
     * executorRefs, so logStatus never reports it.
     */
    private static ThreadPoolExecutor defaultExecutor;
    private static ScheduledThreadPoolExecutor scheduleExecutor;
    private static ThreadPoolExecutor serialExecutor;
    private static ThreadPoolExecutor statisticExecutor;
    private static ThreadPoolExecutor ioExecutor;
    private static ThreadPoolExecutor computationExecutor;
    private static ThreadPoolExecutor queueExecutor;
    private static ThreadPoolExecutor adExecutor;
    /**
     * Keys are io, computation, schedule, serial, statistic, single (the queue pool) and ad. A
     * rebuilt pool overwrites its key, and entries are never removed.
     */
    private static Map<String, WeakReference<ThreadPoolExecutor>> executorRefs =
            new HashMap<String, WeakReference<ThreadPoolExecutor>>();
    /**
     * Bound to the main looper when the class loads, so posts run on the UI thread whichever
     * thread calls them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 默认线程池执行器,专门用来执行任务
     */
    public synchronized static ThreadPoolExecutor getDefaultExecutor() {
        if (defaultExecutor == null) {
            // With 4 processors: core 4, max 8. ThreadPoolExecutor adds threads beyond core only
            // when the queue refuses a task. This queue holds up to Integer.MAX_VALUE tasks, so in
            // practice the pool stays at core size and extra tasks wait.
            int corePoolSize = Runtime.getRuntime().availableProcessors();
            int maxSize = corePoolSize * 2;
            Log.d(logTag, ".....processors." + corePoolSize + " core." + corePoolSize + " max." + maxSize + " queue." + taskQueueCapacity);
            defaultExecutor = new ThreadPoolExecutor(corePoolSize, maxSize, threadKeepAliveTimeSeconds, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(taskQueueCapacity),
                    Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.DiscardPolicy());
        }
        return defaultExecutor;
    }

    public synchronized static ThreadPoolExecutor getIoExecutor() {
        if (ioExecutor == null) {
            int processors = Runtime.getRuntime().availableProcessors();
            // With 4 processors: core 4*2=8 and max 8*2=16. The same very large queue keeps the
            // pool at its core size.
            int corePoolSize = processors * factorMaxOfIo;
            int maxSize = corePoolSize * factorMaxOfIo;
            Log.d(logTag, ".....processors." + processors + " core." + corePoolSize + " max." + maxSize + " queue." + taskQueueCapacity);
            ioExecutor = new ThreadPoolExecutor(corePoolSize, maxSize, threadKeepAliveTimeSeconds, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(taskQueueCapacity),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread(ioWorkerName) {
                                @Override
                                public void run() {
                                    try {
                                        r.run();
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                        Log.e(logTag, "ThreadPoolRecycler/" + ioWorkerName + " run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    },
                    new ThreadPoolExecutor.DiscardPolicy()
            );
            executorRefs.put("io", new WeakReference<ThreadPoolExecutor>(ioExecutor));
        }
        return ioExecutor;
    }

    public synchronized static ThreadPoolExecutor getComputationExecutor() {
        if (computationExecutor == null) {
            int processors = Runtime.getRuntime().availableProcessors();
            // factorMaxOfComputation is 1, so core and max both equal the processor count, e.g. 4
            // and 4 on a four-core device.
            int corePoolSize = processors * factorMaxOfComputation;
            int maxSize = corePoolSize * factorMaxOfComputation;
            Log.d(logTag, ".....processors." + processors + " core." + corePoolSize + " max." + maxSize + " queue." + taskQueueCapacity);
            computationExecutor = new ThreadPoolExecutor(corePoolSize, maxSize,
                    threadKeepAliveTimeSeconds, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(taskQueueCapacity),
                    new ThreadFactory() {
                        // Same catch, log and rethrow wrapping as the io factory, with threads
                        // named computationWorkerName.
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread(computationWorkerName) {
                                @Override
                                public void run() {
                                    try {
                                        r.run();
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                        Log.e(logTag, "ThreadPoolRecycler/" + computationWorkerName + " run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    },
                    new ThreadPoolExecutor.DiscardPolicy()
            );
            executorRefs.put("computation", new WeakReference<ThreadPoolExecutor>(computationExecutor));
        }
        return computationExecutor;
    }

    public synchronized static ScheduledExecutorService getScheduleExecutor() {
        if (scheduleExecutor == null) {
            // One scheduling thread. It can be stored as a ThreadPoolExecutor reference because
            // ScheduledThreadPoolExecutor extends that class.
            scheduleExecutor = new ScheduledThreadPoolExecutor(1);
            executorRefs.put("schedule", new WeakReference<ThreadPoolExecutor>(scheduleExecutor));
        }
        return scheduleExecutor;
    }

    private synchronized static ThreadPoolExecutor getSerialExecutor() {
        if (serialExecutor == null) {
            // One thread with an unbounded queue runs tasks one at a time in submission order. The
            // zero keep-alive does not end the thread, because core threads do not time out by
            // default.
            serialExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread(serialWorkerName) {
                                @SuppressLint("WrongConstant")
                                @Override
                                public void run() {
                                    // Set once when the thread starts, before the pool's worker
                                    // loop runs, so it holds for every task this thread executes.
                                    Process.setThreadPriority(2);
                                    try {
                                        r.run();
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                        Log.e(logTag, "ThreadPoolRecycler/" + serialWorkerName + " run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    },
                    new ThreadPoolExecutor.DiscardPolicy());
            executorRefs.put("serial", new WeakReference<ThreadPoolExecutor>(serialExecutor));
        }
        return serialExecutor;
    }

    private synchronized static ThreadPoolExecutor getStatisticExecutor() {
        if (statisticExecutor == null) {
            // Same single-thread, ordered setup as the serial pool, but with its own queue, so
            // statistic tasks never wait behind serial ones.
            statisticExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread("StatisticWorker") {
                                @SuppressLint("WrongConstant")
                                @Override
                                public void run() {
                                    // Background priority applies to every task this worker runs.
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    try {
                                        r.run();
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                        Log.e(logTag, "ThreadPool/StatisticWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    },
                    new ThreadPoolExecutor.DiscardPolicy());
            executorRefs.put("statistic", new WeakReference<ThreadPoolExecutor>(statisticExecutor));
        }
        return statisticExecutor;
    }

    public synchronized static ThreadPoolExecutor getQueueExecutor() {
        if (queueExecutor == null) {
            // A separate single-thread pool at background priority; tasks run in submission order.
            queueExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread(queueWorkerName) {
                                @SuppressLint("WrongConstant")
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    try {
                                        r.run();
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                        Log.e(logTag, "ThreadPoolRecycler/SerialWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    },
                    new ThreadPoolExecutor.DiscardPolicy());
            // Registered under single, which is the name logStatus prints for this pool.
            executorRefs.put("single", new WeakReference<ThreadPoolExecutor>(queueExecutor));
        }
        return queueExecutor;
    }

    public synchronized static ThreadPoolExecutor getAdExecutor() {
        if (adExecutor == null) {
            // Same single-thread setup as the queue pool, with its own thread and queue, so ad
            // tasks never wait behind queue tasks.
            adExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new Thread(adWorkerName) {
                                @SuppressLint("WrongConstant")
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    try {
                                        r.run();
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                        Log.e(logTag, "ThreadPoolRecycler/SerialWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    },
                    new ThreadPoolExecutor.DiscardPolicy());
            executorRefs.put("ad", new WeakReference<ThreadPoolExecutor>(adExecutor));
        }
        return adExecutor;
    }

    /**
     * The statistic and serial getters are private, so these two pools are reachable only through
     * executeStatistic and executeSerial.
     */
    public static void executeStatistic(Runnable r) {
        ThreadPoolExecutor ex = getStatisticExecutor();
        ex.execute(r);
    }

    public static void executeSerial(Runnable r) {
        ThreadPoolExecutor ex = getSerialExecutor();
        ex.execute(r);
    }

    /**
     * Queues a small task on the serial thread that then hands r to the io pool. The handoffs
     * follow submission order, but r itself runs in parallel on io threads, so the serial thread
     * is busy only for the handoff.
     */
    public static void executeIoViaSerial(final Runnable r) {
        executeSerial(new Runnable() {
            @Override
            public void run() {
                executeIo(r);
            }
        });
    }

    /**
     * Same handoff as executeIoViaSerial, but r ends up on the computation pool.
     */
    public static void executeComputationViaSerial(final Runnable r) {
        executeSerial(new Runnable() {
            @Override
            public void run() {
                executeComputation(r);
            }
        });
    }

    public static void executeQueue(Runnable r) {
        ThreadPoolExecutor ex = getQueueExecutor();
        ex.execute(r);
    }

    public static void executeAd(Runnable r) {
        ThreadPoolExecutor ex = getAdExecutor();
        ex.execute(r);
    }

    public static void executeIo(final Runnable r) {
        ThreadPoolExecutor ex = getIoExecutor();
        // The wrapper lowers the worker to background priority before each task. Threads are
        // reused, so the lowered priority also stays in place for later tasks on that thread.
        ex.execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                r.run();
            }
        });
    }

    public static void executeComputation(final Runnable r) {
        ThreadPoolExecutor ex = getComputationExecutor();
        // Any exception thrown while submitting is printed and swallowed, so callers never see it.
        try {
            ex.execute(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    r.run();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void runOnMainThread(Runnable r) {
        // Handler.post returns false when the main looper is quitting, and that result is ignored
        // here.
        mainHandler.post(r);
    }

    public static void runOnMainThreadDelayed(Runnable r, long delayMills) {
        // r runs no sooner than delayMills milliseconds from now, measured on the uptime clock,
        // which stops during deep sleep.
        mainHandler.postDelayed(r, delayMills);
    }

    /**
     * shutdownNow interrupts running tasks and removes queued ones; the returned list is ignored,
     * so those tasks are lost. Each field is then nulled so the next getter builds a new pool. The
     * default executor is left running.
     */
    public static void shutdownAllNow() {
        if (ioExecutor != null) {
            ioExecutor.shutdownNow();
            ioExecutor = null;
        }

        if (computationExecutor != null) {
            computationExecutor.shutdownNow();
            computationExecutor = null;
        }

        if (serialExecutor != null) {
            serialExecutor.shutdownNow();
            serialExecutor = null;
        }

        if (scheduleExecutor != null) {
            scheduleExecutor.shutdownNow();
            scheduleExecutor = null;
        }

        if (statisticExecutor != null) {
            statisticExecutor.shutdownNow();
            statisticExecutor = null;
        }

        if (queueExecutor != null) {
            queueExecutor.shutdownNow();
            queueExecutor = null;
        }
        if (adExecutor != null) {
            adExecutor.shutdownNow();
            adExecutor = null;
        }
    }

    /**
     * Each old pool finishes its running and queued tasks but accepts nothing new. Nulling the
     * field sends later execute calls to a fresh pool while the old one drains.
     */
    public static void shutdownAll() {
        if (ioExecutor != null) {
            ioExecutor.shutdown();
            ioExecutor = null;
        }

        if (computationExecutor != null) {
            computationExecutor.shutdown();
            computationExecutor = null;
        }

        if (serialExecutor != null) {
            serialExecutor.shutdown();
            serialExecutor = null;
        }

        if (scheduleExecutor != null) {
            scheduleExecutor.shutdown();
            scheduleExecutor = null;
        }

        if (statisticExecutor != null) {
            statisticExecutor.shutdown();
            statisticExecutor = null;
        }

        if (queueExecutor != null) {
            queueExecutor.shutdown();
            queueExecutor = null;
        }
        if (adExecutor != null) {
            adExecutor.shutdown();
            adExecutor = null;
        }
    }

    /**
     * Entries whose pool has been garbage collected are skipped. A shut-down pool that is still
     * reachable keeps its entry and is still logged until a rebuilt pool overwrites its key. Any
     * exception while walking the map is printed.
     */
    public static void logStatus(String tag) {
        try {
            for (Map.Entry<String, WeakReference<ThreadPoolExecutor>> entry : executorRefs.entrySet()) {
                WeakReference<ThreadPoolExecutor> r = entry.getValue();
                if (r == null) {
                    continue;
                }
                ThreadPoolExecutor tpe = r.get();
                if (tpe == null) {
                    continue;
                }

                logExecutorStatus(tag, entry.getKey(), tpe);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logExecutorStatus(String tag, String name, ThreadPoolExecutor tpe) {
        // These are snapshots taken while threads keep running, so they may not agree exactly. For
        // example, queue 3, active 1, completed 10 and total 14 means 14 tasks were scheduled: 10
        // done, 1 running and 3 waiting.
        int queue = tpe.getQueue().size();
        int active = tpe.getActiveCount();
        long completed = tpe.getCompletedTaskCount();
        long task = tpe.getTaskCount();
        Log.d(tag, String.format("ThreadPool/logStatus:threadpool(%s) queueSize(%s) activeCount(%s) completedTaskCount(%s) totalTaskCount(%s)",
                name, queue, active, completed, task));
    }
}
