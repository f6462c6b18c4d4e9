package com.zenvozo.carrymap.sdk.map.renderer;

import android.graphics.PointF;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.display.Symbol;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.map.MapController;
import com.zenvozo.carrymap.sdk.map.MapState;
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent;

/**
 * Draws a geometry being edited with its vertices and lets the user add, move and remove vertices
 * by touching the map. The vertex in work pulses.
 */
public class GeometryEditRenderer extends MapRenderer {

    /**
     * What happens to the edited geometry. The vertex hooks answer whether the change may go on.
     */
    public interface Listener {
        /**
         * A tap that hit no vertex and added none.
         */
        void onMissClick(TouchEvent touchEvent);

        void onGeometryChanged(Geometry geometry);

        void onBeginNewPart(Geometry geometry);

        /**
         * The map the edit happens on, as the listener's side sees it.
         */
        MapState getMapState();

        boolean onNewVertex(Geometry geometry, int index, GeoPoint point);

        boolean onRemoveVertex(Geometry geometry, int index);

        boolean onBeginMoveVertex(Geometry geometry, int index);
    }

    private final MapController mapController;
    private final long listenerId;
    private Listener listener;

    public GeometryEditRenderer(MapController mapController) {
        super(Native.GeometryEditRendererCreate(mapController.getSurface().getHandle()));
        this.mapController = mapController;
        // The engine calls the methods of EngineListener itself. The returned id is kept so
        // onDispose can detach exactly this listener.
        this.listenerId = Native.GeometryEditRendererAddListener(handle, new EngineListener());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSymbol(Symbol symbol) {
        setSymbol(symbol, null);
    }

    /**
     * @param symbol         the symbol of the geometry
     * @param vertexesSymbol the symbol of its vertices, or null for the engine's own
     */
    public void setSymbol(Symbol symbol, Symbol vertexesSymbol) {
        // Null symbols are passed to the engine as handle 0.
        Native.GeometryEditRendererSetSymbol(handle, symbol == null ? 0 : symbol.getHandle(),
                vertexesSymbol == null ? 0 : vertexesSymbol.getHandle());
        mapController.invalidate();
    }

    public void setPulsarColor(int color) {
        Native.GeometryEditRendererSetPulsarColor(handle, color);
    }

    public void setPulsarRadius(double minRadius, double maxRadius) {
        Native.GeometryEditRendererSetPulsarRadius(handle, minRadius, maxRadius);
    }

    /**
     * Starts editing a copy of the geometry in the map's spatial reference.
     *
     * @param geometry          the geometry to edit
     * @param mode              0 to create it, 1 to edit it, 2 to go on with it
     * @param controlPointIndex the vertex selected at the start
     */
    public void startEdit(Geometry geometry, int mode, int controlPointIndex) {
        // The geometry is cast to the map's spatial reference first, so the engine edits it in map
        // coordinates, the same reference wrap gives back.
        Geometry edited = geometry.castToProjection(spatialReference());
        Native.GeometryEditRendererBeginEditGeometry(handle, edited.getHandle(), mode, controlPointIndex);
        mapController.invalidate();
    }

    public void stopEdit() {
        Native.GeometryEditRendererStopEdit(handle);
        mapController.invalidate();
    }

    /**
     * Starts a new part of a multi-part geometry; the next taps add to it.
     */
    public void beginPart() {
        Native.GeometryEditRendererBeginPart(handle);
    }

    public int getCurrentPart() {
        return Native.GeometryEditRendererGetCurrentPart(handle);
    }

    /**
     * Keeps the vertices and draws them as another kind of geometry, such as a line as a polygon.
     */
    public void resetGeometryType(Geometry.Type type) {
        Native.GeometryEditRendererResetGeometryType(handle, type.getIndex());
        mapController.invalidate();
    }

    /**
     * @return the edited geometry in the map's spatial reference, or null when none is edited.
     */
    public Geometry getGeometry() {
        return wrap(Native.GeometryEditRendererGetCurrentGeometry(handle));
    }

    /**
     * @return the vertices as the user placed them, or null when none is edited.
     */
    public Geometry getRawGeometry() {
        return wrap(Native.GeometryEditRendererGetRawGeometry(handle));
    }

    private Geometry wrap(long geometry) {
        // Zero from the engine means no geometry, so callers and listeners get null.
        return geometry == 0 ? null : new Geometry(geometry, spatialReference());
    }

    private SpatialReference spatialReference() {
        return mapController.getMapState().getSpatialReference();
    }

    @Override
    protected void onDispose() {
        // The engine's listener is detached and the Java one cleared, so no callback reaches the
        // listener after disposal.
        Native.GeometryEditRendererRemoveListener(handle, listenerId);
        listener = null;
    }

    /**
     * Called by the engine while the user edits.
     */
    private class EngineListener {
        /**
         * The engine calls these methods itself, which is why Java sees them as unused.
         */
        @SuppressWarnings("unused")
        public void onMissClick(float x, float y) {
            // Without a listener the event is dropped.
            if (listener != null) {
                PointF screenPoint = new PointF(x, y);
                // The tap comes in screen pixels and is turned into map coordinates with the
                // current map state.
                listener.onMissClick(new TouchEvent(screenPoint, mapController.getMapState().deviceToMap(screenPoint)));
            }
        }

        @SuppressWarnings("unused")
        public void onGeometryChanged(long geometry) {
            if (listener != null) {
                listener.onGeometryChanged(wrap(geometry));
            }
        }

        @SuppressWarnings("unused")
        public void onBeginNewPart(long geometry) {
            if (listener != null) {
                listener.onBeginNewPart(wrap(geometry));
            }
        }

        @SuppressWarnings("unused")
        public boolean onNewVertex(long geometry, int index, double x, double y) {
            // With no listener the change goes on. Otherwise the listener's answer decides whether
            // the vertex is added.
            return listener == null || listener.onNewVertex(wrap(geometry), index, new GeoPoint(x, y, spatialReference()));
        }

        @SuppressWarnings("unused")
        public boolean onRemoveVertex(long geometry, int index) {
            // With no listener the vertex is removed. Otherwise the listener's answer decides.
            return listener == null || listener.onRemoveVertex(wrap(geometry), index);
        }

        @SuppressWarnings("unused")
        public boolean onBeginMoveVertex(long geometry, int index) {
            // With no listener the move may begin. Otherwise the listener's answer decides.
            return listener == null || listener.onBeginMoveVertex(wrap(geometry), index);
        }
    }
}
