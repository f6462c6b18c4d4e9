package com.zenvozo.carrymap.base.ui.view

import android.util.LruCache
import com.zenvozo.carrymap.sdk.display.DisplayTransformation

/**
 * Chooses the ring spacing of the circular ruler for a view of the map. The spacing is kept per
 * map state key and unit system, so views that differ only in position or a fraction of the
 * scale reuse it.
 */
class CircularDistanceProvider {

    /**
     * Holds the 64 most recently used key and unit pairs, and drops the least recently used beyond
     * that.
     */
    private val cache = LruCache<CircularDistance.Input, CircularDistance>(CACHE_SIZE)

    /** The spacing for the view; null when a ring would be shorter than one unit. */
    fun getDistance(dt: DisplayTransformation, isMetric: Boolean): CircularDistance? {
        val input = CircularDistance.Input(dt.key, isMetric)
        cache.get(input)?.let { return it }
        // A null result is not cached, so it is computed again on each call. On a miss, the
        // spacing comes from the position of the first view seen for that key.
        val distance = input.toDistance(dt, dt.position) ?: return null
        cache.put(input, distance)
        return distance
    }

    private companion object {
        const val CACHE_SIZE = 64
    }
}
