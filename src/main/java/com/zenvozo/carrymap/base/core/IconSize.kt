/*
 * Lists icon sizes in millimetres. px converts the value on every read, so entries that share a
 * value render at the same pixel size.
 */
package com.zenvozo.carrymap.base.core

import com.zenvozo.carrymap.controls.DEImageSource

enum class IconSize(val mm: Double) {
    MAP_BUTTON(7.5),
    LINE_MENU(7.5),
    BUBBLE_CLOSE(9.0),
    CELL(6.0),
    CANCEL_DOWNLOAD(5.5),
    EDIT_PROJECT_NAME(5.0),
    ARROW(4.0),
    DIALOG(7.5),
    ACTION(6.0),
    SYSTEM_BAR(6.0),
    CALLOUT_MENU(6.0),
    LEGEND(6.0),
    ATTACH_PREVIEW(15.0);

    val px: Int
        get() = DEImageSource.mmToPx(mm)
}
