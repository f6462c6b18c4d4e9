/*
 * Deep-link payloads are Serializable values that can rebuild their URL. The GEO case joins the
 * brand's deep-link base, the geo subpath and the point's decimal-degree coordinates in the
 * current system coordinate setting. It returns null when either the base or the coordinates are
 * unavailable.
 */
package com.zenvozo.carrymap.base.core

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.CoordinateTypeManager
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.data.SystemCoordinatesRepository
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.getCoordinates
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import java.io.Serializable
import java.net.URL

sealed class DeeplinkData : Serializable {

    abstract fun toUrl(): URL?

    class GEO(
        val point: GeoPoint,
        var scale: Double?,
    ) : DeeplinkData() {

        override fun toUrl(): URL? {
            // With no deep-link base in the brand data there is nothing to build on, so no URL is
            // produced.
            val deepLinkBase = (ADE.getContext() as Application)
                .brendData
                ?.deepLinkBase ?: return null

            val subpath = DeeplinkSubpath.GEO.subpath
            val systemCoordinate = SystemCoordinatesRepository(ADE.getContext()).systemCoordinate
            val coordinates = point.getCoordinates(
                CoordinateTypeManager.CoordinateType.DD,
                systemCoordinate,
            ) ?: return null

            // For example, with x 12.5 and y 48.1 the result ends in "geo?x=12.5&y=48.1".
            val urlString = "$deepLinkBase$subpath?x=${coordinates.x}&y=${coordinates.y}"
            return URL(urlString)
        }

    }

}
