/*
 * Serves the single symbol of the layer to the symbology screens by reading it from the assigner.
 * On save it puts the new symbol into the assigner, attaches the assigner to the layer's shape
 * renderer and writes the layer out.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.model;

import com.zenvozo.carrymap.base.core.manager.gpkg.SymbologyUtils;
import com.zenvozo.carrymap.sdk.carto.LayerSerializer;
import com.zenvozo.carrymap.sdk.carto.ShapeRenderer;
import com.zenvozo.carrymap.sdk.carto.SimpleSymbolAssigner;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;

/**
 * The one symbol of a layer drawn with a single symbol. Saving writes it into the layer.
 */
public class SimpleSymbolSource extends SymbolSource {

    private static final long serialVersionUID = -8443963914359926364L;

    private final GPKGMapLayer mapLayer;
    private final SimpleSymbolAssigner symbolAssigner;

    public SimpleSymbolSource(GPKGMapLayer mapLayer, SimpleSymbolAssigner symbolAssigner) {
        this.mapLayer = mapLayer;
        this.symbolAssigner = symbolAssigner;
    }

    @Override
    protected Symbol loadSymbol() {
        return symbolAssigner.getSymbol();
    }

    @Override
    public void saveSymbol(Symbol symbol) {
        // A null symbol leaves both the assigner and the layer as they were.
        if (symbol == null) {
            return;
        }
        symbolAssigner.setSymbol(symbol);
        // When getShapeRenderer gives null, the symbol stays only in the assigner and the layer is
        // not written.
        ShapeRenderer renderer = SymbologyUtils.getShapeRenderer(mapLayer);
        if (renderer != null) {
            renderer.setSymbolAssigner(symbolAssigner);
            LayerSerializer.save(mapLayer.getFeatureLayer());
        }
    }
}
