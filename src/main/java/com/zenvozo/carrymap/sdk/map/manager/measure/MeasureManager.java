package com.zenvozo.carrymap.sdk.map.manager.measure;

import android.os.Bundle;

import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.ObjectProvider;
import com.zenvozo.carrymap.sdk.map.manager.MapManager;
import com.zenvozo.carrymap.sdk.map.renderer.GeometryEditRenderer;
import com.zenvozo.carrymap.sdk.map.renderer.MapRenderer;
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;
import com.zenvozo.carrymap.sdk.rendering.Surface;
import com.zenvozo.carrymap.sdk.util.calculator.Calculator;
import com.zenvozo.carrymap.sdk.view.map.MapView;
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Measures a line or an area that the user draws on the map by tapping its vertices. Each change
 * is measured with the calculator of the mode and told to the listeners.
 */
public class MeasureManager extends MapManager {

    private static final String TAG = MeasureManager.class.getName();
    /**
     * Keys carry the class name so they do not clash with those of other managers in the same
     * bundle.
     */
    private static final String KEY_BUNDLE_GEOMETRY = TAG + ".key_bundle_geometry";
    private static final String KEY_BUNDLE_SPATIAL_REFERENCE = TAG + ".key_bundle_spatial_reference";
    private static final String KEY_BUNDLE_SYMBOL = TAG + ".key_bundle_symbol";

    /**
     * What is measured: the length of a line or the area of a polygon.
     */
    public enum Mode {
        LENGTH,
        SQUARE
    }

    private final ObjectProvider<Surface> surfaceProvider;
    private final ObjectProvider<MapController> mapControllerProvider;
    private final List<MeasureListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Null while the map draws no layers; the geometry field then holds the measurement.
     */
    private GeometryEditRenderer renderer;
    private Calculator lengthCalculator;
    private Calculator squareCalculator;
    private Symbol symbol;

    /**
     * The measured geometry as last known; null when nothing is measured.
     */
    private Geometry geometry;
    /**
     * The spatial reference the measurement was started in; the result is handed back in it.
     */
    private SpatialReference spatialReference;
    private Mode mode = Mode.LENGTH;

    public MeasureManager(MapView mapView,
                          ObjectProvider<Surface> surfaceProvider,
                          ObjectProvider<MapController> mapControllerProvider) {
        super(mapView);
        this.surfaceProvider = surfaceProvider;
        this.mapControllerProvider = mapControllerProvider;

        mapView.addRendererListener(renderListener);
        if (mapView.isDrawLayers()) {
            renderListener.onBeginDraw(mapView);
        }
    }

