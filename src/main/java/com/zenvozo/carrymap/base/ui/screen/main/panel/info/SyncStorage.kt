package com.zenvozo.carrymap.base.ui.screen.main.panel.info

/**
 * A value kept in memory and in a store: [setup] reads it from the store once, and every
 * assignment writes it back.
 */
abstract class SyncStorage<T : Any> {

    private var stored: T? = null

    var value: T?
        @Synchronized get() = stored
        /**
         * Assigning null clears only the memory; the stored value stays as it was.
         */
        @Synchronized set(new) {
            stored = new
            new?.let { write(it) }
        }

    /** Reads the stored value; null when none is stored. */
    protected abstract fun read(): T?

    protected abstract fun write(value: T)

    /** Loads the stored value without writing it back. */
    @Synchronized
    protected fun setup() {
        // Nothing is written back here, so loading never rewrites the store.
        stored = read()
    }
}
