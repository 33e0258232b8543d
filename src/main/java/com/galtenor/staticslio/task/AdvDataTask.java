package com.galtenor.staticslio.task;

import android.content.Context;

/**
 * 按上传周期触发一组行为统计id的上传
 */
public class AdvDataTask implements Runnable {
    private final long cycle;
    private final String ids;
    private final String key;
    private AdvUploadCallback callback;

    public AdvDataTask(Context context, long cycle, String ids, int requestId) {
        this.cycle = cycle;
        this.ids = ids;
        this.key = "adv_" + requestId;
    }

    public void setCallback(AdvUploadCallback callback) {
        this.callback = callback;
    }

    long getCycle() {
        return cycle;
    }

    String getKey() {
        return key;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onUpload(key, ids);
        }
    }

    public interface AdvUploadCallback {
        void onUpload(String key, String ids);
    }
}
