package com.zenvozo.carrymap.sdk.geodatabase.geometry_storage

import com.zenvozo.carrymap.sdk.geodatabase.Field

import java.io.Serializable

/**
 * 轨迹自定义字段数据
 */
data class TrackCustomValue(
        val fieldName: String,
        val fieldType: Field.Type,
        val value: Serializable?
) : Serializable
