package com.galtenor.staticslio.task;

import android.content.Context;

/**
 * 按上传周期触发一组功能id的上传
 */
public class CtrlDataTask implements Runnable {
    private final long cycle;
    private final String ids;
    private CtrlUploadCallback callback;

    public CtrlDataTask(Context context, long cycle, String ids, int requestId) {
        this.cycle = cycle;
        this.ids = ids;
    }

    public void setCallback(CtrlUploadCallback callback) {
        this.callback = callback;
    }

    long getCycle() {
        return cycle;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onUpload(ids);
        }
    }

    public interface CtrlUploadCallback {
        void onUpload(String key);
    }
}
