/*
 * Maps the chosen unit system to the unit sets of the measure tool. unitsData builds one UnitsData
 * holding a length part and an area part. Each part has a format string with a minor and a major
 * unit, and each unit pairs a label resource with a converter unit. The two calculator getters
 * read their calculators from that result.
 */
package com.zenvozo.carrymap.base.core.manager.settings.model

import com.zenvozo.carrymap.R
import com.zenvozo.carrymap.map_measure.MapMeasureContract
import com.zenvozo.carrymap.sdk.geometry.UnitConverter.AreaUnits
import com.zenvozo.carrymap.sdk.geometry.UnitConverter.LinearUnits
import com.zenvozo.carrymap.sdk.util.calculator.Calculator

/**
 * The unit system lengths and areas are shown in: metric (m/km, m²/km² or ha) or imperial
 * (ft/mi, ft²/mi² or acres).
 */
enum class MeasureUnits {
    METERS,
    FEET;

    /**
     * Minor and major units with their labels; useHectares picks hectares (metric) or acres
     * (imperial) as the major area unit.
     */
    fun unitsData(useHectares: Boolean): MapMeasureContract.UnitsData {
        // Each constant builds a new UnitsData on every call, and only the major area unit depends
        // on useHectares; METERS with true gives m² and ha, with false m² and km².
        return when (this) {
            METERS -> MapMeasureContract.UnitsData(
                MapMeasureContract.UnitsData.RidData(
                    R.string.length_format_string,
                    MapMeasureContract.UnitsData.UnitRID(R.string.length_m, LinearUnits.METERS),
                    MapMeasureContract.UnitsData.UnitRID(R.string.length_km, LinearUnits.KILOMETERS)
                ),
                MapMeasureContract.UnitsData.RidData(
                    R.string.area_format_string,
                    MapMeasureContract.UnitsData.UnitRID(R.string.area_m, AreaUnits.SQUARE_METERS),
                    if (useHectares) MapMeasureContract.UnitsData.UnitRID(R.string.area_ha, AreaUnits.HECTARES)
                    else MapMeasureContract.UnitsData.UnitRID(R.string.area_km, AreaUnits.SQUARE_KILOMETERS)
                )
            )
            FEET -> MapMeasureContract.UnitsData(
                MapMeasureContract.UnitsData.RidData(
                    R.string.length_format_string,
                    MapMeasureContract.UnitsData.UnitRID(R.string.length_ft, LinearUnits.FEET),
                    MapMeasureContract.UnitsData.UnitRID(R.string.length_ml, LinearUnits.MILES)
                ),
                MapMeasureContract.UnitsData.RidData(
                    R.string.area_format_string,
                    MapMeasureContract.UnitsData.UnitRID(R.string.area_ft, AreaUnits.SQUARE_FEET),
                    if (useHectares) MapMeasureContract.UnitsData.UnitRID(R.string.area_acr, AreaUnits.ACRES)
                    else MapMeasureContract.UnitsData.UnitRID(R.string.area_ml, AreaUnits.SQUARE_MILES)
                )
            )
        }
    }

    /**
     * Built with useHectares false, which does not matter here because the flag changes only the
     * area part; for FEET this returns the calculator of the ft/mi length part.
     */
    fun getLengthCalculator(): Calculator = unitsData(false).length.calculator

    /**
     * Also built with useHectares false, so the area calculator comes from the m²/km² or ft²/mi²
     * set whatever the hectare choice is.
     */
    fun getSquareCalculator(): Calculator = unitsData(false).square.calculator
}
