package com.zenvozo.carrymap.jobs.info;

import com.zenvozo.carrymap.sdk.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's geodesic length of a geometry, set by the test, and its unit conversion. */
@Implements(Native.class)
public class EngineLength {

    /**
     * Static, so a test sets it before each reading; geometry, reference and units are ignored.
     */
    static double metres;

    @Implementation
    protected static double TopologicalOperatorGeodesicLength(long geometry, long reference, int units) {
        return metres;
    }

    /** Metres to kilometres, the only conversion the target bar asks for. */
    @Implementation
    protected static double UnitConverterConvertUnits(double value, int from, int to) {
        // The from and to units are ignored: 1234 m gives 1.234.
        return value / 1000;
    }
}
