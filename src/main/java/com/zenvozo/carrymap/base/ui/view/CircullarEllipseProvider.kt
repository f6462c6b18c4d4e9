/*
 * Hands out drawable circles around one fixed center. The buffered geometry is cached per map
 * state key, radius and units, so repeated calls only re-project it to the device.
 */
package com.zenvozo.carrymap.base.ui.view

import android.graphics.Matrix
import android.graphics.RectF
import android.util.LruCache
import com.zenvozo.carrymap.sdk.display.DisplayTransformation
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.UnitConverter

class CircullarEllipseProvider(val center: GeoPoint) {
  class InputData(
    val distance: CircularDistance,
    val dt: DisplayTransformation,
    val rect: RectF,
    val maxDist: Double,
    val mtx: Matrix,
    val labelingSide:LabelingSide?
  )

  enum class LabelingSide{
    LEFT, RIGHT, TOP, BOTTOM
  }

  /**
   * sizeOf is not overridden, so LruCache counts entries: the limit is 10 * 1024 * 1024 entries,
   * not bytes.
   */
  private val cache = LruCache<CircularEllipse.Input, CircularEllipse>(10 * 1024 * 1024)

  fun toDraw(
    dt: DisplayTransformation,
    geoRadius: Long,
    units: UnitConverter.LinearUnits
  ): CircularEllipse.ToDraw {

    val inputData = CircularEllipse.Input(dt.key, geoRadius, units)

    // Only the geometry is cached; toDraw runs on every call because the device mapping depends on
    // the current dt.
    return cache.get(inputData).let {
      if (it == null) {
        val circ = inputData.toEllipse(center)

        cache.put(inputData, circ)

        circ.toDraw(dt)
      } else {
        it.toDraw(dt)
      }
    }
  }
}
