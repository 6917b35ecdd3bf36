/*
 * Eager singleton over a cached thread pool; run returns at once, and the task runs on an idle or
 * newly created thread.
 */
package com.jalnoren.managers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 工作线程池
 */
public class ThreadManager {
    private static ThreadManager instance = new ThreadManager();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return instance;
    }

    public void run(Runnable runnable) {
        pool.execute(runnable);
    }
}
