package com.zenvozo.carrymap.base.core.manager.legend.model;

import com.zenvozo.carrymap.base.ui.screen.main.repo.IMapViewRepository;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * What the map view shows, read when asked: where the map is and its layers. The view is held
 * weakly, so a storage kept longer than the screen answers nothing.
 */
public class MapViewStorage implements IMapViewRepository {

    private final WeakReference<MapView> mapView;

    public MapViewStorage(MapView mapView) {
        // Held weakly, so a kept storage never keeps the view and its screen alive.
        this.mapView = new WeakReference<>(mapView);
    }

    @Override
    public MapState getMapState() {
        MapView view = mapView.get();
        // A map that draws nothing yet has no state to keep.
        return view == null || !view.isDrawLayers() ? null : view.getMapState();
    }

    /** The layers of the map from the bottom up; null once the view is gone. */
    public List<MapLayer> getMapLayers() {
        MapView view = mapView.get();
        // Lowest priority first, the order in which a saved project lists its layers.
        return view == null ? null : view.getLayers(MapView.LayerPriorityOrder.INC);
    }
}
