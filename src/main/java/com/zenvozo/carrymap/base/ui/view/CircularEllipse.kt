/*
 * Builds a geodesic circle around a center point and projects it into device coordinates for
 * drawing. Input converts a radius to meters and buffers the center into a CircularEllipse, which
 * keeps that geometry and its center. toDraw then maps the points of each part, and the center,
 * through a DisplayTransformation into a DrawPath plus a screen point.
 */
package com.zenvozo.carrymap.base.ui.view

import android.graphics.PointF
import com.zenvozo.carrymap.sdk.display.DisplayTransformation
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator
import com.zenvozo.carrymap.sdk.geometry.UnitConverter

data class CircularEllipse(val geometry: Geometry,
                           val center: GeoPoint) {
  /**
   * Value equality on map state key, radius and units lets Input serve as a cache key for the
   * buffered geometry.
   */
  data class Input(val mapStateKey: MapStateKey,
                   val geoRadius: Long,
                   val units: UnitConverter.LinearUnits) {
    fun toEllipse(center: GeoPoint): CircularEllipse {
      // geodesicBuffer always receives the radius in meters, whatever units the caller supplied.
      val radius = UnitConverter.convertUnits(geoRadius,
                                              units,
                                              UnitConverter.LinearUnits.METERS)
      val ellipse = TopologicalOperator.geodesicBuffer(center.toGeometry(), radius)

      return CircularEllipse(ellipse, center)
    }
  }

  data class ToDraw(val path: DrawPath, val center: PointF)

  fun toDraw(displayTransformation: DisplayTransformation):ToDraw {
    val projection = displayTransformation.spatialReference

    val pathParts = mutableListOf<DrawPath.Part>()
    with(geometry) {
      // Each geometry part becomes its own DrawPath.Part, so a multi-part buffer keeps its parts
      // separate.
      for (i in 0 until partCount) {
        val pathPoints = getPoints(i).map { point: GeoPoint ->
          val projectedPoint = point.castToProjection(projection)
          displayTransformation.mapToDevice(projectedPoint)
        }
        pathParts.add(DrawPath.Part(pathPoints))
      }
    }
    val path = DrawPath(pathParts)

    val projectedPoint = center.castToProjection(projection)
    val mappedCenter = displayTransformation.mapToDevice(projectedPoint)

    return ToDraw(path, mappedCenter)
  }
}
