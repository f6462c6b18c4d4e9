package com.zenvozo.carrymap.base.core.model

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.gpkg.GpkgSymbolManager
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.FieldItemModel
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.carto.ShapeRenderer
import com.zenvozo.carrymap.sdk.carto.SimpleSymbolAssigner
import com.zenvozo.carrymap.sdk.carto.UniqueValueSymbolAssigner
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geometry.Geometry

/**
 * The symbol a feature is drawn with, worked out from its layer's symbology and the feature's
 * values, so a feature being created or edited shows as it will on the map.
 */
object SymbolUtils {

    /**
     * The symbol of the feature of the row; a feature whose layer gives none gets the default
     * symbol of its geometry type.
     */
    fun getSymbol(storeRow: StoreRow): Symbol {
        // Only a loaded layer that is not disposed is asked for its symbology. Otherwise the
        // default symbol is used.
        val layer = storeRow.editableLayer?.takeIf { !it.isDispose && it.isLoad }?.featureLayer
        val symbol = layer?.let { featureLayer ->
            symbolOf(featureLayer, storeRow.featureRef?.oid) { field -> storeRow.getValue(field) }
        }
        if (symbol != null) return symbol
        val manager = GpkgSymbolManager()
        val color = ADE.getColor(R.color.gpkg_symbol_default_color)
        // Falls back to the point symbol when the manager has none for the row's geometry type, so
        // this always returns a symbol.
        return manager.getSymbol(storeRow.geometryType, color) ?: manager.getSymbol(Geometry.Type.POINT, color)
    }

    /**
     * The symbol of the feature with the values shown for it; null when the layer gives none.
     *
     * @param featureId the stored feature, null for one not stored yet
     */
    fun getSymbol(layer: FeatureLayer, featureId: Long?, fieldItemModels: List<FieldItemModel>): Symbol? =
        symbolOf(layer, featureId) { field -> fieldItemModels.firstOrNull { it.field.name == field.name }?.value }

    /**
     * Only the first field of a unique-value renderer is matched. Values compare as text: an Int 3
     * matches an entry value of Long 3, because both read "3".
     */
    private fun symbolOf(layer: FeatureLayer, featureId: Long?, valueOf: (Field) -> Any?): Symbol? {
        val assigner = try {
            // A renderer lookup that throws IllegalArgumentException counts as no renderer.
            layer.getRenderer(ShapeRenderer::class.java)?.symbolAssigner
        } catch (e: IllegalArgumentException) {
            null
        }
        val symbol = when (assigner) {
            is SimpleSymbolAssigner -> assigner.symbol
            is UniqueValueSymbolAssigner -> {
                // The category whose value equals the feature's value of the category field, by
                // text; otherwise the default category.
                val value = layer.featureClass?.getField(assigner.getFieldName(0))?.let(valueOf)?.toString()
                // A feature with no value for the category field gets the default category.
                val entry = if (value == null) null
                else (0 until assigner.entryCount).firstOrNull { assigner.getEntryValue(it)?.toString() == value }
                if (entry != null) assigner.getEntrySymbol(entry) else assigner.defaultEntrySymbol
            }
            else -> null
        }
        // With any other renderer or no symbol, a stored feature gets the symbol the layer gives
        // for its id. A feature not stored yet gets null.
        return symbol ?: featureId?.let { layer.getFeatureSymbol(it) }
    }
}
