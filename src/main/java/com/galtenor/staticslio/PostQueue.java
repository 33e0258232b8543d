package com.galtenor.staticslio;

import com.galtenor.staticslio.beans.BaseBean;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Beans waiting to be posted, shared by both post loops.
 */
public class PostQueue {
    private final ConcurrentLinkedQueue<BaseBean> queue = new ConcurrentLinkedQueue<>();

    public void offer(BaseBean bean) {
        if (bean != null) {
            queue.offer(bean);
        }
    }

    public BaseBean poll() {
        return queue.poll();
    }
}
