package com.zenvozo.carrymap.sdk.map.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistics of the distances between accepted fixes, used to drop fixes that jump too far.
 */
public class FilteringData {

    private static final int LOCATIONS_FOR_AVERAGE_STATISTICS = 10;
    private static final double MIN_AVERAGE_DISTANCE = 2.0;

    public int locationsCount = 0;
    public int skippedCount = 0;

    private final List<Double> lastDistances = new ArrayList<>(LOCATIONS_FOR_AVERAGE_STATISTICS);

    /**
     * This is the live list, not a copy; changes to it change the statistics.
     */
    public List<Double> getLastDistancesStatistics() {
        return lastDistances;
    }

    public void addToAverage(double distance) {
        lastDistances.add(distance);
        // Only the last ten distances are kept, the oldest dropped first.
        if (lastDistances.size() > LOCATIONS_FOR_AVERAGE_STATISTICS) {
            lastDistances.remove(0);
        }
    }

    public boolean hasStatistics() {
        return lastDistances.size() == LOCATIONS_FOR_AVERAGE_STATISTICS;
    }

    /**
     * The average step, grown by each skipped fix, over the time between the fixes in seconds.
     */
    public double maxCorrectDistanceInMeters(long timeBetweenLocationsMs) {
        // With an average of 3 m, one skipped fix and 2000 ms between fixes: 3 × 2 × 2.0 = 12 m.
        return averageDistanceInMeters() * (skippedCount + 1) * (timeBetweenLocationsMs / 1000.0);
    }

    private double averageDistanceInMeters() {
        double sum = 0;
        for (double d : lastDistances) {
            sum += d;
        }
        // The sum is divided by ten even with fewer distances, hence hasStatistics. The result is
        // never below 2 m.
        return Math.max(sum / LOCATIONS_FOR_AVERAGE_STATISTICS, MIN_AVERAGE_DISTANCE);
    }
}
