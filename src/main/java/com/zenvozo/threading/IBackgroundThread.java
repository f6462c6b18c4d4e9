/*
 * Takes a runnable to run on a worker thread rather than the caller's.
 */
package com.zenvozo.threading;

public interface IBackgroundThread {

    void post(Runnable runnable);
}
