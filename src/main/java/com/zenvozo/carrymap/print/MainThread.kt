package com.zenvozo.carrymap.print

import com.zenvozo.threading.IMainThread

/**
 * The main thread of the print module: the app's main thread runner.
 */
object MainThread {
    /**
     * Lets Java callers write MainThread.getInstance() instead of going through INSTANCE.
     */
    @JvmStatic
    fun getInstance(): IMainThread = com.zenvozo.threading.MainThread.getInstance()
}
