/*
 * Measures a geometry's geodesic length in metres and converts it to kilometres. The result list
 * puts metres first and kilometres second, so Calculator.bestResult moves to kilometres once the
 * length reaches one kilometre. The resource ids go unchanged into both results.
 */
package com.zenvozo.carrymap.sdk.util.calculator.meters;

import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Geodesic length in metres and kilometres.
 */
public class LengthMetersCalc implements Calculator {
    private final int formatResId;
    private final int minorResId;
    private final int majorResId;

    public LengthMetersCalc(int formatResId, int minorResId, int majorResId) {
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
        double minor = TopologicalOperator.calculateGeodesicLength(geometry, UnitConverter.LinearUnits.METERS);
        results.add(new Result(minor, UnitConverter.LinearUnits.METERS, formatResId, minorResId));
        // 1500 m becomes 1.5 km, so kilometres are shown; 800 m becomes 0.8 km, so metres are
        // shown.
        double major = UnitConverter.convertUnits(minor, UnitConverter.LinearUnits.METERS, UnitConverter.LinearUnits.KILOMETERS);
        results.add(new Result(major, UnitConverter.LinearUnits.KILOMETERS, formatResId, majorResId));
        return results;
    }
}
