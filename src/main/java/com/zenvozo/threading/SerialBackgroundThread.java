package com.zenvozo.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on one worker thread, one piece after another in the order posted.
 */
public class SerialBackgroundThread implements IBackgroundThread {

    private static final SerialBackgroundThread SHARED = new SerialBackgroundThread();

    /**
     * One thread keeps posted work in order; a slow task delays everything after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static SerialBackgroundThread getInstance() {
        return SHARED;
    }

    /**
     * The same instance as getInstance.
     */
    public static SerialBackgroundThread shared() {
        return SHARED;
    }

    @Override
    public void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
