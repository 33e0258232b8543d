package com.zenlalio.game;

import java.util.HashSet;
import java.util.Set;

/**
 * 记录正在补传崩溃日志的线程
 */
public class UploadTracker {
    private final Set<Thread> uploading = new HashSet<>();

    public synchronized void add(Thread thread) {
        uploading.add(thread);
    }

    public synchronized void remove(Thread thread) {
        uploading.remove(thread);
    }
}
