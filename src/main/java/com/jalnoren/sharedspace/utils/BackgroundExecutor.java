/*
 * Runs submitted tasks one at a time, in submission order, on a single daemon thread named
 * "shared-space", so pending work doesn't keep the process alive.
 */
package com.jalnoren.sharedspace.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享空间的后台线程（单线程，按提交顺序执行）
 */
public class BackgroundExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "shared-space");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
