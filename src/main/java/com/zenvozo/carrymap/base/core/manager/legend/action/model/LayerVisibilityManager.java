package com.zenvozo.carrymap.base.core.manager.legend.action.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.sdk.map.layer.IGroupLayer;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;

/**
 * Remembers whether a layer was shown before the user first switched it, by the layer's data, so
 * resetting puts the layer back that way with all its inner layers shown.
 */
public class LayerVisibilityManager {

    private static final String PREFERENCES = "layer_visibility";

    private final SharedPreferences preferences;

    public LayerVisibilityManager(Context context) {
        // The application context is used, so the manager keeps no screen alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Called after the user switched the layer; the first switch records the state before it. */
    public void onVisibilityChanged(LegendLayerImpl layer) {
        // Keyed by the source's pointer, so two legend layers on the same data share one record.
        String key = layer.getSource().getPointer();
        if (!preferences.contains(key)) {
            // Called after the switch, so the state before it is the opposite of the current one.
            preferences.edit().putBoolean(key, !layer.isVisible()).apply();
        }
    }

    /** Shows the layer as it was before the user's switches, with all its inner layers shown. */
    public void reset(LegendLayerImpl layer) {
        String key = layer.getSource().getPointer();
        // A layer never switched resets to shown.
        boolean visible = preferences.getBoolean(key, true);
        // The record is dropped before the map layer check, so a gone layer forgets it too and its
        // next switch records afresh.
        preferences.edit().remove(key).apply();
        MapLayer mapLayer = layer.getMapLayer();
        if (mapLayer == null || mapLayer.isDispose()) {
            return;
        }
        showInner(mapLayer);
        layer.setVisible(visible);
    }

    /**
     * Recurses through nested groups, so every inner layer at any depth is shown.
     */
    private static void showInner(MapLayer layer) {
        if (!(layer instanceof IGroupLayer)) {
            return;
        }
        for (MapLayer inner : ((IGroupLayer) layer).getLayers()) {
            inner.setVisible(true);
            showInner(inner);
        }
    }
}
