package com.zenvozo.carrymap.sdk.map.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.view.map.MapView;

/**
 * A part of a map view that keeps its own state (location, drawing, graphics, ...). Its state is
 * saved and restored with the view.
 */
public abstract class MapManager {

    protected final MapView mapView;
    protected final Context context;

    protected MapManager(MapView mapView) {
        this.mapView = mapView;
        // The context is taken once from the view, when the manager is created.
        this.context = mapView.getContext();
    }

    public MapView getMapView() {
        return mapView;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * The view's map state, or null while it draws no layers.
     */
    protected MapState getMapState() {
        // Subclasses must handle null here.
        return mapView.isDrawLayers() ? mapView.getMapState() : null;
    }

    protected int getColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    protected int getDimensionPixelSize(int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * The number written in a dimension or float resource, without converting its unit.
     */
    protected float getFloat(int res) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(res, value, true);
        if (value.type == TypedValue.TYPE_FLOAT) {
            return value.getFloat();
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return TypedValue.complexToFloat(value.data);
        }
        // For example, a float resource 12.5 gives 12.5, and a dimension 16dp gives 16, not
        // pixels. Any other type gives its raw data as a number.
        return value.data;
    }
}
