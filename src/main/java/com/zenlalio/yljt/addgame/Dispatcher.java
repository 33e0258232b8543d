package com.zenlalio.yljt.addgame;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Runs calls on the app's IO pool: submit waits for the result, execute only hands the task over.
 */
public class Dispatcher {

    private static Dispatcher instance;

    public static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    private ExecutorService executor() {
        return ThreadPools.getIoExecutor();
    }

    @SuppressWarnings("unchecked")
    public <T> T submit(Callable callable) throws ExecutionException, InterruptedException {
        return (T) executor().submit(callable).get();
    }

    public void execute(Runnable runnable) {
        executor().execute(runnable);
    }
}
