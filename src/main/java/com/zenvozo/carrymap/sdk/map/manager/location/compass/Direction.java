package com.zenvozo.carrymap.sdk.map.manager.location.compass;

/**
 * The point of the compass a heading falls on, each covering 45 degrees around it.
 */
public enum Direction {
    /**
     * The values run clockwise from north in 45 degree steps, since the index is the ordinal.
     */
    NORTH,
    NORTH_EAST,
    EAST,
    SOUTH_EAST,
    SOUTH,
    SOUTH_WEST,
    WEST,
    NORTH_WEST;

    /**
     * @param azimuth degrees clockwise from north, any value
     */
    public static Direction fromAzimuth(float azimuth) {
        float normalized = ((azimuth % 360) + 360) % 360;
        // Rounds to the nearest point; % 8 folds 360 back to NORTH. 350 gives 7.78, then 8, then
        // NORTH. A half step goes clockwise: 22.5 is NORTH_EAST.
        int index = Math.round(normalized / 45f) % 8;
        return values()[index];
    }
}
