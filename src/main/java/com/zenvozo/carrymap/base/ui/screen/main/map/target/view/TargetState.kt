/*
 * Holds the texts for the target bar and builds its title and value from either the straight
 * distance to the target or the length of a recorded track. Callers set the length and azimuth
 * strings, pass track geometry to applyTrackGeometry, and then read getTexts. barMode picks which
 * distance is shown, and the brand data decides whether the azimuth is joined into the title. The
 * companion formats a geometry's length in the measure units from the application settings.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.target.view

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.BrendData
import com.zenvozo.carrymap.base.core.manager.settings.model.MeasureUnits
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.util.calculator.Calculator
import com.zenvozo.carrymap.sdk.util.calculator.feet.LengthFeetCalc
import com.zenvozo.carrymap.sdk.util.calculator.meters.LengthMetersCalc

class TargetState(
    val brendData: BrendData.Target,
) {
    var barMode: BarMode = BarMode.TARGET
    var track: TrackTexts? = null

    var length: String = ""
    var azimuth: String = ""

    var switcherIsAvailable: Boolean = false

    /**
     * With azimuth enabled, the title joins the chosen distance and the azimuth with a comma and
     * the value is empty, so length "350 m" and azimuth "NE" give "350 m, NE". Otherwise the title
     * is a fixed resource string and the value holds the distance.
     */
    fun getTexts(): Texts {
        return if (brendData.needsAzimuth) {
            when (barMode) {
                BarMode.TARGET -> Texts("$length, $azimuth", "")
                BarMode.TRACK -> Texts("${track?.getText() ?: ""}, $azimuth", "")
            }
        } else {
            when (barMode) {
                BarMode.TARGET -> Texts(
                    title = ADE.getString(R.string.frg_map_to_target_distance),
                    value = length
                )

                BarMode.TRACK -> Texts(
                    title = ADE.getString(R.string.frg_map_to_target_track),
                    value = track?.getText() ?: ""
                )

            }
        }
    }

    /**
     * Both unit variants are computed here, so the track text follows a later change of the units
     * setting without needing the geometry again.
     */
    fun applyTrackGeometry(geometry: Geometry?) {
        val metric = getString(geometry, MeasureUnits.METERS)
        val british = getString(geometry, MeasureUnits.FEET)
        track = TrackTexts(metric, british)
    }

    enum class BarMode {
        TARGET, TRACK
    }

    data class Texts(
        val title: String,
        val value: String
    )

    data class TrackTexts(
        val metric: String,
        val british: String,
    ) {
        fun getText(): String {
            // The setting is read on every call. If the context isn't the Application or no units
            // are set, the text is empty.
            return when ((ADE.getContext() as? Application)?.settingsManager?.measureUnits) {
                MeasureUnits.METERS -> metric
                MeasureUnits.FEET -> british
                else -> ""
            }
        }
    }

    companion object {
        fun getString(geometry: Geometry?): String {
            val units =
                (ADE.getContext() as? Application)?.settingsManager?.measureUnits ?: return ""
            return getString(geometry, units)
        }

        fun getString(geometry: Geometry?, measureUnits: MeasureUnits): String {
            val units = measureUnits.unitsData(false).length
            // A missing geometry gives zero in the minor unit and skips the calculator.
            geometry ?: (return "0 ${ADE.getString(units.minor.rid)}")
            val result = measureUnits
                .let {
                    if (it == MeasureUnits.FEET) {
                        LengthFeetCalc(
                            R.string.frg_map_to_target_length,
                            R.string.length_ft,
                            R.string.length_ml,
                        )
                    } else {
                        LengthMetersCalc(
                            R.string.frg_map_to_target_length,
                            R.string.length_m,
                            R.string.length_km,
                        )
                    }
                }.calculate(geometry).let(Calculator::bestResult)
            // Kilometres below 100 are passed unrounded to the km format, while 250.6 km is
            // rounded to 251 before formatting.
            val title = if (result.unitsResId == R.string.length_km && result.measure < 100) {
                String.format(
                    ADE.getString(R.string.frg_map_to_target_length_km),
                    result.measure,
                    ADE.getString(result.unitsResId)
                )
            } else {
                String.format(
                    ADE.getString(result.formatResId),
                    Math.round(result.measure),
                    ADE.getString(result.unitsResId)
                )
            }
            return title
        }
    }
}
