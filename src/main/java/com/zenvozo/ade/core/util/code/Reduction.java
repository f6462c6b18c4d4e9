package com.zenvozo.ade.core.util.code;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Short forms of checks and joins that recur across the code.
 */
public class Reduction {

    private Reduction() {
    }

    /**
     * The value itself; a null value throws NullPointerException, so callers can fall back in
     * their catch.
     */
    public static <T> T assertNull(T value) {
        // Throws on null so callers can fall back in their catch instead of testing.
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /**
     * Throws when the current thread was interrupted (its task cancelled), so long work stops
     * between steps.
     */
    public static void assertThreadInterrupted() throws InterruptedException {
        // isInterrupted leaves the flag set, so later blocking calls still see the interruption.
        // Task.cancel(true) interrupts the worker thread.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }

    /**
     * The value, or the default when it is null or empty.
     */
    public static String getCorrectString(String value, String defaultValue) {
        // An empty string falls back too, not only null.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * The parts joined with the separator, e.g. join(".", "roads", "zip") is "roads.zip".
     */
    public static String join(String separator, String... parts) {
        // With no parts the result is empty.
        return TextUtils.join(separator, parts);
    }

    /**
     * Runs at once on the main thread, else posts through the handler.
     */
    public static void runOnUIThread(Handler handler, Runnable runnable) {
        // On the main thread the runnable runs before this returns, keeping the caller's order.
        // Otherwise it runs later, on the handler's thread, which is the main thread only for a
        // main-looper handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
