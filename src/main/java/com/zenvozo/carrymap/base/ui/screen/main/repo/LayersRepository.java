package com.zenvozo.carrymap.base.ui.screen.main.repo;

import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers the map view holds now; a copy, so identify can walk it off the main thread.
 */
public class LayersRepository implements ILayersRepository {
    private final MapView mapView;

    public LayersRepository(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public List<MapLayer> getLayers() {
        // No map view gives an empty list, so callers never get null.
        if (mapView == null) {
            return new ArrayList<>();
        }
        // A copy, so later changes to the map's layers do not alter a list already handed out.
        return new ArrayList<>(mapView.getLayers());
    }
}
