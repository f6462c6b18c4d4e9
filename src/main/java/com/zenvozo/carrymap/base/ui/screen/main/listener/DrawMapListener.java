/*
 * Gathers the layer and drawing requests the host passes on to the map: starting a drawing in a
 * legend layer with its creation data, adding and removing layers, listening to layer events and
 * turning on auto-saving of the map state.
 */
package com.zenvozo.carrymap.base.ui.screen.main.listener;

import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.view.map.listener.LayerListener;

/**
 * Layer and drawing actions that the host hands on to the map.
 */
public interface DrawMapListener {
    void startDraw(LegendLayerImpl layer, FeatureCreation.InitData initData);

    void addLayer(MapLayer layer);

    void addLayerListener(LayerListener listener);

    void removeLayer(MapLayer layer, boolean isReinit);

    void setAutoSaveMapState();
}
