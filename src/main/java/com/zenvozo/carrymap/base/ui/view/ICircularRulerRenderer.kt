package com.zenvozo.carrymap.base.ui.view

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

import com.zenvozo.carrymap.sdk.SDK
import com.zenvozo.carrymap.sdk.display.DisplayTransformation
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.geometry.UnitConverter
import com.zenvozo.carrymap.sdk.map.MapState

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

// ─── Rendering algorithm ───────────────────────────────────────────────────────

/**
 * Draws the adaptive circular ruler onto [this] renderer.
 *
 * Renders concentric ellipses around [pointToPin] at distances chosen by
 * [distanceProvider] for [mapState], plus a center marker.
 *
 * Rendering is skipped entirely when the planar scale exceeds `2.5E8`.
 *
 * @param mapState         current map state providing scale, position, and rotation.
 * @param pointToPin       geographic centre of all ellipses; `null` centres them on the map center.
 * @param isMetric         whether metric units are used.
 * @param distanceProvider object that selects ellipse distances for the current view.
 * @param ellipseProvider  object that converts distances to [CircullarEllipseProvider.toDraw] vertices.
 */
fun ICircularRulerRenderer.draw(
    mapState         : MapState,
    pointToPin       : GeoPoint?,
    isMetric         : Boolean,
    distanceProvider : CircularDistanceProvider,
    ellipseProvider  : CircullarEllipseProvider
) {
    val planarScale = mapState.planarScale
    if (planarScale > 2.5E8) return

    val width     = mapState.deviceRect.width().toFloat()
    val height    = mapState.deviceRect.height().toFloat()
    val rotation  = mapState.rotation

    val dt = DisplayTransformation(
        SDK.getDensityDpi(),
        mapState.units
    ).apply {
        deviceRect       = Rect(0, 0, width.toInt(), height.toInt())
        spatialReference = mapState.spatialReference
        setPosition(mapState.position, planarScale)
    }

    val distance = distanceProvider.getDistance(dt, isMetric) ?: return
    // Center marker must be in screen coords; project the pin with the map rotation applied.
    val pinnedPoint = pointToPin?.let {
        dt.withRotation(rotation) { dt.mapToDevice(it) }
    }

    val maxDistance = UnitConverter.convertUnits(
        6500.0,
        UnitConverter.LinearUnits.KILOMETERS,
        distance.units
    )

    val screenCenterX = width  / 2f
    val screenCenterY = height / 2f

    // ── Draw concentric ellipse labels ────────────────────────────────────────

    val rect        = RectF(0f, 0f, width, height)
    // Squared screen diagonal; for 1080x1920 the diagonal is about 2203 px, the longest span any
    // ring spacing has to cover.
    val dm          = rect.width().toDouble().pow(2.0) + rect.height().toDouble().pow(2.0)
    val maxLenPx    = sqrt(dm)
    val maxStepsN   = maxLenPx / CircularDistance.Input.minPreferredStepPx
    // Ring index nearest the pin's distance from the map position, so rings start near the view;
    // 2500 m with rounded 1000 gives step 2, and no pin gives step 0.
    val pinDistance = pointToPin?.let { geoDistance(it, dt.position, distance.units) } ?: 0.0
    val initialStep = (pinDistance / distance.rounded).toLong()
    var i           = initialStep - 1

    // Negative map rotation about the screen centre, applied to every ellipse vertex before it is
    // drawn.
    val mtx         = Matrix().apply { setRotate(-rotation.toFloat(), screenCenterX, screenCenterY) }
    // A side is picked only when there is no pin; with a pin, each label goes to the vertex
    // closest to the screen centre.
    val labelSide   = if (pointToPin == null) mapState.labelingSide else null
    val input = CircullarEllipseProvider.InputData(
        distance     = distance,
        dt           = dt,
        rect         = rect,
        maxDist      = maxDistance,
        mtx          = mtx,
        labelingSide = labelSide
    )
    // Each direction from the starting ring gets half the diagonal's worth of steps, so on a
    // 1080x1920 screen with a 100 px preferred step that is 11 rings each way.
    val maxHalfSteps = ceil(maxStepsN / 2.0).toInt()

    // Step ↓ from center
    while (tryDrawEllipse(i, input, ellipseProvider) && initialStep - i < maxHalfSteps) {
        i--
    }
    // Center ellipse (always)
    tryDrawEllipse(initialStep, input, ellipseProvider)
    // Step ↑ from center
    i = initialStep + 1
    while (tryDrawEllipse(i, input, ellipseProvider) && i - initialStep < maxHalfSteps) {
        i++
    }

    // Draw center marker at the pinned point, or at the screen centre without a pin
    drawCenter(PointF(pinnedPoint?.x ?: screenCenterX, pinnedPoint?.y ?: screenCenterY))
}

// ─── Helpers ───────────────────────────────────────────────────────────────────

/**
 * Side for ellipse labels, picked from where the geographic point (0, 0)
 * projects onto the device rectangle.
 */
