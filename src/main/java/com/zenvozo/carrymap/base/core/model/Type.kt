package com.zenvozo.carrymap.base.core.model

/**
 * Something offered for choice in a list, shown by its name.
 */
interface Type {
    val name: String
}

/**
 * A [Type] named by [getName], read each time the name is asked for.
 */
fun Type(getName: () -> String): Type = object : Type {
    // The name is not cached, so a name that depends on locale or state stays current.
    override val name: String
        get() = getName()
}
