package com.landelin.elitemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The jump filter of the location engine: how far a next fix may be before it is skipped. */
public class LocationFilteringDataTest {

    @Test
    public void allowedDistanceFollowsTheRecentAverageTimeAndSkips() {
        LocationFilteringData data = new LocationFilteringData();
        // Without movement the average is floored at 2 m a second.
        assertEquals(4.0, data.maxCorrectDistanceInMeters(2000), 1e-9);

        for (int i = 0; i < 10; i++) {
            // Statistics need ten distances.
            assertFalse(data.getHasStatistics());
            data.addToAverage(5.0);
        }
        assertTrue(data.getHasStatistics());
        // An average of 5 m a second over 1 s gives 5 m.
        assertEquals(5.0, data.maxCorrectDistanceInMeters(1000), 1e-9);

        // Each skipped fix widens the window; only the last ten distances count.
        data.setSkippedCount(2);
        // Two skips make the window three intervals: 3 × 5 m.
        assertEquals(15.0, data.maxCorrectDistanceInMeters(1000), 1e-9);
        data.addToAverage(25.0);
        // The ten latest distances are nine 5s and one 25, averaging 7, times 3.
        assertEquals(3 * 7.0, data.maxCorrectDistanceInMeters(1000), 1e-9);
    }
}
