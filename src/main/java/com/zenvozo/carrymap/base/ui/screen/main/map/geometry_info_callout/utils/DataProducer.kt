/*
 * Builds the multi-line text of a geometry info callout from the current GPS fix, the measure-unit
 * setting and localized labels. Each subclass gathers label/value pairs from the shared helpers
 * for elevation, speed and DMS coordinates, plus track area, perimeter or length where it applies.
 * It then joins them with GeometryData.asString. Every getData returns an empty string when there
 * is no location fix, and any missing value is shown as "--".
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.geometry_info_callout.utils

import com.zenvozo.carrymap.base.core.manager.gpkg.model.GeometryParams
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager
import com.zenvozo.carrymap.base.core.manager.settings.model.MeasureUnits
import com.zenvozo.carrymap.base.ui.screen.main.map.geometry_info_callout.model.GeometryInfoResourceProvider
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.CoordinateTypeManager
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.SystemCoordinateData
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.getCoordinates
import com.zenvozo.carrymap.gps.provider.ILocationProvider
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.track.repository.ITrackGeometryRepository
import java.util.Locale

/**
 * 数据生产者
 *
 * @property locationProvider 位置提供
 * @property settingsManager 设置管理器
 * @property resourceProvider 资源提供
 */
abstract class DataProducer private constructor(
    private val locationProvider: ILocationProvider?,
    private val settingsManager: SettingsManager,
    protected val resourceProvider: GeometryInfoResourceProvider){

    /**
     * Wraps the provider's last fix as a WGS84 point; null when the provider or its fix is absent.
     */
    protected fun getLocationPoint(): GeoPoint? =
        locationProvider?.location?.let { GeoPoint(it, SpatialReference.wgs84()) }

    /**
     * Formats the point's height, using zero when it has none, through GeometryParams.getStringZ,
     * which yields a value and unit pair for the current settings.
     */
    protected fun getElevationPair(locationPoint: GeoPoint): Pair<String, String> {
            // 海拔
            val elevation = resourceProvider.elevation
            val zWgs84 = locationPoint.zOrZero()
            val z = GeometryParams.getStringZ(zWgs84, settingsManager)
            // An empty formatted value means the height could not be shown, so the placeholder is
            // used.
            return if (z.first.isNotEmpty())
                Pair(elevation, "${z.first} ${z.second}")
            else
                Pair(elevation, "--")
        }


    /**
     * Location speed is in m/s and is converted to km/h; missing provider, fix or speed reading
     * all give "--".
     */
    protected fun getSpeedPair(): Pair<String, String> {
            // 速度
            val speed = resourceProvider.speed

            val location = locationProvider?.location ?: return Pair(speed, "--")
            if (!location.hasSpeed()) return Pair(speed, "--")
            // For example 10 m/s times 3.6 gives 36.0.
            val kilometersPerHour = location.speed.toDouble() * 3.6 //in km/h

            // Locale.ENGLISH keeps "." as the decimal mark. In miles, 36 km/h divided by 1.60934
            // gives about 22.4.
            return if (settingsManager.measureUnits == MeasureUnits.METERS)
                Pair(
                    speed, String.format(Locale.ENGLISH, "%.1f", kilometersPerHour) +
                            " ${resourceProvider.speedUnitsMeters}"
                )
            else
                Pair(
                    // 1.60934 千米 = 1 英里
                    speed, String.format(Locale.ENGLISH, "%.1f", kilometersPerHour / 1.60934) +
                            " ${resourceProvider.speedUnitsMiles}"
                )
        }

    /**
     * The label is empty, so GeometryData prints only the coordinate text on its own line.
     */
    protected fun getCoordinates(): Pair<String, String> {
            val point = getLocationPoint() ?: return Pair("", "--")
            return Pair("", getCoordinates(point, CoordinateTypeManager.CoordinateType.DMS, SystemCoordinateData(0, ""))?.text ?: "--")
        }

    /**
     * Returns the callout text, or an empty string when there is no location fix.
     */
    abstract fun getData(): String

    /**
     * 位置数据生成器
     *
     * @param locationProvider
     * @param settingsManager
     * @param resourceProvider
     */
    class LocationDataProducer(
        locationProvider: ILocationProvider?,
        settingsManager: SettingsManager,
        resourceProvider: GeometryInfoResourceProvider
    ):DataProducer(locationProvider,settingsManager,resourceProvider){
        /**
         * Output order is elevation, then coordinates.
         */
        override fun getData(): String {
            val locationPoint = getLocationPoint() ?: return ""
            // 高程
            val altitude = getElevationPair(locationPoint)
            // 坐标
            val coordinates = getCoordinates()
            return GeometryData.asString(listOf(altitude, coordinates))
        }
    }

    /**
     * 多边形轨迹数据生成器
     *
     * @param trackRepository
     * @param locationProvider
     * @param settingsManager
     * @param resourceProvider
     */
    class PolygonTrackDataProducer(
        private val trackRepository: ITrackGeometryRepository,
        locationProvider: ILocationProvider?,
        settingsManager: SettingsManager,
        resourceProvider: GeometryInfoResourceProvider
    ):DataProducer(locationProvider,settingsManager,resourceProvider){
        override fun getData(): String {
            val locationPoint = getLocationPoint() ?: return ""

            // 高程
            val altitude = getElevationPair(locationPoint)

            // 速度
            val speed = getSpeedPair()

            // Area and perimeter come only from a POLYGON track geometry. The height of its last
            // point is passed as z, and any other type leaves the params null.
            val geometryParams: GeometryParams? = trackRepository.output?.geometry?.let {
                if (it.type == Geometry.Type.POLYGON) {
                    GeometryParams.build(
                        geometry = it,
                        geometryType = Geometry.Type.POLYGON,
                        hasZ = it.hasZs,
                        z = it.getPoint(it.pointCount - 1).z
                    )
                } else {
                    null
                }
            }

            val areaPair= getAreaPair(geometryParams)

            val perimeterPair= getPerimeterPair(geometryParams)

            // Lines appear as speed, area, perimeter, then elevation.
            return GeometryData.asString(listOf(speed, areaPair, perimeterPair, altitude))
        }

        /**
         * 获取区域对
         *
         * @param geometryParams 几何参数
         */
        private fun getAreaPair(geometryParams: GeometryParams?): Pair<String, String> {
            // 面积
            val area = resourceProvider.area
            // Any params other than polygon params, including null, show "--". Polygon params give
            // param1 for area and param2 for perimeter.
            return if (geometryParams !is GeometryParams.PolygonGeometryParams)
                Pair(area, "--")
            else
                Pair(area, geometryParams.param1)
        }

        private fun getPerimeterPair(geometryParams: GeometryParams?): Pair<String, String> {
            // 周长
            val perimeter = resourceProvider.perimeter
            return if (geometryParams !is GeometryParams.PolygonGeometryParams)
                Pair(perimeter, "--")
            else
                Pair(perimeter, geometryParams.param2)
        }
    }

    /**
     * 折线轨迹数据生成器
     *
     * @param trackRepo
     * @param locationProvider
     * @param settingsManager
     * @param resourceProvider
     */
    class PolylineTrackDataProducer(
        private val trackRepo: ITrackGeometryRepository,
        locationProvider: ILocationProvider?,
        settingsManager: SettingsManager,
        resourceProvider: GeometryInfoResourceProvider
    ):DataProducer(locationProvider,settingsManager,resourceProvider){
        override fun getData(): String {
            val locationPoint = getLocationPoint() ?: return ""
            // 高度
            val altitude = getElevationPair(locationPoint)
            // 速度
            val speed= getSpeedPair()
            // Length is taken only from a POLYLINE track geometry, using the last point's height
            // as z.
            val geometryParams: GeometryParams? = trackRepo.output?.geometry?.let {
                if (it.type == Geometry.Type.POLYLINE) {
                    GeometryParams.build(
                        geometry = it,
                        geometryType = Geometry.Type.POLYLINE,
                        hasZ = it.hasZs,
                        z = it.getPoint(it.pointCount - 1).z
                    )
                } else {
                    null
                }
            }

            val totalLengthPair= getTotalLengthPair(geometryParams)

            // Lines appear as speed, total length, then elevation.
            return GeometryData.asString(listOf(speed,totalLengthPair ,altitude))
        }

        /**
         * 获取总长度对
         *
         * @param geometryParams 几何参数
         */
        private fun getTotalLengthPair(geometryParams: GeometryParams?): Pair<String, String> {
            // 长度
            val length= resourceProvider.length
            // param1 of polyline params holds the formatted length; other or null params give
            // "--".
            return if (geometryParams !is GeometryParams.PolylineGeometryParams)
                Pair(length,"--")
            else
                Pair(length, geometryParams.param1)
        }

    }
}