    public void addMeasureListener(MeasureListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMeasureListener(MeasureListener listener) {
        listeners.remove(listener);
    }

    public void setLengthCalculator(Calculator calculator) {
        this.lengthCalculator = calculator;
    }

    public void setSquareCalculator(Calculator calculator) {
        this.squareCalculator = calculator;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public void setSymbol(Symbol symbol) {
        // A null symbol is stored, but the renderer keeps the one it had.
        this.symbol = symbol;
        if (renderer != null && symbol != null) {
            renderer.setSymbol(symbol);
        }
    }

    public boolean isStarted() {
        return geometry != null;
    }

    /**
     * @return the mode of the measurement, or of the last one.
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * Starts an empty measurement of the mode in the map's spatial reference.
     */
    public void start(Mode mode) {
        MapState state = getMapState();
        // WGS84 when the map has no state yet.
        SpatialReference sr = state != null ? state.getSpatialReference() : SpatialReference.wgs84();
        start(new Geometry(mode == Mode.SQUARE ? Geometry.Type.POLYGON : Geometry.Type.POLYLINE, sr));
    }

    /**
     * Measures the geometry; a polygon is measured as an area, anything else as a length. While a
     * measurement runs, it goes on with the geometry in place of the old one.
     */
    public void start(Geometry geometry) {
        // Read before the geometry is replaced.
        boolean isRunning = isStarted();
        this.geometry = geometry;
        this.spatialReference = geometry.getSpatialReference();
        // The mode follows the geometry's type; start(Mode) builds a polygon for SQUARE, so the
        // two agree.
        this.mode = geometry.getType() == Geometry.Type.POLYGON ? Mode.SQUARE : Mode.LENGTH;

        if (renderer != null) {
            // Mode 2 goes on with existing vertices, or with a running measurement; mode 0 starts
            // empty.
            beginEdit(isRunning || !geometry.isEmpty() ? 2 : 0);
        }
        if (!isRunning) {
            for (MeasureListener listener : listeners) {
                listener.onStartMeasure(mode);
            }
        }
        notifyChange();
    }

    /**
     * Ends the measurement; the listeners get the measured geometry.
     */
    public void stop() {
        if (!isStarted()) {
            return;
        }
        // Read before stopEdit, since the renderer holds the latest edits.
        Geometry result = getGeometry();
        if (renderer != null) {
            renderer.stopEdit();
        }
        if (result != null && spatialReference != null) {
            // Handed back in the spatial reference the measurement was started in.
            result.project(spatialReference);
        }
        // Cleared before the listeners are told, so isStarted is false inside onStopMeasure.
        geometry = null;
        spatialReference = null;
        for (MeasureListener listener : listeners) {
            listener.onStopMeasure(result);
        }
    }

    /**
     * Keeps the vertices and measures them as the other kind: a line as an area or back.
     */
    public void resetGeometryType(Geometry.Type type) {
        // The mode changes even when nothing is measured, and getMode reports it.
        mode = type == Geometry.Type.POLYGON ? Mode.SQUARE : Mode.LENGTH;
        if (!isStarted()) {
            return;
        }
        if (renderer != null) {
            renderer.resetGeometryType(type);
        }
        Geometry raw = getRawGeometry();
        if (raw != null && raw.getType() != type) {
            // The copy keeps Zs, Ms and the spatial reference; the points go into the same part
            // indices.
            Geometry converted = new Geometry(type, raw.getHasZs(), raw.getHasMs(), raw.getSpatialReference());
            for (int part = 0; part < raw.getPartCount(); part++) {
                for (GeoPoint point : raw.getPoints(part)) {
                    converted.addPoint(point, part);
                }
            }
            geometry = converted;
        }
        notifyChange();
    }

    /**
     * @return the measured geometry, in the map's spatial reference while the map draws it, or
     * null when nothing is measured.
     */
    public Geometry getGeometry() {
        if (!isStarted()) {
            return null;
        }
        // The renderer's geometry is preferred, since it has the latest edits.
        Geometry current = renderer != null ? renderer.getGeometry() : null;
        return current != null ? current : geometry;
    }

    /**
     * @return the vertices as the user placed them, or null when nothing is measured.
     */
    public Geometry getRawGeometry() {
        if (!isStarted()) {
            return null;
        }
        Geometry raw = renderer != null ? renderer.getRawGeometry() : null;
        return raw != null ? raw : geometry;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_BUNDLE_SYMBOL, symbol);
        if (isStarted()) {
            // The vertices as placed, with the starting spatial reference kept apart so they can
            // be handed back in it.
            outState.putSerializable(KEY_BUNDLE_GEOMETRY, getRawGeometry());
            outState.putSerializable(KEY_BUNDLE_SPATIAL_REFERENCE, spatialReference);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Symbol savedSymbol = (Symbol) savedInstanceState.getSerializable(KEY_BUNDLE_SYMBOL);
        if (savedSymbol != null) {
            // Restored first, so that the edit begun by start uses it.
            setSymbol(savedSymbol);
        }
        Geometry saved = (Geometry) savedInstanceState.getSerializable(KEY_BUNDLE_GEOMETRY);
        if (saved != null) {
            SpatialReference sr = (SpatialReference) savedInstanceState.getSerializable(KEY_BUNDLE_SPATIAL_REFERENCE);
            start(saved);
            // Overrides the reference start took from the geometry, since the saved vertices may
            // be in the map's spatial reference.
            spatialReference = sr;
        }
    }

    /**
     * Hands the geometry to the renderer.
     *
     * @param editMode 0 for a new geometry, 2 to go on with one that has vertices
     */
    private void beginEdit(int editMode) {
        if (symbol != null) {
            renderer.setSymbol(symbol);
        }
        // The index of the last vertex: 5 points give 4, and an empty geometry gives 0.
        renderer.startEdit(geometry, editMode, Math.max(0, geometry.getPointCount() - 1));
    }

    private void notifyChange() {
        Geometry current = getGeometry();
        if (current == null) {
            return;
        }
        Calculator calculator = mode == Mode.SQUARE ? squareCalculator : lengthCalculator;
        // A missing calculator for the mode passes null on.
        Calculator.Result result = Calculator.bestResult(calculator == null ? null : calculator.calculate(current));
        for (MeasureListener listener : listeners) {
            listener.onChangeMeasure(current, result);
        }
    }

    private final GeometryEditRenderer.Listener editListener = new GeometryEditRenderer.Listener() {
        @Override
        public void onMissClick(TouchEvent touchEvent) {
        }

        @Override
        public void onGeometryChanged(Geometry changed) {
            // Changes that arrive after stop are ignored.
            if (isStarted() && changed != null) {
                geometry = changed;
                notifyChange();
            }
        }

        @Override
        public void onBeginNewPart(Geometry changed) {
            // A new part is measured like any other change.
            onGeometryChanged(changed);
        }

        @Override
        public MapState getMapState() {
            return MeasureManager.this.getMapState();
        }

        @Override
        public boolean onNewVertex(Geometry changed, int index, GeoPoint point) {
            // Measuring puts no limits on vertices.
            return true;
        }

        @Override
        public boolean onRemoveVertex(Geometry changed, int index) {
            return true;
        }

        @Override
        public boolean onBeginMoveVertex(Geometry changed, int index) {
            return true;
        }
    };

    private final RenderListener renderListener = new RenderListener() {
        @Override
        public void onBeginDraw(MapView mapView) {
            Surface surface = surfaceProvider.get();
            MapController mapController = mapControllerProvider.get();
            if (surface == null || mapController == null || renderer != null) {
                return;
            }
            // A new renderer for each begin-draw; the old one was disposed at end-draw.
            renderer = new GeometryEditRenderer(mapController);
            renderer.setPriority(MapRenderer.Priority.MEASURE.value);
            renderer.setListener(editListener);
            surface.addRenderer(renderer);
            // A measurement kept while the map drew nothing goes on now.
            if (isStarted()) {
                beginEdit(2);
            }
            mapController.invalidate();
        }

        @Override
        public void onEndDraw(MapView mapView) {
            if (renderer == null) {
                return;
            }
            // The measurement is kept, in its own spatial reference, for the next begin-draw.
            if (isStarted()) {
                Geometry raw = renderer.getRawGeometry();
                if (raw != null) {
                    // Without a starting spatial reference, the vertices are kept as the renderer
                    // gave them.
                    geometry = spatialReference != null ? raw.project(spatialReference) : raw;
                }
                renderer.stopEdit();
            }
            Surface surface = surfaceProvider.get();
            if (surface != null) {
                surface.removeRenderer(renderer);
            }
            // The measurement state stays; only the renderer goes.
            renderer.dispose();
            renderer = null;
        }
    };
}
