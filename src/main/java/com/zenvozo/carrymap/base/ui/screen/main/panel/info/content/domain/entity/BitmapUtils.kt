package com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity

import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.SymbolModel

object BitmapUtils {

    /**
     * The image of the entry: its bundled drawable, or the preview of its category symbol at the
     * size of a layer symbol preview. Null when there is nothing to draw.
     */
    @JvmStatic
    fun getBitmap(symbolModel: SymbolModel, context: Context): Bitmap? {
        val symbol = symbolModel.symbol
        // A category symbol wins; category entries are built with resId 0.
        if (symbol != null) {
            // Sizes are in pixels, taken from the dimension resources.
            val width = context.resources.getDimensionPixelSize(R.dimen.gpkg_symbol_preview_w)
            val height = context.resources.getDimensionPixelSize(R.dimen.gpkg_symbol_preview_h)
            return symbol.getThumbnail(width, height)
        }
        // Zero is not a resource id, so an entry with neither a symbol nor an image gives null.
        if (symbolModel.resId == 0) return null
        // The drawable is drawn at its intrinsic size.
        return ContextCompat.getDrawable(context, symbolModel.resId)?.toBitmap()
    }
}
