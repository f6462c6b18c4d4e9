package com.zenvozo.carrymap.controls.core.explorer2.item

import com.zenvozo.carrymap.controls.core.explorer2.source.Source
import com.zenvozo.carrymap.controls.core.state.State
import java.io.Serializable

/**
 * Entry of the explorer: a file, a service or a directory.
 */
interface Item : Serializable {
    val source: Source
    val name: CharSequence
    val description: CharSequence?
    val state: State?
    val isDirectory: Boolean

    /**
     * Can block and may throw InterruptedException, so it is run off the main thread.
     */
    @Throws(InterruptedException::class)
    fun loadPreview(width: Int, height: Int): Preview

    /** Sorts items by name, ignoring case. */
    class NameComparator : Comparator<Item> {
        /**
         * Compares characters after case folding, not with a locale collator, so accented names
         * sort by character value.
         */
        override fun compare(lhs: Item, rhs: Item): Int =
            lhs.name.toString().compareTo(rhs.name.toString(), ignoreCase = true)
    }
}
