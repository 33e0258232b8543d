package com.galtenor.staticslio;

import com.galtenor.staticslio.util.StatisticsUtil;

/**
 * Runs the task it holds on an executor; an exception ends only that task.
 */
public class RunnableWrapper implements Runnable {
    private Runnable runnable;

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (runnable == null) {
            return;
        }
        try {
            runnable.run();
        } catch (Exception e) {
            StatisticsUtil.logException(e);
        }
    }
}
