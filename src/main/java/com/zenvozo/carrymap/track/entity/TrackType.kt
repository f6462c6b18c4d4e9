/*
 * Converts between TrackType and the SDK's Geometry.Type in both directions, with POLYLINE
 * matching LINE; both extensions sit in the companion, so callers import them from there.
 */
package com.zenvozo.carrymap.track.entity

import com.zenvozo.carrymap.sdk.geometry.Geometry

enum class TrackType {
    LINE, POLYGON;

    companion object {
        /**
         * Returns null for any geometry type other than POLYGON or POLYLINE.
         */
        fun Geometry.Type.toTrackType(): TrackType? {
            return when (this) {
                Geometry.Type.POLYGON -> POLYGON
                Geometry.Type.POLYLINE -> LINE
                else -> null
            }
        }

        fun TrackType.toGeometryType(): Geometry.Type {
            // The when has no else branch, so adding a TrackType constant will not compile until
            // it is mapped here.
            return when (this) {
                POLYGON -> Geometry.Type.POLYGON
                LINE -> Geometry.Type.POLYLINE
            }
        }
    }
}
