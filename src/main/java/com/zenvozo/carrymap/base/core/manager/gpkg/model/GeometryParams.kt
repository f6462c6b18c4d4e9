/*
 * Turns a geometry being edited into display strings for the info panel. Polylines get total and
 * last-segment length, polygons get area and perimeter, and points with Z get a height. build
 * reads measure units from the application's settings manager, measures with the unit calculators,
 * and formats numbers in the French locale before appending the unit label. Point results also
 * expose an editable height field, converted from meters into the settings' minor length unit.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.model

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.AndroidUtils
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.FieldContent
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.IFieldContentsSource
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator
import com.zenvozo.carrymap.sdk.geometry.UnitConverter
import com.zenvozo.carrymap.sdk.util.calculator.Calculator
import java.text.NumberFormat
import java.util.Locale

/**
 * param1 and param2 hold the two formatted strings, and their meaning depends on the subclass. The
 * private constructor limits subclasses to the nested ones.
 */
abstract class GeometryParams private constructor(val param1: String, val param2: String) {

    companion object {
        val FIELD_Z = Field("#HEIGHT#", Field.Type.DOUBLE)

        /**
         * French locale formatting uses a comma as decimal separator and space grouping, e.g.
         * 1234.5 shows as 1 234,5.
         */
        val formatter = NumberFormat.getNumberInstance(Locale.FRANCE)

        /**
         * Returns null for other geometry types and for points without Z. It also returns null
         * when the context is not an Application or has no settings manager. A null geometry still
         * yields polyline or polygon params with zero measures.
         */
        fun build(geometry: Geometry?, geometryType: Geometry.Type?, hasZ: Boolean, z: Double?): GeometryParams? {

            val application = ADE.getContext() as? Application

            application?.let { app ->
                app.settingsManager?.let { settingsManager ->
                    val units = settingsManager.getMeasureUnits().unitsData(settingsManager.useHectaresAreaUnits())

                    when (geometryType) {
                        Geometry.Type.POLYLINE -> {
                            // Zero results in the minor unit are the defaults shown when the
                            // geometry is null or the calculator gives no best result.
                            var totalLengthResult = Calculator.Result(0.0, units.length.minor.units,
                                                                      units.length.format, units.length.minor.rid)
                            var lastVertexLengthResult = Calculator.Result(0.0, units.length.minor.units,
                                                                           units.length.format, units.length.minor.rid)

                            geometry?.let {
                                Calculator.bestResult(units.length.calculator.calculate(geometry))?.let {
                                    totalLengthResult = it
                                }

                                // For points A, B, C the segment runs from C to B, so its length
                                // is the distance added by the latest vertex. With fewer than two
                                // points the segment is empty.
                                getLastSegment(geometry).let {
                                    Calculator.bestResult(units.length.calculator.calculate(it))?.let {
                                        lastVertexLengthResult = it
                                    }
                                }
                            }

                            val totalLength = "${GeometryParams.valueToStr(totalLengthResult.measure)} ${ADE.getString(totalLengthResult.unitsResId)}"
                            val lastVertexLength = "${GeometryParams.valueToStr(lastVertexLengthResult.measure)} ${ADE.getString(lastVertexLengthResult.unitsResId)}"

                            return PolylineGeometryParams(totalLength, lastVertexLength)
                        }

                        Geometry.Type.POLYGON -> {
                            var polygonGeometry: Geometry? = null
                            var areaResult = Calculator.Result(0.0, units.square.minor.units,
                                                              units.square.format, units.square.minor.rid)
                            var perimeterResult = Calculator.Result(0.0, units.length.minor.units,
                                                                    units.length.format, units.length.minor.rid)

                            // Measures a closed copy, so the edited geometry itself is not closed.
                            // Fewer than three points after closing leaves polygonGeometry null
                            // and both measures at zero.
                            geometry?.clone()?.let {
                                it.close()
                                if (it.pointCount >= 3) {
                                    polygonGeometry = TopologicalOperator.simplify(it)
                                }
                            } ?: kotlin.run {
                                polygonGeometry = null
                            }

                            polygonGeometry?.let {
                                Calculator.bestResult(units.square.calculator.calculate(it))?.let { result ->
                                    areaResult = result
                                }
                                Calculator.bestResult(units.length.calculator.calculate(it))?.let { result ->
                                    perimeterResult = result
                                }
                            }

                            val area = "${GeometryParams.valueToStr(areaResult.measure)} ${ADE.getString(areaResult.unitsResId)}"
                            val perimeter = "${GeometryParams.valueToStr(perimeterResult.measure)} ${ADE.getString(perimeterResult.unitsResId)}"

                            return PolygonGeometryParams(area, perimeter)
                        }

                        Geometry.Type.POINT -> {
                            if (hasZ) {
                                // A missing z is measured as 0.0, which getStringZ turns into an
                                // empty value, so the field falls back to the grey placeholder.
                                val pairZ = getStringZ(z ?: 0.0, settingsManager)
                                return PointGeometryParams(pairZ.first, pairZ.second, hasZ, z)
                            } else {
                                return null
                            }
                        }

                        else -> return null
                    }
                }
            }

            return null
        }

        /**
         * Converts a height in meters to the minor length unit and pairs the formatted value with
         * the unit label. The hectare flag is passed as false here, unlike in build.
         */
        fun getStringZ(z: Double, settingsManager: SettingsManager): Pair<String, String> {
            val units = settingsManager.getMeasureUnits().unitsData(false).length
            val convert = UnitConverter.convertUnits(z, UnitConverter.LinearUnits.METERS, units.minor.units)
            val value = formatter.format(convert)
            val measure = ADE.getString(units.minor.rid)
            // A zero height gives an empty value string, which PointGeometryParams treats as no
            // height.
            return if (convert == 0.0) {
                Pair("", measure)
            } else {
                Pair(value, measure)
            }
        }

        private fun valueToStr(value: Double): String {
            return NumberFormat.getInstance(Locale.FRANCE).format(value)
        }

        // Geometry made of the last point and the one before it
        private fun getLastSegment(geometry: Geometry): Geometry {
            // Points are added last first, so the segment runs from the final vertex back to the
            // one before it.
            val geom = Geometry(geometry.type, true, false, geometry.spatialReference)
            val pointList = geometry.points

            if (pointList.size >= 2) {
                geom.addPoint(pointList[pointList.size - 1])
                geom.addPoint(pointList[pointList.size - 2])
            }

            return geom
        }
    }

