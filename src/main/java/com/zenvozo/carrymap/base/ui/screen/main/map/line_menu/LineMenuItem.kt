/*
 * Common sealed, serializable type for line-menu entries, each exposing a menu icon.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.line_menu

import com.zenvozo.carrymap.base.core.MapIconName

import java.io.Serializable

sealed interface LineMenuItem: Serializable {
    val menuImage: MapIconName
}
