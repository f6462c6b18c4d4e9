package com.zenvozo.carrymap.controls.core.explorer2.item

/** Item that is usable only between a start date and an expiry date (milliseconds). */
interface DateItem : Item {
    /**
     * Either date may be null, so callers must handle a missing bound.
     */
    val startDate: Long?
    val expireDate: Long?
}
