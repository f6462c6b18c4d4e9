/*
 * Bundles the bearing between two locations with north-arrow data, an optional map symbol and a
 * draw listener. The listener is held weakly, so this object does not keep it alive. Info computes
 * the bearing once, at construction. It maps the raw -180..180 result into (0, 360], so due north
 * becomes 360, and it stores 0.0 when either endpoint is missing.
 */
package com.zenvozo.carrymap.map_measure

import android.location.Location
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.map.manager.draw.DrawListener
import java.lang.ref.WeakReference

class MapMeasureAzimuth {
    val info: Info
    val symbol: Symbol?
    val delegate: WeakReference<DrawListener>?

    constructor(start: Location?, end: Location?, northData: MapMeasureContract.IView.NorthData?, symbol: Symbol?, delegate: DrawListener?) {
        this.info = Info(start, end, northData)
        this.symbol = symbol
        this.delegate = if (delegate != null) WeakReference<DrawListener>(delegate) else null
    }

    constructor(info: Info, symbol: Symbol?, delegate: DrawListener?) {
        this.info = info
        this.symbol = symbol
        this.delegate = if (delegate != null) WeakReference<DrawListener>(delegate) else null
    }

    class Info {
        val start: Location?
        val end: Location?
        val northData: MapMeasureContract.IView.NorthData?
        val angleDegrees: Double
        constructor(start: Location?, end: Location?, northData: MapMeasureContract.IView.NorthData?) {
            this.angleDegrees =
                if (start != null && end != null)
                    (getBearingDegree(start, end).let { if (it > 0) it else it + 360 })
                else
                    0.0
            this.start = start
            this.end   = end
            this.northData = northData
        }
    }

    companion object {
        /**
         * Uses the spherical initial-bearing formula, clockwise from north, in (-180, 180].
         * Example: from (0, 0) to (0, 1), y is sin of 1 degree and x is 0, so atan2 gives 90,
         * which is east.
         */
        fun getBearingDegree(start: Location, end: Location): Double {
            val lat1Rad = Math.toRadians(start.getLatitude())
            val lon1Rad = Math.toRadians(start.getLongitude())
            val lat2Rad = Math.toRadians(end.getLatitude())
            val lon2Rad = Math.toRadians(end.getLongitude())
            val deltaLon = lon2Rad - lon1Rad

            val y = Math.sin(deltaLon) * Math.cos(lat2Rad)
            val x = (Math.cos(lat1Rad) * Math.sin(lat2Rad)) - (Math.sin(lat1Rad) *
                    Math.cos(lat2Rad) * Math.cos(deltaLon))

            return Math.toDegrees(Math.atan2(y, x))
        }
    }
}
