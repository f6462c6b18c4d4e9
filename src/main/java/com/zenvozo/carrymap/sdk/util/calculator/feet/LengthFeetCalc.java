/*
 * Measures a geometry's geodesic length in feet and converts it to miles. The result list puts
 * feet first and miles second, so Calculator.bestResult moves to miles once the length reaches one
 * mile. The three resource ids go unchanged into the results.
 */
package com.zenvozo.carrymap.sdk.util.calculator.feet;

import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Geodesic length in feet and miles.
 */
public class LengthFeetCalc implements Calculator {
    private final int formatResId;
    private final int minorResId;
    private final int majorResId;

    public LengthFeetCalc(int formatResId, int minorResId, int majorResId) {
        this.formatResId = formatResId;
        this.minorResId = minorResId;
        this.majorResId = majorResId;
    }

    @Override
    public List<Result> calculate(Geometry geometry) {
        List<Result> results = new ArrayList<>();
        // A null geometry gives an empty list, which bestResult turns into a zero-metre result.
        if (geometry == null) {
            return results;
        }
        double minor = TopologicalOperator.calculateGeodesicLength(geometry, UnitConverter.LinearUnits.FEET);
        results.add(new Result(minor, UnitConverter.LinearUnits.FEET, formatResId, minorResId));
        // 5280 ft becomes 1 mi, so miles are shown; 2000 ft becomes about 0.38 mi, so feet are
        // shown.
        double major = UnitConverter.convertUnits(minor, UnitConverter.LinearUnits.FEET, UnitConverter.LinearUnits.MILES);
        results.add(new Result(major, UnitConverter.LinearUnits.MILES, formatResId, majorResId));
        return results;
    }
}
