package com.zenvozo.carrymap.controls.core.explorer2.source

/**
 * Source whose data can be removed from the device.
 */
interface DeletedSource : Source {
    /** True when nothing is left on the device afterwards. */
    fun delete(): Boolean

    /** True while the source's data is still on the device. */
    fun exists(): Boolean
}
