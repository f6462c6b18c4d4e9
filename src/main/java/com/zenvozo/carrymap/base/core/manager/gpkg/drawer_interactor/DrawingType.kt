/*
 * Chooses which of the two drawers DrawerProvider.getDrawer returns.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.drawer_interactor

enum class DrawingType {
    STRAIGHT_LINE,FREEHAND
}
