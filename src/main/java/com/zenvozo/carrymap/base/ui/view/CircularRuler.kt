/*
 * Packs the map's position, planar scale, rotation and device rectangle size into a
 * CircularRuler.FilterData snapshot.
 */
package com.zenvozo.carrymap.base.ui.view

import com.zenvozo.carrymap.sdk.map.MapState

fun MapState.getFilteringData(): CircularRuler.FilterData {
  val deviceRect = deviceRect
  val position = position
  val planarWorldWidth = planarScale

  return CircularRuler.FilterData(position,
                                  planarWorldWidth,
                                  rotation,
                                  deviceRect.width(),
                                  deviceRect.height())
}
