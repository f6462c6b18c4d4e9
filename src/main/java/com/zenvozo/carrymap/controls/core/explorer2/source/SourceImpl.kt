package com.zenvozo.carrymap.controls.core.explorer2.source

import com.zenvozo.carrymap.controls.core.state.State

/**
 * Plain source: the pointer also serves as the uid, and the name is the last path segment without
 * its extension.
 */
open class SourceImpl(id: String, type: String) : Source {

    override val pointer: String = id

    override val type: String = type

    override val name: String
        get() = pointer.substringAfterLast('/').let {
            // For "/maps/City.TPK" with type "tpk" the name is "City", since the match ignores
            // case; a name without that extension stays whole.
            if (type.isNotEmpty() && it.endsWith(".$type", ignoreCase = true)) it.dropLast(type.length + 1) else it
        }

    override val uid: String
        get() = pointer

    override val thumbnail: Int
        get() = 0

    override val state: State?
        get() = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Source) return false
        // Pointers compare with case, types without; other Source classes must compare the same
        // way, or equals stops being symmetric.
        return pointer == other.pointer && type.equals(other.type, ignoreCase = true)
    }

    /**
     * The type is lower-cased to agree with the case-blind equals.
     */
    override fun hashCode(): Int = 31 * pointer.hashCode() + type.lowercase().hashCode()

    override fun toString(): String = pointer
}
