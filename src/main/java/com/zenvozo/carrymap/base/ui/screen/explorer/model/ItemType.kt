package com.zenvozo.carrymap.base.ui.screen.explorer.model

import com.zenvozo.carrymap.base.core.model.Type
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem

/**
 * A map or project offered for opening, shown by its name.
 */
class ItemType(val item: LayerItem) : Type {

    /**
     * Read from the item on every access, not stored.
     */
    override val name: String
        get() = item.name.toString()
}
