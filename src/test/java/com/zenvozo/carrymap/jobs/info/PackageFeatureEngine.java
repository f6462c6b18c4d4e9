package com.zenvozo.carrymap.jobs.info;

import com.zenvozo.carrymap.jobs.legend.PackageEngine;
import com.zenvozo.carrymap.sdk.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link PackageEngine} whose map package has a spatial reference set by the test, and whose
 * point shapes have the x, y the test gives (their only point and their label point).
 */
@Implements(Native.class)
public class PackageFeatureEngine extends PackageEngine {

    /** The spatial reference handle of every map service; 0 (unknown) unless a test sets it. */
    static long reference;
    /** x, y of each point shape, by its handle. */
    static final Map<Long, double[]> points = new HashMap<>();

    /**
     * Every map service gets the same reference, so one value covers the whole package.
     */
    @Implementation
    public static long MapServiceGetSpatialReference(long handle) {
        return reference;
    }

    @Implementation
    public static double[] GeometryGetPoints(long handle) {
        // A handle with no entry gives null.
        return points.get(handle);
    }

    @Implementation
    public static double[] TopologicalOperatorFindLabelPoint(long handle) {
        // Returns the same pair as GeometryGetPoints, so a point's label point is the point
        // itself.
        return points.get(handle);
    }
}
