package com.zenvozo.carrymap.controls.core.explorer2.item

/** Item that a password can lock and unlock. */
interface LockedItem : Item {
    /**
     * Success comes back as the Boolean result.
     */
    fun lock(): Boolean
    fun unlock(password: String): Boolean
}
