/*
 * Performing the action calls onRename with itself when the handler implements Handler; any other
 * handler is ignored.
 */
package com.zenvozo.carrymap.actions

import android.graphics.drawable.Drawable

class RenameAction(description: String, drawable: Drawable?) : Action(description, drawable) {

    interface Handler {
        fun onRename(action: RenameAction)
    }

    override fun perform(handler: Any) {
        (handler as? Handler)?.onRename(this)
    }
}
