package com.zenvozo.carrymap.controls.core.explorer2.item

import com.zenvozo.carrymap.controls.core.explorer2.source.Source
import com.zenvozo.carrymap.controls.core.state.State

/**
 * Base explorer item over a source. Two items are equal when they are of one class and have
 * equal sources.
 */
abstract class ItemImpl(source: Source) : Item {

    private val itemSource: Source = source

    override val source: Source
        get() = itemSource

    override val name: CharSequence
        get() = itemSource.name

    override val description: CharSequence?
        get() = null

    override val state: State?
        get() = null

    override val isDirectory: Boolean
        get() = false

    /** Sort weight among items of one list; higher values come later. */
    open val priority: Int
        get() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match rather than instanceof keeps equals symmetric: a subclass item
        // never equals a parent-class item over the same source.
        if (other == null || other.javaClass != javaClass) return false
        return itemSource == (other as ItemImpl).itemSource
    }

    /**
     * Hashes the source alone, matching equals; items of two classes over one source share a hash
     * but stay unequal.
     */
    override fun hashCode(): Int = itemSource.hashCode()

    override fun toString(): String = itemSource.pointer
}
