package com.zenvozo.carrymap.sdk.map.manager.measure;

import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;

/**
 * The course of a measurement made with the {@link MeasureManager}.
 */
public interface MeasureListener {

    /**
     * Only for a new measurement; starting again while one runs reports just a change.
     */
    void onStartMeasure(MeasureManager.Mode mode);

    /**
     * @param geometry the measured line or area, in the spatial reference it was started in
     */
    void onStopMeasure(Geometry geometry);

    /**
     * @param geometry the measured line or area as it is now
     * @param result   its length or area, in the units the calculator of the mode chose
     */
    void onChangeMeasure(Geometry geometry, Calculator.Result result);
}
