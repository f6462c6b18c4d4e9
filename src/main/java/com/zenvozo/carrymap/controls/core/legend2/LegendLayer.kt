package com.zenvozo.carrymap.controls.core.legend2

import com.zenvozo.carrymap.controls.core.explorer2.source.Source
import com.zenvozo.carrymap.sdk.map.layer.MapLayer

/** Entry of the map legend: a map layer and the source it was opened from. */
interface LegendLayer {
    val source: Source
    /**
     * May be null; check before use.
     */
    val mapLayer: MapLayer?
}
