package com.zenvozo.carrymap.base.ui.screen.main.map.geometry_info_callout.model

/**
 * 几何信息资源提供
 *
 * @property elevation 海拔
 * @property length 长度
 * @property speed 速度
 * @property area 面积
 * @property perimeter 周长
 * @property speedUnitsMeters 速度米单位
 * @property speedUnitsMiles 速度英里单位
 */
data class GeometryInfoResourceProvider(
    val elevation: String,
    val length: String,
    val speed: String,
    val area: String,
    val perimeter: String,
    val speedUnitsMeters: String,
    val speedUnitsMiles: String
)
