/*
 * Lists the fixed menu actions, each tied to the icon it exposes as its line-menu image.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.line_menu

import com.zenvozo.carrymap.base.core.MapIconName

enum class ActionItem(override val menuImage: MapIconName) : LineMenuItem {
    ADD_BOOKMARK(MapIconName.img_map_dots_menu_bookmark),
    EXPORT_PDF(MapIconName.img_map_dots_menu_print),
    PROJECT_SHARE(MapIconName.img_action_share)
}
