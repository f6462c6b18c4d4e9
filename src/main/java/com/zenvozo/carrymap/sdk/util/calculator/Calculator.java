package com.zenvozo.carrymap.sdk.util.calculator;

import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;

import java.util.List;

/**
 * Measures a geometry in several units, smallest unit first.
 */
public interface Calculator {
    List<Result> calculate(Geometry geometry);

    /**
     * The result to show: the largest unit in which the measure reaches one, else the first.
     */
    static Result bestResult(List<Result> results) {
        // Null or empty input gives 0 metres with resource ids 0.
        if (results == null || results.isEmpty()) {
            return new Result(0.0, UnitConverter.LinearUnits.METERS, 0, 0);
        }
        Result best = results.get(0);
        // Relies on the results going from smallest to largest unit: the last one reaching 1 wins.
        // For 1500 m and 1.5 km, km is chosen; for 0.5 m and 0.0005 km, m is kept. The absolute
        // value is tested, so negative measures count the same.
        for (Result result : results) {
            if (Math.abs(result.getMeasure()) >= 1.0) {
                best = result;
            }
        }
        return best;
    }

    /**
     * A measure, its units, and the string resources that format and name it.
     */
    final class Result {
        private final double measure;
        private final UnitConverter.Units units;
        private final int formatResId;
        private final int unitsResId;

        public Result(double measure, UnitConverter.Units units, int formatResId, int unitsResId) {
            this.measure = measure;
            this.units = units;
            this.formatResId = formatResId;
            this.unitsResId = unitsResId;
        }

        public double getMeasure() {
            return measure;
        }

        public UnitConverter.Units getUnits() {
            return units;
        }

        public int getFormatResId() {
            return formatResId;
        }

        public int getUnitsResId() {
            return unitsResId;
        }
    }
}