    /**
     * param1 holds the formatted height, and param2 is always empty for points.
     */
    class PointGeometryParams(height: String, val units: String, val hasZ: Boolean, val z: Double?) : GeometryParams(height, "") {

        /**
         * Recomputed on every access. The value is z converted by toEditingZ. The text is the
         * height with units, or a grey 000.000 placeholder when the height is empty or hasZ is
         * false. The mode is EDIT only when hasZ is true.
         */
        val fieldContent: FieldContent
            get() = FieldContent(FIELD_Z, z?.let {
                it.toEditingZ()
            }, if (param1.isNotEmpty() && hasZ) {
                "$param1 $units"
            } else {
                AndroidUtils.getColoredString("000.000 $units", ADE.getColor(R.color.callout_text_grey_color))
            },
                                null, if (hasZ) {
                IFieldContentsSource.Mode.EDIT
            } else {
                IFieldContentsSource.Mode.VIEW
            })
    }

    class PolygonGeometryParams(area: String, perimeter: String) : GeometryParams(area, perimeter)

    /**
     * Total length goes in param1 and the last segment's length in param2.
     */
    class PolylineGeometryParams(totalLength: String, lastLength: String) : GeometryParams(totalLength, lastLength)

}

/**
 * Z is kept in meters and edited in the minor length unit of the settings, e.g. 3.048 m is 10 ft.
 * Without the application settings it stays in meters.
 */
fun Double.toEditingZ(): Double {
    val settingsManager = (ADE.getContext() as? Application)?.settingsManager ?: return this
    // Uses the minor length unit with the hectare flag off, matching getStringZ, so edited values
    // agree with the displayed height.
    val units = settingsManager.measureUnits.unitsData(false).length.minor.units
    return UnitConverter.convertUnits(this, UnitConverter.LinearUnits.METERS, units)
}
