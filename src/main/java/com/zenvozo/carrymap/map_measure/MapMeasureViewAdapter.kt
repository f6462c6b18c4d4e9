package com.zenvozo.carrymap.map_measure

import android.graphics.drawable.Drawable

/**
 * Returns null when the inside bar gets a mode other than length or area.
 */
internal fun MapMeasureContract.Switcher.getImage(mode: MapMeasureContract.Mode, on: Boolean): Drawable? {
    return when(this) {
        is MapMeasureContract.Switcher.INSIDE_BAR -> {
            when(mode) {
                MapMeasureContract.Mode.LENGTH -> { if (on) this.lengthOn else this.lengthOff }
                MapMeasureContract.Mode.AREA -> { if (on) this.squareOn else this.squareOff }
                else -> null
            }
        }
        is MapMeasureContract.Switcher.OUTSIDE_BAR -> {
            this.getImage(mode, on)
        }
    }
}
