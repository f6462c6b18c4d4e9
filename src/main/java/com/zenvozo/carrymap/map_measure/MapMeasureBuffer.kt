/*
 * Immutable buffer circle: an optional centre, a radius with its unit, and a flag saying whether
 * to draw it.
 */
package com.zenvozo.carrymap.map_measure

import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.UnitConverter

data class MapMeasureBuffer(val center: GeoPoint?, val radius: Radius, val needsToBeDrawed: Boolean) {
    data class Radius(val value: Double, val units: UnitConverter.LinearUnits)

    /**
     * Being outside the constructor, this is the same for every instance and is ignored by equals,
     * hashCode and copy.
     */
    val graphicID = 100
}
