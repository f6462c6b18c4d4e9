package com.zenvozo.carrymap.sdk.map;

import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.view.map.MapView;

import java.io.Serializable;

/**
 * A wanted view of the map: an extent to fit, or a position, scale and rotation, each optional.
 * What is not given stays as the map has it.
 */
public class MapCamera implements Serializable {

    private static final long serialVersionUID = -2390485329168475091L;

    /**
     * Duration of an animated move, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 500;

    public enum ScaleType {
        PLANAR,
        GEODESIC
    }

    private GeoPoint position;
    private Double scale;
    /**
     * GEODESIC unless a constructor sets it, so the scale-and-rotation constructor takes its scale
     * as geodesic.
     */
    private ScaleType scaleType = ScaleType.GEODESIC;
    private Double rotation;
    private Envelope extent;
    /**
     * On by default, so a camera can move to a place outside the current full extent.
     */
    private boolean isExpandFullExtent = true;
    private boolean isAnimate;

    public MapCamera(MapState mapState) {
        // Copies the state with its planar scale, so transforming back restores the same view.
        this(mapState.getPosition(), mapState.getPlanarScale(), ScaleType.PLANAR, mapState.getRotation());
    }

    public MapCamera(Envelope extent) {
        this.extent = extent;
    }

    public MapCamera(GeoPoint position) {
        this.position = position;
    }

    public MapCamera(double scale, ScaleType scaleType) {
        this.scale = scale;
        this.scaleType = scaleType;
    }

    public MapCamera(double scale, Double rotation) {
        this.scale = scale;
        this.rotation = rotation;
    }

    public MapCamera(GeoPoint position, double scale) {
        this.position = position;
        this.scale = scale;
    }

    public MapCamera(GeoPoint position, double scale, ScaleType scaleType) {
        this.position = position;
        this.scale = scale;
        this.scaleType = scaleType;
    }

    public MapCamera(GeoPoint position, double scale, ScaleType scaleType, double rotation) {
        this(position, scale, scaleType);
        this.rotation = rotation;
    }

    /**
     * @param isExpand true to widen the map's full extent when the position lies outside it.
     */
    public MapCamera expandFullExtent(boolean isExpand) {
        this.isExpandFullExtent = isExpand;
        return this;
    }

    public MapCamera animate() {
        this.isAnimate = true;
        return this;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public Double getScale() {
        return scale;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public Double getRotation() {
        return rotation;
    }

    public Envelope getExtent() {
        return extent;
    }

    /**
     * Moves the map of the view to this camera; does nothing while the view draws no layers.
     */
    public void transform(MapView mapView) {
        MapController controller = mapView.getMapController();
        if (controller == null) {
            return;
        }
        MapState state = controller.getMapState();
        int duration = isAnimate ? ANIMATION_DURATION : 0;

        // An extent takes precedence, and position, scale and rotation are ignored when one is
        // set.
        if (extent != null) {
            // Cast first so the widening and the move both work in the map's units.
            Envelope target = extent.castToProjection(state.getSpatialReference());
            if (isExpandFullExtent) {
                controller.expandFullExtent(target);
            }
            controller.moveToExtent(target, duration);
            return;
        }

        GeoPoint target = position != null ? position.project(state.getSpatialReference()) : state.getPosition();
        // The full extent is widened only for a given position, not when the current position is
        // kept.
        if (isExpandFullExtent && position != null) {
            controller.expandFullExtent(target);
        }

        double planarScale = state.getPlanarScale();
        if (scale != null) {
            // A geodesic scale is converted through the ratio of the map's current two scales.
            planarScale = scaleType == ScaleType.PLANAR ? scale : toPlanar(scale, state);
        }
        double angle = rotation != null ? rotation : state.getRotation();
        controller.moveTo(target, planarScale, angle, duration);
    }

    /**
     * The ratio of the two scales at the current position converts a geodesic scale.
     */
    private static double toPlanar(double geodesicScale, MapState state) {
        double geodesic = state.getGeodesicalScale();
        double planar = state.getPlanarScale();
        // A non-positive scale would divide by zero or give a meaningless ratio, so the value is
        // then used unchanged as planar.
        if (geodesic <= 0 || planar <= 0) {
            return geodesicScale;
        }
        // For example, with a current planar scale of 10000 and geodesic scale of 8000, a geodesic
        // 4000 gives a planar 5000.
        return geodesicScale * planar / geodesic;
    }
}
