/*
 * Map screen modes that ControlType.getVisibleModes checks controls against.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map

enum class Mode {
    EMPTY,
    VIEW_UNKNOWN_SR,
    VIEW,
    EDIT,
    FINISH_TRACK,
    MEASURE,
    TARGET,
    GRAPHIC_NOTE,
}
