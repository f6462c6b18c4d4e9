package com.zenvozo.carrymap.controls.core.explorer2.item

import com.zenvozo.carrymap.controls.core.legend2.LegendLayer

/** Item that opens as map layers. */
interface LayerItem : Item {
    /**
     * Any exception may escape; callers must catch it.
     */
    @Throws(Exception::class)
    fun createLayers(): List<LegendLayer>
}
