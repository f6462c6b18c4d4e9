package com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity

import android.graphics.Bitmap
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geometry.Geometry

/**
 * A category symbol with the geometry type its preview is drawn for.
 */
class SymbolWrapper(
    val wrapped: Symbol?,
    val geometryType: Geometry.Type,
) {
    /**
     * Preview of the symbol; null when there is no symbol.
     */
    fun getThumbnail(width: Int, height: Int): Bitmap? = wrapped?.getThumbnail(width, height, geometryType)
}
