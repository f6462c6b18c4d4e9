package com.zenvozo.carrymap.sdk.common;

import com.zenvozo.carrymap.sdk.Native;

/**
 * Lets long engine operations be stopped. Cancel is remembered here too, so isContinue answers
 * false after cancel even when the engine is not there.
 */
public class TrackCancel {
    private final long handle;
    /**
     * Volatile so a cancel on one thread is seen by isContinue on another.
     */
    private volatile boolean cancelled;

    public TrackCancel() {
        handle = Native.TrackCancelCreate();
    }

    public long getHandle() {
        return handle;
    }

    public void cancel() {
        // Set before the engine call, so isContinue answers false even if that call throws.
        cancelled = true;
        Native.TrackCancelCancel(handle);
    }

    public boolean isContinue() {
        // With a 0 handle only the local flag decides.
        return !cancelled && (handle == 0 || Native.TrackCancelContinue(handle));
    }
}