val MapState.labelingSide: CircullarEllipseProvider.LabelingSide
    get() {
        // Decides by which half of the longer screen axis the projected point falls in; the label
        // goes on the opposite side.
        val topLeft = mapToDevice(GeoPoint(0.0, 0.0, spatialReference))
        val rect = deviceRect

        return if (rect.width() > rect.height()) {
            if (topLeft.x > rect.width() / 2) {
                CircullarEllipseProvider.LabelingSide.LEFT
            } else {
                CircullarEllipseProvider.LabelingSide.RIGHT
            }
        } else {
            if (topLeft.y > rect.height() / 2) {
                CircullarEllipseProvider.LabelingSide.TOP
            } else {
                CircullarEllipseProvider.LabelingSide.BOTTOM
            }
        }
    }

private fun ICircularRulerRenderer.tryDrawEllipse(
    position       : Long,
    input          : CircullarEllipseProvider.InputData,
    ellipseProvider: CircullarEllipseProvider
): Boolean {
    // Index zero or below would be a ring of zero or negative radius, which ends the downward
    // walk.
    if (position <= 0) return false

    val distance    = input.distance
    val maxDistance = input.maxDist
    val dt          = input.dt
    val rect        = input.rect
    val mtx         = input.mtx
    val labelSide   = input.labelingSide

    val dest     = distance.rounded * position
    // Rings beyond 6500 km in the current units are never drawn, which also ends the upward walk.
    if (dest > maxDistance) return false

    val toDraw = ellipseProvider.toDraw(dt, dest, distance.units) ?: return false

    val screenCenterX = ceil(rect.left.toDouble() + rect.width()  / 2f).toFloat()
    val screenCenterY = ceil(rect.top.toDouble()  + rect.height() / 2f).toFloat()
    val textSpot      = PointF(screenCenterX, screenCenterY)
    var nearest: Nearest? = null

    for (part in toDraw.path.parts) {
        var prev: PointF? = null
        for (source in part.points) {
            val pt = mtx.transform(source)
            if (prev != null) drawLine(prev, pt)

            val sqrDist = (pt.x.toDouble() - textSpot.x).pow(2.0) + (pt.y.toDouble() - textSpot.y).pow(2.0)
            // Plain distance; only its order matters when comparing.
            val dist    = sqrt(sqrDist).toFloat()

            // The first vertex is always taken; after that, a fixed side keeps the vertex furthest
            // towards that side, and with no side the closest vertex to the centre is kept.
            when {
                nearest == null -> nearest = Nearest(pt, dist)

                labelSide == null -> {
                    if (dist < nearest.dist) {
                        nearest = Nearest(pt, dist)
                    }
                }

                else -> when (labelSide) {
                    CircullarEllipseProvider.LabelingSide.LEFT   -> if (pt.x < nearest.p.x) nearest = Nearest(pt, dist)
                    CircullarEllipseProvider.LabelingSide.RIGHT  -> if (pt.x > nearest.p.x) nearest = Nearest(pt, dist)
                    CircullarEllipseProvider.LabelingSide.TOP    -> if (pt.y < nearest.p.y) nearest = Nearest(pt, dist)
                    CircullarEllipseProvider.LabelingSide.BOTTOM -> if (pt.y > nearest.p.y) nearest = Nearest(pt, dist)
                }
            }

            prev = pt
        }
    }

    // A ring with no points gets no label but still counts as drawn.
    nearest?.let { drawText("$dest ${distance.unitText}", it.p) }
    return true
}

private fun geoDistance(from: GeoPoint, to: GeoPoint, units: UnitConverter.LinearUnits): Double {
    // Both points go to WGS84 first so that x and y read as longitude and latitude in degrees.
    val src = from.castToProjection(SpatialReference.wgs84())
    val dst = to.castToProjection(SpatialReference.wgs84())

    // Sphere radius in metres for the haversine formula; the result is converted from metres to
    // the requested units.
    val earthRadiusMeters = 6372795.0

    val lat1 = dst.y * PI / 180.0
    val lat2 = src.y * PI / 180.0
    val lng1 = dst.x * PI / 180.0
    val lng2 = src.x * PI / 180.0

    val dLat = lat1 - lat2
    val dLng = lng1 - lng2
    val a = sin(dLat / 2).pow(2.0) + cos(lat1) * cos(lat2) * sin(dLng / 2).pow(2.0)
    val c = 2 * atan2(sqrt(a), sqrt(1 - a))
    val m = earthRadiusMeters * c
    return UnitConverter.convertUnits(m, UnitConverter.LinearUnits.METERS, units)
}

private fun Matrix.transform(p: PointF): PointF {
    val out = floatArrayOf(p.x, p.y)
    mapPoints(out)
    return PointF(out[0], out[1])
}

/** Executes [block] with [DisplayTransformation.rotation] temporarily set to [rotation], then resets it to 0. */
private fun <T> DisplayTransformation.withRotation(rotation: Double, block: () -> T): T {
    // Rotation is put back to 0 afterwards because the same transformation later feeds ring
    // building unrotated, and the matrix applies the rotation then.
    this.rotation = rotation
    val result = block()
    this.rotation = 0.0
    return result
}
