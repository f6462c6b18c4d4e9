package com.zenvozo.carrymap.sdk;

/**
 * An object that holds native or other resources until it is disposed.
 */
public interface IDisposable {
    /**
     * Releases what the object holds.
     */
    void dispose();

    /**
     * Reports whether dispose has been called.
     */
    boolean isDispose();
}
