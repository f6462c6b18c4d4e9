package com.zenvozo.carrymap.sdk.geodatabase.geometry_storage

import java.io.File
import java.io.Serializable

/**
 * 初始化用于持久化线要素的必要信息
 * @param keyFieldName key所在的field名称
 * @param shapeFieldName 线要素所在field名称
 * @param geometryTypeFieldName 线要素图形名称所在field名称
 * @param gpkgFile 指定的gpkg文件，如果为null，则会在手机指定路径上创建
 * @param featureClassName gpkg文件中featureClass的名称
 * @param hasZs ture: feature包含z值， false: feature不包含z值
 * @param customData 自定义字段
 */
data class StorageInput(
    val keyFieldName: String?,
    val shapeFieldName: String?,
    val geometryTypeFieldName: String?,
    val gpkgFile: File?,
    val featureClassName: String?,
    val hasZs: Boolean,
    val customData: Array<TrackCustomValue>?,
) : Serializable
