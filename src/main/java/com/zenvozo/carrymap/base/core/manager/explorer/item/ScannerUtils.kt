package com.zenvozo.carrymap.base.core.manager.explorer.item

/**
 * Checks on what a scanner found.
 */
class ScannerUtils {

    /**
     * A null collection, or one where every block is empty, gives false.
     */
    companion object {

        /** True when any block holds an item. */
        fun hasItems(blocks: Collection<Block>?): Boolean = blocks?.any { !it.isEmpty() } ?: false
    }
}
