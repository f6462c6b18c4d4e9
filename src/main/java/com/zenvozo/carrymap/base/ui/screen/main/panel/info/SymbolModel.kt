package com.zenvozo.carrymap.base.ui.screen.main.panel.info

import androidx.annotation.DrawableRes
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.SymbolWrapper

/**
 * An entry of a symbol grid: either a bundled image (marker and location icons) or the symbol of a
 * feature category with the category value it stands for.
 */
class SymbolModel private constructor(
    @DrawableRes val resId: Int,
    val index: Int,
    val symbol: SymbolWrapper?,
    val categoryName: Any?,
) {
    /** A bundled image at the index of its list. */
    constructor(@DrawableRes resId: Int, index: Int) : this(resId, index, null, null)

    /** A category symbol; a null category stands for the default symbol. */
    constructor(symbol: SymbolWrapper, categoryName: Any?) : this(0, -1, symbol, categoryName)
}
