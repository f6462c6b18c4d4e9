package com.zenvozo.carrymap.base.ui.view

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.sdk.display.DisplayTransformation
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.UnitConverter
import com.zenvozo.carrymap.sdk.util.SDKUtils
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow

/**
 * Класс, описывающий информацию, необходимую для рисования радиальной шкалы.
 * @property rounded расстояние, соответствующее стандартному отрезку шкалы,
 * @property units единицы измерения
 * @property unitText текст, представляющий единицу измерения
 * на уровне ресурсов
 */
data class CircularDistance(
    val rounded: Long,
    val units: UnitConverter.LinearUnits,
    val unitText: String,
) {
    data class Input(
        /**
         * Ключ карты
         */
        val mapStateKey: MapStateKey,
        /**
         * Признак того, что нужно использовать метрические единицы
         */
        val isMetric: Boolean,
    ) {
        /**
         * Находит целое значение расстояние для выбранных единиц измерения,
         * которое может быть показано на масштабной линейке
         * @param dt пространственная модель
         * @param center координаты центра экрана
         * @return информация, если получилось найти, или null,
         * если расстояние меньше одной единицы измерения
         */
        fun toDistance(
            dt: DisplayTransformation,
            center: GeoPoint,
        ): CircularDistance? {
            val screenUnits: UnitConverter.LinearUnits
            val screenLargeUnits: UnitConverter.LinearUnits
            if (isMetric) {
                screenUnits = UnitConverter.LinearUnits.METERS
                screenLargeUnits = UnitConverter.LinearUnits.KILOMETERS
            } else {
                screenUnits = UnitConverter.LinearUnits.FEET
                screenLargeUnits = UnitConverter.LinearUnits.MILES
            }
            // The larger value wins, so the segment never falls below what the minimum step spans
            // in any of the four directions.
            val notLargeDistance = max(
                dt.averageDistance(
                    center,
                    prefferedStepPx.toFloat(),
                    screenUnits
                ),
                dt.maxDistance(
                    center,
                    minPreferredStepPx.toFloat(),
                    screenUnits
                )
            )
            val largeDistance = UnitConverter.convertUnits(
                notLargeDistance,
                screenUnits,
                screenLargeUnits
            )
            // Large units are preferred as soon as they reach one whole unit, for example 1500 m
            // is shown as 1.5 km before rounding.
            val (distance, units) = if (largeDistance >= 1.0) {
                largeDistance to screenLargeUnits
            } else if (notLargeDistance >= 1.0) {
                notLargeDistance to screenUnits
            } else {
                // A segment shorter than one small unit cannot be labelled with a whole number.
                return null
            }
            val unitStr = when (units) {
                UnitConverter.LinearUnits.METERS -> ADE.getString(R.string.length_m)
                UnitConverter.LinearUnits.KILOMETERS -> ADE.getString(R.string.length_km)
                UnitConverter.LinearUnits.FEET -> ADE.getString(R.string.length_ft)
                UnitConverter.LinearUnits.MILES -> ADE.getString(R.string.length_ml)
                else -> ""
            }
            val rounded = getRounded(distance)
            return CircularDistance(rounded, units, unitStr)
        }

        /**
         * Rounds down to 1, 2 or 5 times a power of ten, for example 3700 gives 2000 and 0.8 gives
         * 1.
         */
        private fun getRounded(exact: Double): Long {
            if (exact <= 1.0) {
                return 1L
            }
            // Truncating log10 keeps exact / magnitude within 1 to under 10 for values above 1.
            val lMagnitude = log10(exact).toLong().toDouble()
            val magnitude = 10.0.pow(lMagnitude)
            val rounded = exact / magnitude
            val roundedMultiplier = when {
                rounded >= 5 -> 5L
                rounded >= 2 -> 2L
                else -> {
                    1L
                }
            }
            return (roundedMultiplier * magnitude).toLong()
        }

        companion object {
            /**
             * Предпочтительный диаметр на экране, на котором будет нарисован
             * сегмент
             */
            val prefferedStepPx = SDKUtils.mmToPx(20.0)

            /**
             * мин. диаметр на экране для отрисовки
             */
            val minPreferredStepPx: Int = SDKUtils.mmToPx(10.0)
        }
    }
}
