/*
 * Performing the action calls onDelete with itself when the handler implements Handler; any other
 * handler is ignored.
 */
package com.zenvozo.carrymap.actions

import android.graphics.drawable.Drawable

class DeleteAction(description: String, drawable: Drawable?) : Action(description, drawable) {

    interface Handler {
        fun onDelete(action: DeleteAction)
    }

    override fun perform(handler: Any) {
        (handler as? Handler)?.onDelete(this)
    }
}
