package com.zenvozo.carrymap.base.ui.view

import android.graphics.PointF
import android.graphics.Rect

import com.zenvozo.carrymap.sdk.display.DisplayTransformation
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator
import com.zenvozo.carrymap.sdk.geometry.UnitConverter

/**
 * Возвращает ключ карты
 */
val DisplayTransformation.key: MapStateKey
    get() {
        // The key depends only on projection, whole-number scale and device size, so views that
        // differ only by a fractional scale share the same key.
        val deviceRect: Rect = deviceRect
        return MapStateKey(
            spatialReference.projection,
            planarScale.toInt(),
            deviceRect.width(),
            deviceRect.height()
        )
    }

/**
 * Рассчитывает максимальное расстояние от центра до четырёх точек,
 * отстоящих от него на экране на radius вверх, вниз, влево и вправо.
 * @param center центр видимой области
 *
 * @return максимальное расстояние в заданных единицах.
 *
 */
fun DisplayTransformation.maxDistance(
    center: GeoPoint,
    radius: Float,
    units: UnitConverter.LinearUnits
): Double {
    // The center is projected to the screen, and the sample points are radius pixels away from it
    // along the screen axes.
    val screenCenterPoint = mapToDevice(center)

    val points =
        listOf(
            PointF(screenCenterPoint.x, screenCenterPoint.y + radius),
            PointF(screenCenterPoint.x, screenCenterPoint.y - radius),
            PointF(screenCenterPoint.x + radius, screenCenterPoint.y),
            PointF(screenCenterPoint.x - radius, screenCenterPoint.y)
        )

    val maxDistanceDevice =
        points.map { point ->
            val pointMap = deviceToMap(point)
            TopologicalOperator.geodesicDistance(pointMap, center.toGeometry(), units)
        }.fold(0.0) { acc, distance -> if (distance > acc) distance else acc }
    return maxDistanceDevice
}

/**
 * Рассчитывает среднее арифметическое расстояний от центра до четырёх точек,
 * отстоящих от него на экране на radius вверх, вниз, влево и вправо.
 * @param center центр видимой области
 *
 * @return расстояние в заданных единицах.
 *
 */
fun DisplayTransformation.averageDistance(
    center: GeoPoint,
    radius: Float,
    units: UnitConverter.LinearUnits
): Double {
    val screenCenterPoint = mapToDevice(center)
    val points =
        listOf(
            PointF(screenCenterPoint.x, screenCenterPoint.y + radius),
            PointF(screenCenterPoint.x, screenCenterPoint.y - radius),
            PointF(screenCenterPoint.x + radius, screenCenterPoint.y),
            PointF(screenCenterPoint.x - radius, screenCenterPoint.y)
        )
    val distances =
        points.map { point ->
            val pointMap = deviceToMap(point)
            TopologicalOperator.geodesicDistance(pointMap, center.toGeometry(), units)
        }
    // Always divides by four, the number of sample points.
    return distances.sum() / distances.size
}
