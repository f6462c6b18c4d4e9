package com.zenvozo.carrymap.sdk;

import java.io.Serializable;

/**
 * Keeps a value until it is disposed. The keeper itself is the lock and the identity of the
 * objects that share it; a disposed keeper answers null from get().
 */
public class NativeKeeper<T> implements Serializable {
    private static final long serialVersionUID = 4312580174862214377L;

    /**
     * Only touched under the keeper's lock, like the disposed flag.
     */
    private T value;
    private boolean disposed;

    public NativeKeeper(T value) {
        this.value = value;
    }

    public synchronized T get() {
        return value;
    }

    public synchronized boolean isDispose() {
        return disposed;
    }

    public synchronized void dispose() {
        // A second dispose does nothing, so the held value is disposed at most once.
        if (disposed) {
            return;
        }
        disposed = true;
        if (value instanceof IDisposable) {
            ((IDisposable) value).dispose();
        }
        // Dropped so get() answers null from now on and the value can be collected.
        value = null;
    }
}
