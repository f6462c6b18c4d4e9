package com.zenvozo.carrymap.actions

import android.graphics.drawable.Drawable

/**
 * A command offered in an item's menu: its text and icon, and the handler call it makes.
 */
abstract class Action(val description: String, val drawable: Drawable?) {

    /**
     * Calls the handler's method for this action when the handler takes it.
     */
    abstract fun perform(handler: Any)
}
