package com.zenvozo.carrymap.base.core

import com.zenvozo.carrymap.base.core.manager.project.model.Layer
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.map.MapState
import com.google.gson.annotations.SerializedName

import java.io.File
import java.io.Serializable

/**
 * carrymap地图包
 *
 * 数据: [caption] + [position] + [sources]
 */
class MapPackage(
    caption: String,
    position: Position?
) : Serializable {

    companion object {
        const val TYPE = "cmprj"
    }

    var caption: String = caption
    var position: Position? = position
    var sources: ArrayList<Source> = arrayListOf()

    /**
     * 图层
     *
     * 根据地图包解压目录，为每个图源生成图层
     */
    fun getLayers(packageDir: File): List<Layer> {
        // One layer per source, in source order; packageDir is the unpacked package directory.
        return this.sources.map { Layer(it, packageDir) }
    }

    /**
     * 地图位置
     *
     * @param x x坐标
     * @param y y坐标
     * @param planarScale 地图比例尺
     * @param coordinateSystem 地图坐标系
     */
    data class Position(
        var x: Double = 0.0,
        var y: Double = 0.0,
        var planarScale: Double = 0.0,
        var coordinateSystem: CoordinateSystem = CoordinateSystem()
    ) : Serializable {
        fun toGeoPoint() = GeoPoint(x, y, coordinateSystem.toSpatialRef())

        companion object {
            /**
             * 地图状态 [MapState]
             * @return [Position] 地图位置类
             */
            fun create(mapState: MapState): Position {
                return mapState.getPackagePosition()
            }
        }
    }

    /**
     * 地图坐标系
     *
     * @param wkid crs的wkid, 如WGS84 for wkid == 4326
     * @param wkt wkt字符串,如 'PROJCS["China_2000_3_Degree_GK_Zone_25",GEOGCS["GCS_China_2000",xxx.]]'
     * @param projection projection proj4s字符串,如 '+proj=tmerc +lat_0=0 +lon_0=75 +k=1'
     */
    data class CoordinateSystem(
        var wkid: Int? = null,
        var wkt: String? = null,
        var projection: String = ""
    ) : Serializable {
        fun toSpatialRef(): SpatialReference? {
            // A wkid of 0 is treated as unset, so lookup falls through to wkt and then to the
            // proj4 string; the first usable field wins in that order.
            wkid?.let { if (it != 0) return SpatialReference(it) }
            wkt?.let { return SpatialReference(it, SpatialReference.Type.WKT) }
            if (projection.isNotEmpty()) return SpatialReference(
                projection,
                SpatialReference.Type.PROJ4
            )
            // Null when no field is usable, so the resulting GeoPoint is built without a spatial
            // reference.
            return null
        }
    }

    /**
     * Source图源
     *
     * @param type data type:
     * [SourceType.cmf], [SourceType.mbtiles], [SourceType.gpkg], [SourceType.mark],
     * [SourceType.wms], [SourceType.ags], [SourceType.osm]
     * @param src src on network or file path
     * @param caption data title
     * @param visible layer to be visible
     * @param objectCreationDate time millisecond time stamp
     * @param legend legend items, describing renderer
     */
    class Source(
        type: SourceType,
        projectDir: String,
        source: String

    ) : Serializable {
        /**
         * Gson reads and writes the type as a plain string under the key "type"; the typed
         * property has no backing field and goes through this string.
         */
        @SerializedName("type")
        private var _typeStr: String? = null
        var src: String
        var caption: String? = null
        var visible: Boolean? = null
        var objectCreationDate: Long? = null
        var legend: List<LegendItem>? = null

        init {
            // Must run before src is set, since the setter fills the serialized string that the
            // getter later reads.
            _typeStr = type.name
            this.src = when (type) {
                SourceType.cmf, SourceType.mbtiles, SourceType.gpkg, SourceType.ags, SourceType.osm,
                SourceType.wms -> source
                // remap mark source to full local path
                SourceType.mark -> File(projectDir, ".graphic_notes.gpkg").absolutePath
            }
        }

        val notNullCaption: String
            get() = caption ?: ""

        val notNullVisible: Boolean
            get() = visible ?: true

        var type: SourceType
            get() {
                for (type in SourceType.values()) {
                    // The stored name is lowercased before comparison, so "CMF" or "Mbtiles" from
                    // a package file still resolve, since all enum names are lowercase.
                    if (type.name == _typeStr?.lowercase()) return type
                }
                // Reading type throws when the stored string is null or matches no SourceType, so
                // a package with an unknown type fails on first access, not on load.
                throw MapPackageException.FAIL("wrong SourceType")
            }
            set(value) {
                _typeStr = value.name
            }

        fun getLayers(): ArrayList<Layer>? {
            return this.legend?.let {
                // Legend items are reversed before becoming layers, so the first legend entry ends
                // up last in the returned list.
                val list = it.reversed().map { item ->
                    Layer(item)
                }
                ArrayList(list)
            }
        }

    }


    /**
     * 图例项
     *
     * @param caption graphic item title
     * @param uid graphic item ID
     * @param expanded layer legend items to be expanded
     * @param visible layer legend items to be visible
     * @param items 子图例项
     */
    class LegendItem(
        var caption: String?,
        var uid: String?,
        var expanded: Boolean?,
        var visible: Boolean?,
        var items: List<LegendItem>? = null
    ) : Serializable {

        val notNullCaption: String
            get() = caption ?: ""

        val notNullVisible: Boolean
            get() = visible ?: true

        /**
         * 图层
         * @return [ArrayList]<[Layer]> 图层[Layer]集合
         */
        fun getLayers(): ArrayList<Layer>? {
            return this.items?.let {
                // Child items are reversed the same way as at the source level, keeping layer
                // order consistent across nesting levels.
                val list = it.reversed().map { item ->
                    Layer(item)
                }
                ArrayList(list)
            }
        }
    }

    /**
     * 地图型
     *
     * [cmf], [mbtiles], [wms]
     *
     */
    enum class SourceType : Serializable { cmf, mbtiles, gpkg, mark, wms, ags, osm }

}
