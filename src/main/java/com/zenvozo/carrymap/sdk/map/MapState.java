package com.zenvozo.carrymap.sdk.map;

import android.graphics.PointF;
import android.graphics.Rect;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.SDK;
import com.zenvozo.carrymap.sdk.display.DisplayTransformation;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;

/**
 * What the map shows now: position, scale, rotation and the device rectangle, read from the
 * display transformation of the map controller.
 */
public class MapState {

    /**
     * Planar scale that showing the user's location zooms to.
     */
    private static final double OPTIMAL_SCALE = 10000d;

    /**
     * Read by name through reflection in MapLayer; keep the name.
     */
    private final DisplayTransformation displayTransformation;
    private final Envelope fullExtent;
    private final boolean isCheckFullExtent;

    public MapState(DisplayTransformation displayTransformation, Envelope fullExtent, boolean isCheckFullExtent) {
        this.displayTransformation = displayTransformation;
        this.fullExtent = fullExtent;
        this.isCheckFullExtent = isCheckFullExtent;
    }

    public static double getOptimalScale() {
        return OPTIMAL_SCALE;
    }

    /**
     * Without a display transformation the handle is 0, and every native call below is made with
     * that 0.
     */
    private long handle() {
        return displayTransformation == null ? 0 : displayTransformation.getHandle();
    }

    public Envelope getFullExtent() {
        return fullExtent;
    }

    public boolean isCheckFullExtent() {
        return isCheckFullExtent;
    }

    public SpatialReference getSpatialReference() {
        return new SpatialReference(Native.DisplayTransformationGetSpatialReference(handle()));
    }

    public UnitConverter.LinearUnits getUnits() {
        return UnitConverter.LinearUnits.fromValue(Native.DisplayTransformationGetUnits(handle()));
    }

    /**
     * The map point at the centre of the device rectangle.
     */
    public GeoPoint getPosition() {
        double[] pos = Native.DisplayTransformationGetMapPos(handle());
        SpatialReference sr = getSpatialReference();
        // If the engine gives no position, the centre of the fitted bounds is used, and without
        // bounds the origin in the map's spatial reference.
        if (pos == null || pos.length < 2) {
            Envelope bounds = getFittedBounds();
            return bounds != null ? bounds.getCenter() : new GeoPoint(0, 0, sr);
        }
        return new GeoPoint(pos[0], pos[1], sr);
    }

    /**
     * Map units per device unit expressed as a scale of the flat map.
     */
    public double getPlanarScale() {
        return Native.DisplayTransformationGetScale(handle());
    }

    public double getScale() {
        return getPlanarScale();
    }

    /**
     * Scale measured along the ground at the centre of the map.
     */
    public double getGeodesicalScale() {
        return Native.DisplayTransformationGetGeodesicScale(handle());
    }

    /**
     * The scale the user sees on this screen: the geodesic scale corrected from the resolution the
     * map is drawn for to the density of the device's screen.
     */
    public double getUserScale() {
        double resolution = Native.DisplayTransformationGetResolution(handle());
        int density = SDK.getDensityDpi();
        // A resolution or density of zero or less would divide by zero or flip the sign, so the
        // uncorrected geodesic scale is returned instead.
        if (resolution <= 0 || density <= 0) {
            return getGeodesicalScale();
        }
        // For example, geodesic scale 10000, resolution 96 and density 480 give 10000 * 96 / 480 =
        // 2000.
        return getGeodesicalScale() * resolution / density;
    }

    public double getRotation() {
        return Native.DisplayTransformationGetRotation(handle());
    }

    /**
     * Direction of the map's up side from true north, in degrees.
     */
    public double getAzimuth() {
        return Native.DisplayTransformationGetAzimuth(handle());
    }

    public Rect getDeviceRect() {
        int[] r = Native.DisplayTransformationGetDeviceRect(handle());
        // An empty rectangle stands for a missing or short answer from the engine.
        if (r == null || r.length < 4) {
            return new Rect();
        }
        return new Rect(r[0], r[1], r[2], r[3]);
    }

    /**
     * The map area the device rectangle shows, or null before the map has a position.
     */
    public Envelope getFittedBounds() {
        double[] b = Native.DisplayTransformationGetFittedBounds(handle());
        if (b == null || b.length < 4) {
            return null;
        }
        return new Envelope(b[0], b[1], b[2], b[3], getSpatialReference());
    }

    public PointF mapToDevice(GeoPoint point) {
        if (point == null) {
            return null;
        }
        // The point is projected into the map's spatial reference first, so points in other
        // references land in the right place.
        GeoPoint p = point.project(getSpatialReference());
        double[] d = Native.DisplayTransformationMapToDevicePoints(handle(), new double[]{p.getX(), p.getY()});
        if (d == null || d.length < 2) {
            return new PointF();
        }
        return new PointF((float) d[0], (float) d[1]);
    }

    public Rect mapToDevice(Envelope envelope) {
        if (envelope == null) {
            return new Rect();
        }
        double[] d = Native.DisplayTransformationMapToDeviceEnvelope(handle(), envelope.getXMin(), envelope.getYMin(), envelope.getXMax(), envelope.getYMax());
        if (d == null || d.length < 4) {
            return new Rect();
        }
        // Corners are ordered by min and max, so left <= right and top <= bottom whichever way the
        // axes run, then rounded to whole pixels.
        return new Rect((int) Math.round(Math.min(d[0], d[2])), (int) Math.round(Math.min(d[1], d[3])),
                (int) Math.round(Math.max(d[0], d[2])), (int) Math.round(Math.max(d[1], d[3])));
    }

    public GeoPoint deviceToMap(PointF point) {
        // The point must not be null. The result is null when the engine returns fewer than two
        // values.
        double[] d = Native.DisplayTransformationDeviceToMapPoints(handle(), new double[]{point.x, point.y});
        if (d == null || d.length < 2) {
            return null;
        }
        return new GeoPoint(d[0], d[1], getSpatialReference());
    }

    /**
     * @param value a distance in device units
     * @return the same distance in map units
     */
    public double deviceToMapMeasure(double value) {
        return Native.DisplayTransformationDeviceToMapMeasure(handle(), value);
    }
}
