package com.zenvozo.carrymap.base.core.manager.gpkg.model;

import com.zenvozo.carrymap.sdk.carto.UniqueValueSymbolAssigner;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;

/**
 * The symbol of one category of a layer drawn by categories, or of its default category. The
 * symbology screen writes the categories into the layer.
 */
public class UniqueSymbolSource extends SymbolSource {

    private static final long serialVersionUID = 6364575922113932575L;

    /** Index of the default category. */
    private static final int DEFAULT = -1;

    private final GPKGMapLayer mapLayer;
    private final UniqueValueSymbolAssigner symbolAssigner;
    private final int index;
    /** The symbol saved last; it is read back before the assigner's. */
    private Symbol symbol;

    /** The default category. */
    public UniqueSymbolSource(GPKGMapLayer mapLayer, UniqueValueSymbolAssigner symbolAssigner) {
        this(mapLayer, symbolAssigner, DEFAULT);
    }

    /** The category at the index of the assigner. */
    public UniqueSymbolSource(GPKGMapLayer mapLayer, UniqueValueSymbolAssigner symbolAssigner, int index) {
        this.mapLayer = mapLayer;
        this.symbolAssigner = symbolAssigner;
        this.index = index;
    }

    @Override
    protected Symbol loadSymbol() {
        // A saved symbol comes before the assigner's, so a category past the assigner's entries
        // still reads back what was saved.
        if (symbol != null) {
            return symbol;
        }
        if (index == DEFAULT) {
            return symbolAssigner.getDefaultEntrySymbol();
        }
        // An index past the entries, e.g. index 3 with 3 entries, reads as no symbol instead of
        // failing.
        return index < symbolAssigner.getEntryCount() ? symbolAssigner.getEntrySymbol(index) : null;
    }

    @Override
    public void saveSymbol(Symbol symbol) {
        // Kept even when the index is past the entries and the assigner is left unchanged;
        // loadSymbol then returns this one.
        this.symbol = symbol;
        if (index == DEFAULT) {
            symbolAssigner.setDefaultEntrySymbol(symbol);
        } else if (index < symbolAssigner.getEntryCount()) {
            symbolAssigner.setEntrySymbol(index, symbol);
        }
    }
}
