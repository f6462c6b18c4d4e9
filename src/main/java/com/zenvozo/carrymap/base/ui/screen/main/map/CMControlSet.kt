/*
 * Reports whether a map control is enabled in settings; only ZOOM depends on a setting.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map

import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager

fun SettingsManager.isControlTurnedOn(controlType: ControlType) = when (controlType) {
   ControlType.ZOOM -> isShowZoomButtons()
    else -> true
}
