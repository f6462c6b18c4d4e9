package com.zenvozo.carrymap.base.core.manager.legend.model;

import java.util.List;

/**
 * Holds the legend layers of the open map.
 */
public interface LayersStorage {

    /**
     * The open map's legend layers, as LegendLayerImpl, the type the legend actions take.
     */
    List<LegendLayerImpl> getLegendLayers();
}
