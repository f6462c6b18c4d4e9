/*
 * Builds multi-layer symbols for measured lines and areas from colour resources. Both symbols
 * share one outline stack added by addOutline; the fill variant adds its fill layer before calling
 * it. Each call returns a new symbol, so one symbol's layers are never shared with another.
 */
package com.zenvozo.carrymap.base.core

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.sdk.display.LineSymbolEx
import com.zenvozo.carrymap.sdk.display.MultiLayerSymbol
import com.zenvozo.carrymap.sdk.display.SimpleFillSymbol
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol
import com.zenvozo.carrymap.sdk.display.SimpleMarkerSymbol
import com.zenvozo.carrymap.sdk.display.Symbol

/**
 * Symbols of the measuring tool: a dashed line over a wider solid one, with round vertices; the
 * area symbol adds a translucent fill under it.
 */
object SymbolUtils {

    @JvmStatic
    fun createLineSymbol(): Symbol {
        val symbol = MultiLayerSymbol()
        addOutline(symbol)
        return symbol
    }

    @JvmStatic
    fun createFillSymbol(): Symbol {
        val symbol = MultiLayerSymbol()
        // The fill is added before the outline layers, so the outline comes after it in the stack.
        symbol.addLayer(SimpleFillSymbol(SimpleFillSymbol.Style.SOLID, ADE.getColor(R.color.color_measure_fill)))
        addOutline(symbol)
        return symbol
    }

    private fun addOutline(symbol: MultiLayerSymbol) {
        val dash = ADE.getColor(R.color.color_measure)
        val back = ADE.getColor(R.color.color_measure_base)
        // Each pair is a base-coloured layer followed by a narrower dash-coloured one: 1.1 against
        // 0.9 for the lines, and 10/3 against 8/3 for the vertex circles. Both widths shrink by
        // the same amount, so the base colour shows as an even rim around the dash colour.
        symbol.addLayer(SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, back, 1.1, LineSymbolEx.JoinType.BEVEL))
        symbol.addLayer(SimpleLineSymbol(SimpleLineSymbol.Style.DASH, dash, 0.9, LineSymbolEx.JoinType.BEVEL))
        symbol.addLayer(SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, back, 10.0 / 3.0))
        symbol.addLayer(SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, dash, 8.0 / 3.0))
    }
}
