/*
 * Defines a one-pass cursor over identify or search hits, plus a ready-made row for feature-layer
 * hits. Callers pull rows with nextRow until it returns null, then call dispose. A flag makes the
 * onDispose hook run at most once, and subclasses put their engine cleanup there. FeatureRow keeps
 * what the engine reported and works out the rest on demand: geometry is fetched by object id on
 * each call, and the label point falls back to one derived from that geometry.
 */
package com.zenvozo.carrymap.sdk.detected;

import com.zenvozo.carrymap.sdk.IDisposable;
import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator;

/**
 * The features one map layer gave for an identify or a search, read one at a time.
 */
public abstract class DetectResult implements IDisposable {
    private boolean disposed;

    public abstract Detectable getDetectable();

    /**
     * The next feature, null after the last.
     */
    public abstract DetectRow nextRow();

    @Override
    public boolean isDispose() {
        return disposed;
    }

    @Override
    public void dispose() {
        // The flag is set before onDispose runs, so a second dispose, even one reached from inside
        // onDispose, does nothing.
        if (!disposed) {
            disposed = true;
            onDispose();
        }
    }

    /**
     * Releases what the engine holds for the result; called once.
     */
    protected void onDispose() {
    }

    /**
     * A feature of a feature layer, with what the engine reported about it.
     */
    public static class FeatureRow implements DetectRow {
        private final Detectable detectable;
        private final FeatureLayer layer;
        private final long oid;
        private final String caption;
        private final String layerCaption;
        /**
         * Boxed so an unknown distance is null rather than a sentinel number.
         */
        private final Double distance;
        private final GeoPoint labelPoint;

        public FeatureRow(Detectable detectable, FeatureLayer layer, long oid, String caption,
                          String layerCaption, Double distance, GeoPoint labelPoint) {
            this.detectable = detectable;
            this.layer = layer;
            this.oid = oid;
            this.caption = caption;
            this.layerCaption = layerCaption;
            this.distance = distance;
            this.labelPoint = labelPoint;
        }

        @Override
        public Detectable getDetectable() {
            return detectable;
        }

        @Override
        public long getOid() {
            return oid;
        }

        @Override
        public FeatureLayer getLayer() {
            return layer;
        }

        @Override
        public String getLayerUid() {
            return layer == null ? null : layer.getUid();
        }

        @Override
        public String getLayerCaption() {
            // A reported caption wins; otherwise the layer's name is used, and with neither, null.
            return layerCaption != null || layer == null ? layerCaption : layer.getName();
        }

        @Override
        public String getCaption() {
            return caption;
        }

        @Override
        public Geometry getGeometry() {
            FeatureClass featureClass = layer == null ? null : layer.getFeatureClass();
            // Read again on every call, in the feature class's own spatial reference; null when
            // there is no layer or feature class.
            return featureClass == null ? null : featureClass.getGeometry(oid, featureClass.getSpatialReference());
        }

        @Override
        public GeoPoint getLabelPoint() {
            if (labelPoint != null) {
                return labelPoint;
            }
            Geometry geometry = getGeometry();
            // The geometry is read only when no label point was reported.
            return geometry == null ? null : TopologicalOperator.findLabelPoint(geometry);
        }

        @Override
        public GeoPoint getLabelPoint(SpatialReference spatialReference) {
            GeoPoint point = getLabelPoint();
            // A null reference leaves the point in its own reference.
            return point == null || spatialReference == null ? point : point.castToProjection(spatialReference);
        }

        @Override
        public Envelope getClusterExtent() {
            // Feature rows are never clustered.
            return null;
        }

        @Override
        public Double getDistanceToPoint() {
            return distance;
        }
    }
}
