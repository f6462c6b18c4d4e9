/*
 * Turns the map's current position into a Location with the map azimuth as its bearing. A missing
 * state or position, or any exception, gives null.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.target.view

import android.location.Location
import com.zenvozo.carrymap.sdk.view.map.MapView

fun MapView.getCurrentLocationForTarget(): Location? {
    return try {
        mapState?.let { state ->
            state.position?.toLocation()?.apply {
                bearing = state.azimuth.toFloat()
            }
        }
    } catch (e: Exception) {
        null
    }
}
