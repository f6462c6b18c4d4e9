/*
 * Takes a runnable to be run on the UI thread, as MainThread does.
 */
package com.zenvozo.threading;

public interface IMainThread {

    void post(Runnable runnable);
}
