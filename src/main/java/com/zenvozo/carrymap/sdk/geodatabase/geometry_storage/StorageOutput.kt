/*
 * Copies a recorded track into a new geometry of the requested type and builds the stored shape on
 * demand. Polygons are topologically simplified and rejected when too small. The result is then
 * generalized by the tolerance, unless the tolerance is zero or the shape has two points or fewer.
 * Any failure along the way yields null.
 */
package com.zenvozo.carrymap.sdk.geodatabase.geometry_storage

import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator

import java.io.Serializable
import java.util.HashMap

import kotlin.jvm.JvmStatic

class StorageOutput internal constructor(
    val trackLine: Geometry,
    val type: Geometry.Type,
    val customValues: @JvmSuppressWildcards HashMap<String, Any>,
    private val epsilon: Double
) : Serializable {

    /**
     * Computed on every read with no caching, so each access reruns the copy, simplify and
     * generalize steps.
     */
    val geometry: Geometry?
        get() {
            return getGeneralizedGeometry(trackLine, type, epsilon)
        }

    companion object {

        /**
         * 对指定轨迹的点集构建几何
         * @param trackLine [Geometry] 轨迹点几何
         * @param type [Geometry.Type] 几何类型
         * @param epsilon [Double] 压缩精度
         * @return [Geometry]
         */
        @JvmStatic
        fun getGeneralizedGeometry(
            trackLine: Geometry,
            type: Geometry.Type,
            epsilon: Double
        ): Geometry? {
            val rawGeometry = getClosedGeometry(trackLine, type)
            if (rawGeometry == null) {
                //图形简化失败，或者图形点数量不够
                return null
            }
            if (rawGeometry.pointCount <= 2) {
                return rawGeometry
            }
            if (epsilon == 0.0) {
                //精度为0，直接返回原始几何
                return rawGeometry
            }
            val generalized = rawGeometry.generalize(epsilon)
            // A generalization that returns nothing or removes every point counts as failure; it
            // does not fall back to the ungeneralized shape.
            return if (generalized != null && generalized.pointCount != 0) {
                generalized
            } else null
        }

        /**
         * 指定的类型构造图形
         * @param rawGeometry [Geometry]
         * @param type [Geometry.Type]
         * @return [Geometry]
         */
        private fun getClosedGeometry(
            rawGeometry: Geometry,
            type: Geometry.Type
        ): Geometry? {
            // The copy keeps the source's Z flag, drops M values and is tagged WGS84 whatever the
            // source reference was.
            val clone = Geometry(type, rawGeometry.hasZs, false, SpatialReference.wgs84()).apply {
                addPoints(rawGeometry.points)
            }
            if (clone.type != Geometry.Type.POLYGON) return clone
            //只对面要素正确性安全判断
            val simplify = TopologicalOperator.simplify(clone) ?: return null
            if (simplify.pointCount < 4) return null
            return simplify
        }
    }
}
