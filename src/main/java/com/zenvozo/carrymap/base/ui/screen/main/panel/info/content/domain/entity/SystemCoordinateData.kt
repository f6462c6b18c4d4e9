package com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity

import java.io.Serializable

/**
 * The chosen coordinate system: its WKID (0 when none is chosen) and its name, empty when it has
 * none.
 */
data class SystemCoordinateData(
    val systemCoordinateWkid: Int,
    val systemCoordinateAlias: String,
) : Serializable
