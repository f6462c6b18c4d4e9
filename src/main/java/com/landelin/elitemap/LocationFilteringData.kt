/*
 * Keeps the last ten accepted step distances and derives from them how far a new fix may plausibly
 * be, widened by consecutive skips.
 */
package com.landelin.elitemap

import kotlin.math.max

class LocationFilteringData {
    var locationsCount = 0
    var skippedCount = 0

    var lastDistancesStatistics: MutableList<Double> = ArrayList(LOCATIONS_FOR_AVERAGE_STATISTICS)

    /**
     * E.g. average 5 m, one prior skip and 2000 ms between fixes gives 5 × 2 × 2 = 20 m.
     */
    fun maxCorrectDistanceInMeters(timeBetweenLocations: Long): Double =
        averageDistanceInMeters * (skippedCount + 1) * (timeBetweenLocations / 1000.0f)

    fun addToAverage(newDistance: Double) {
        lastDistancesStatistics.add(newDistance)
        if (lastDistancesStatistics.size > LOCATIONS_FOR_AVERAGE_STATISTICS)
            lastDistancesStatistics.removeAt(0)
    }

    /**
     * Divides by ten rather than the list size, and never returns less than 2 m.
     */
    private val averageDistanceInMeters: Double
        get() = {
            val max = max(lastDistancesStatistics.sum() / LOCATIONS_FOR_AVERAGE_STATISTICS, 2.0)
            max
        }.invoke()

    val hasStatistics: Boolean
        get() = lastDistancesStatistics.size == LOCATIONS_FOR_AVERAGE_STATISTICS

    companion object {
        private const val LOCATIONS_FOR_AVERAGE_STATISTICS = 10
    }
}
