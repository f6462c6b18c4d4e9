/*
 * One serializable journal row.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal.model

import com.zenvozo.carrymap.sdk.geometry.Geometry
import java.io.Serializable

data class TrackJournalData(
    val guid: String,
    val name: String,
    private val geometryType: Geometry.Type
) : Serializable {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore selection.
     */
    var isSelected: Boolean = false

    /**
     * Every type except polygon, including points and empty geometry, maps to line.
     */
    val trackType: TrackGeometryType get() = when (geometryType) {
        Geometry.Type.POLYLINE, Geometry.Type.POINT, Geometry.Type.MULTIPOINT, Geometry.Type.EMPTY -> TrackGeometryType.LINE
        Geometry.Type.POLYGON -> TrackGeometryType.POLYGON
    }

    enum class TrackGeometryType { LINE, POLYGON }
}
