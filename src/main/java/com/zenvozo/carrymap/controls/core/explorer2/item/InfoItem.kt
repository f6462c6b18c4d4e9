package com.zenvozo.carrymap.controls.core.explorer2.item

/** Item that can describe its publisher. */
interface InfoItem : Item {
    /**
     * Any exception may escape, and the result may be null.
     */
    @Throws(Exception::class)
    fun loadInfo(): Info?
}
