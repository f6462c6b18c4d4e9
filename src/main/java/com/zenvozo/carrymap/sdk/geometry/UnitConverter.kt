/*
 * Maps length and area units to the engine's integer codes and converts values between units
 * through the engine.
 */
package com.zenvozo.carrymap.sdk.geometry

import com.zenvozo.carrymap.sdk.Native

/**
 * 单位换算. Unit codes are the engine's.
 */
object UnitConverter {

    /**
     * A unit of length or of area.
     */
    interface Units {
        val value: Int
    }

    enum class LinearUnits(override val value: Int) : Units {
        UNKNOWN(0),
        METERS(1),
        KILOMETERS(2),
        FEET(3),
        MILES(4),
        DECIMAL_DEGREES(5);

        companion object {
            @JvmStatic
            fun fromValue(value: Int): LinearUnits = values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }

    enum class AreaUnits(override val value: Int) : Units {
        UNKNOWN(0),
        SQUARE_METERS(1),
        SQUARE_KILOMETERS(2),
        SQUARE_FEET(3),
        SQUARE_MILES(4),
        HECTARES(5),
        ACRES(6);
    }

    /**
     * The length in other units; unchanged when either unit is not known.
     */
    @JvmStatic
    fun convertUnits(from: Double, fromUnit: LinearUnits?, toUnit: LinearUnits?): Double {
        // Null or identical units return the value without an engine call; UNKNOWN on either side
        // is still passed to the engine.
        if (fromUnit == null || toUnit == null || fromUnit == toUnit) {
            return from
        }
        return Native.UnitConverterConvertUnits(from, fromUnit.value, toUnit.value)
    }

    @JvmStatic
    fun convertUnits(from: Long, fromUnit: LinearUnits?, toUnit: LinearUnits?): Double =
        convertUnits(from.toDouble(), fromUnit, toUnit)

    @JvmStatic
    fun convertUnits(from: Double, fromUnit: AreaUnits?, toUnit: AreaUnits?): Double {
        // The same short cut as for lengths: null or identical area units return the value as it
        // is.
        if (fromUnit == null || toUnit == null || fromUnit == toUnit) {
            return from
        }
        return Native.UnitConverterConvertAreaUnits(from, fromUnit.value, toUnit.value)
    }
}
