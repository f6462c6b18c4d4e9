package com.zenvozo.carrymap.base.core.manager.gpkg;

import com.zenvozo.carrymap.base.ui.screen.gpkg.property.attachment.AttachmentsStorageProvider;
import com.zenvozo.carrymap.base.core.manager.gpkg.drawer_interactor.DrawerListener;
import com.zenvozo.carrymap.base.core.manager.gpkg.drawer_interactor.DrawerProvider;
import com.zenvozo.carrymap.base.core.manager.gpkg.drawer_interactor.DrawingType;
import com.zenvozo.carrymap.base.core.manager.gpkg.drawer_interactor.IDrawer;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.FeatureRedactorState;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.GeometryInput;
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.map.Pulsar;
import com.zenvozo.carrymap.sdk.map.manager.draw.DrawManager;

/**
 * Edits the geometry of one feature on the map's draw manager (by hand: its paint manager) and
 * tells its listener how the editing goes. The editing survives the recreation of the map screen
 * through its state; events of drawings it did not start are left to their own drawers.
 */
public class FeatureRedactor {

    private final DrawerProvider drawers;
    private IDrawer drawer;
    private StoreRow editingRow;
    /** The row stop() ends when its drawer keeps no geometry: it comes with the stop instead. */
    private StoreRow stoppingRow;
    private FeatureListener listener;

    public FeatureRedactor(DrawManager drawManager, Pulsar pulsar) {
        this.drawers = new DrawerProvider(drawManager, drawManager.getMapView().getPaintManager(), pulsar);
        // A drawer is chosen at once, so isEditing, getState and restoreState work before the
        // first start. start replaces it.
        this.drawer = drawers.getDrawer(DrawingType.STRAIGHT_LINE);
    }

    public boolean isEditing() {
        // A row alone is not enough: once the draw manager stops, the editing counts as over.
        return editingRow != null && drawer.isManagerActive();
    }

    /** Draws the edited geometry again with the symbol of its layer, as after the layer changed. */
    public void invalidateEditingLayer() {
        if (isEditing()) {
            drawer.invalidate(editingRow);
        }
    }

    public void setCreateFeatureListener(FeatureListener listener) {
        // The previous listener is dropped from the drawers first, so only the new one hears them.
        removeListener();
        this.listener = listener;
        drawers.setListener(new DrawerListener() {
            @Override
            public void onStartDraw() {
                // Events with no row under edit belong to drawings started elsewhere and are not
                // passed on.
                if (editingRow != null && FeatureRedactor.this.listener != null) {
                    FeatureRedactor.this.listener.onStartDraw();
                }
            }

            @Override
            public void onStopDraw(Geometry geometry) {
                StoreRow row = editingRow;
                // No row under edit means this stop comes from stop(), which has already cleared
                // editingRow. The row gets the geometry only when stop() found none in the drawer,
                // and the listener is not told.
                if (row == null) {
                    if (stoppingRow != null && geometry != null) {
                        stoppingRow.applyGeometry(new GeometryInput.FINISH(geometry));
                    }
                    return;
                }
                // Cleared first, so a second stop event for the same drawing is ignored.
                editingRow = null;
                if (geometry != null) {
                    row.applyGeometry(new GeometryInput.FINISH(geometry));
                }
                if (FeatureRedactor.this.listener != null) {
                    // A null row tells the listener there is no geometry to save.
                    FeatureRedactor.this.listener.onStopDraw(false, geometry == null ? null : row);
                }
            }

            @Override
            public boolean onBeginMoveVertex() {
                return true;
            }

            @Override
            public boolean onNewVertex() {
                return true;
            }

            @Override
            public boolean onRemoveVertex(Geometry geometry) {
                if (editingRow != null && FeatureRedactor.this.listener != null) {
                    FeatureRedactor.this.listener.onUndoFeature();
                }
                return true;
            }

            @Override
            public void onGeometryChanged(Geometry geometry, GeoPoint lastAddedPoint) {
            }
        });
    }

    public void removeListener() {
        drawers.removeListener();
        listener = null;
    }

    public FeatureRedactorState getState() {
        // The empty state holds no row, so restoreState ignores it.
        return isEditing() ? new FeatureRedactorState(editingRow, drawer.getGeometry())
                : new FeatureRedactorState(null, null);
    }

    /**
     * Starts drawing the row's geometry on the map: a new feature from the point given (or empty),
     * an existing one from its stored geometry.
     */
    public void start(StoreRow row, GeoPoint point) {
        start(row, point, DrawingType.STRAIGHT_LINE);
    }

    /** Starts drawing as above with the drawer of the type given (straight line or freehand). */
    public void start(StoreRow row, GeoPoint point, DrawingType type) {
        // Attachments kept for a creation that was cancelled don't go to this feature.
        new AttachmentsStorageProvider().clear();
        drawer = drawers.getDrawer(type);
        Geometry geometry = row.getGeometry();
        if (geometry == null) {
            // A new feature starts empty, in the row's geometry type and spatial reference.
            geometry = new Geometry(row.getGeometryType(), true, false, row.getSpatialReference());
            if (point != null) {
                geometry.addPoint(point);
            }
        }
        editingRow = row;
        // The stored geometry goes along separately; it is null for a new feature.
        drawer.start(geometry, row, row.getGeometry());
    }

    /** Adds a point given by the user (typed or from GPS) to the drawn geometry. */
    public boolean addPoint(GeoPoint point) {
        return isEditing() && drawer.addPoint(point);
    }

    /** Clears the drawn geometry; drawing goes on. */
    public void clearGeometry() {
        if (isEditing()) {
            drawer.resetGeometry(editingRow);
        }
    }

    /** Ends drawing and hands the drawn geometry to the row, which the caller then writes. */
    public void stop() {
        StoreRow row = editingRow;
        // Cleared before stopDraw, so the stop event the drawer raises takes the stoppingRow
        // branch and the listener is not told.
        editingRow = null;
        Geometry geometry = drawer.getGeometry();
        if (row != null && geometry != null) {
            row.applyGeometry(new GeometryInput.FINISH(geometry));
        }
        // Set only while stopDraw runs. When the drawer had a geometry, the row already has it, so
        // null here keeps it from being applied twice.
        stoppingRow = geometry == null ? row : null;
        drawer.stopDraw();
        stoppingRow = null;
    }

    /** Takes up the editing the state was saved in. */
    public void restoreState(FeatureRedactorState state) {
        StoreRow row = state.getRow();
        if (row == null) {
            return;
        }
        Geometry geometry = state.getGeometry();
        if (geometry != null) {
            // The row takes the saved geometry before drawing continues on it.
            row.applyGeometry(new GeometryInput.FINISH(geometry));
        }
        editingRow = row;
        drawer.continueCreation(false, row, geometry);
    }
}
