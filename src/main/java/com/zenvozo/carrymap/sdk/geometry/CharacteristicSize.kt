/*
 * Measures a geometry in its own orientation and builds dimension lines beside it. It rotates the
 * shape about its extent centre by minus its direction, reads width and height from the
 * straightened extent, and pads copies of that extent on chosen sides. It then rotates those
 * rectangles back to map orientation and takes one edge from each as the width and height lines.
 * The second constructor first turns a millimetre padding into the geometry's own units.
 */
package com.zenvozo.carrymap.sdk.geometry

import android.graphics.Matrix

import com.zenvozo.carrymap.sdk.map.MapState
import com.zenvozo.carrymap.sdk.util.SDKUtils

/**
 *
 * @param geometry 原始图形
 * @param geoOffset 外扩值（真实单位距离）米 度
 */
class CharacteristicSize(
        geometry: Geometry,
        geoOffset: Double
) {
    val direction: Double
    val widthGeometry: Geometry
    val heightGeometry: Geometry
    val extent: Envelope
    val width: Double
    val height: Double

    init {
        //计算几何方位角
        val calcDirection = geometry.calcDirection()
        //临时几何对象
        val clone = geometry.clone()
        //拿到几何最小外包矩形
        val bound = clone.extent
        //获取外包矩形中心点
        val center = bound.center
        //使用矩阵进行转换，将图形摆正
        val matrix = Matrix().apply {
            // Android composes these as translate to origin, rotate by the negative direction in
            // degrees, translate back, which gives a rotation about the extent centre.
            preTranslate(-center.x.toFloat(), -center.y.toFloat())//平移到原点去
            postRotate(-calcDirection.toFloat())//使用负的旋转方位角进行变换
            postTranslate(center.x.toFloat(), center.y.toFloat())//在原点平移回去
        }
        //将几何对象中的点摆正
        val boundRectGeometry = matrix.transform(geometry)
        //获取摆正后的几何的最小外包矩形
        val dummyExtent = boundRectGeometry.extent

        //获取几何宽高
        val width = dummyExtent.width
        val height = dummyExtent.height
        val widthBound: Envelope
        val heightBound: Envelope
        // Picks which sides get half the offset: a positive direction pads top and right, exactly
        // -90 pads bottom and left, and anything else, including 0, pads top and left; with
        // geoOffset 10 each padded side moves by 5.
        if (calcDirection > 0) {
            //获取绘制矩形扩展值
            val offset = geoOffset / 2
            widthBound = Envelope(dummyExtent.xMin, dummyExtent.yMin, dummyExtent.xMax, dummyExtent.yMax + offset, dummyExtent.spatialReference)
            heightBound = Envelope(dummyExtent.xMin, dummyExtent.yMin, dummyExtent.xMax + offset, dummyExtent.yMax, dummyExtent.spatialReference)
        } else if (calcDirection == -90.0) {
            val offset = geoOffset / 2
            widthBound = Envelope(dummyExtent.xMin, dummyExtent.yMin - offset, dummyExtent.xMax, dummyExtent.yMax, dummyExtent.spatialReference)
            heightBound = Envelope(dummyExtent.xMin - offset, dummyExtent.yMin, dummyExtent.xMax, dummyExtent.yMax, dummyExtent.spatialReference)
        } else {
            val offset = geoOffset / 2
            widthBound = Envelope(dummyExtent.xMin, dummyExtent.yMin, dummyExtent.xMax, dummyExtent.yMax + offset, dummyExtent.spatialReference)
            heightBound = Envelope(dummyExtent.xMin - offset, dummyExtent.yMin, dummyExtent.xMax, dummyExtent.yMax, dummyExtent.spatialReference)
        }
        //新的包络以边框为准，每边扩充
        val screenSafeBound = Envelope(
                dummyExtent.xMin - geoOffset, dummyExtent.yMin - geoOffset,
                dummyExtent.xMax + geoOffset, dummyExtent.yMax + geoOffset, dummyExtent.spatialReference
        )
        //包络转几何（矩形）
        val geoWidthBound = widthBound.toGeometry()
        val geoHeightBound = heightBound.toGeometry()
        val geoScreenSafeBound = screenSafeBound.toGeometry()
        //几何进行逆转换，达到摆正正常的地图位置
        matrix.invert(matrix)
        val widthGeo = matrix.transform(geoWidthBound)
        val heightGeo = matrix.transform(geoHeightBound)
        val boundGeo = matrix.transform(geoScreenSafeBound)
        val spatialReference = geometry.spatialReference
        //宽度线和高度线
        val wGeo = Geometry(Geometry.Type.POLYLINE, false, false, spatialReference)
        val hGeo = Geometry(Geometry.Type.POLYLINE, false, false, spatialReference)
        //从包络点集中取出两条边的端点
        when {
            // Indices follow Envelope.toGeometry's order, 0 (xMin,yMin), 1 (xMax,yMin), 2
            // (xMax,yMax), 3 (xMin,yMax), 4 repeating 0, so 2–3 is the padded top edge and 1–2 the
            // padded right edge.
            calcDirection > 0 -> {
                //第0个点处于矩形的左下角，按逆时针排列
                //求宽度线，2、3两个点之间的线段
                wGeo.addPoint(widthGeo.getPoint(2))
                wGeo.addPoint(widthGeo.getPoint(3))
                //求高度线，1、2两个点之间的线段
                hGeo.addPoint(heightGeo.getPoint(1))
                hGeo.addPoint(heightGeo.getPoint(2))
            }
            // Here 1–4 runs along the padded bottom edge and 4–3 along the padded left edge.
            calcDirection == -90.0 -> {
                //1、4两个点之间的线段
                wGeo.addPoint(widthGeo.getPoint(1))
                wGeo.addPoint(widthGeo.getPoint(4))
                //高度线，4、3两个点之间的线段
                hGeo.addPoint(heightGeo.getPoint(4))
                hGeo.addPoint(heightGeo.getPoint(3))
            }
            else -> {
                // Same top edge as the positive case, paired with the left edge 4–3 that the else
                // branch above padded.
                wGeo.addPoint(widthGeo.getPoint(2))
                wGeo.addPoint(widthGeo.getPoint(3))
                hGeo.addPoint(heightGeo.getPoint(4))
                hGeo.addPoint(heightGeo.getPoint(3))
            }
        }
        // Extent of the rotated-back rectangle, so for a tilted shape it exceeds the padded
        // straightened box; width and height stay unpadded, in the straightened frame.
        extent = boundGeo.extent
        this.width = width
        this.height = height
        this.direction = calcDirection
        this.widthGeometry = wGeo
        this.heightGeometry = hGeo
    }

    /**
     *
     * @param geometry 输入图形
     * @param mmOffset 外扩值（单位毫米）
     * @param mapState [MapState]
     */
    constructor(geometry: Geometry, mmOffset: Double, mapState: MapState) : this(geometry,
            getGeometryOffset(mmOffset, mapState, geometry.spatialReference))

    companion object {
        /**
         * 获取几何体的外扩范围
         * @param mmOffset 度量单位：毫米
         * @param mapState [MapState]
         * @return [Double]
         */
        fun getGeometryOffset(mmOffset: Double, mapState: MapState, sr: SpatialReference?): Double {
            // Millimetres go to device pixels, then to a distance in the map's units, then into
            // the units of sr; a null sr passes null units to the converter.
            val pxOffset = SDKUtils.mmToPx(mmOffset)//将毫米转换为像素
            //根据像素距离获取地图度量距离，单位：地图配置的单位类型
            val mapMeasure: Double = mapState.deviceToMapMeasure(pxOffset.toDouble())
            //转换为当前图形自身距离需要与图形自身的单位一致
            return UnitConverter.convertUnits(mapMeasure, mapState.units, sr?.units)
        }
    }
}
