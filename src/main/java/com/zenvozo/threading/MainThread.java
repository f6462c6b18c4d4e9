/*
 * Posts runnables through a Handler on the main looper. Each one runs later on the UI thread,
 * after the messages already queued, even when posted from that thread.
 */
package com.zenvozo.threading;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class MainThread implements IMainThread {

    private static final MainThread INSTANCE = new MainThread();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThread getInstance() {
        return INSTANCE;
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
