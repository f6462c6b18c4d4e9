/*
 * Hands each posted runnable to one shared cached pool, which reuses idle threads or starts new
 * ones. Work may therefore run concurrently and in any order.
 */
package com.zenvozo.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on worker threads, several at a time.
 */
public class BackgroundThread implements IBackgroundThread {

    private static final BackgroundThread INSTANCE = new BackgroundThread();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static BackgroundThread getInstance() {
        return INSTANCE;
    }

    @Override
    public void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
