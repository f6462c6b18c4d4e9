/*
 * Wraps an engine display transformation by handle, converting between Android points and
 * rectangles and the engine's plain number arrays. Points and extents given in other spatial
 * references are first brought into the transformation's own reference, and results are built in
 * that reference. When the engine returns a null or too-short array, the getters return an empty
 * rectangle, an empty envelope or a point at 0, 0 instead of failing.
 */
package com.zenvozo.carrymap.sdk.display;

import android.graphics.PointF;
import android.graphics.Rect;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;

/**
 * 显示变换: turns map coordinates into device pixels and back, for a position, a planar scale, a
 * rotation and the device rectangle.
 */
public class DisplayTransformation {
    private final long handle;

    public DisplayTransformation(long handle) {
        this.handle = handle;
    }

    /**
     * @param dpi   resolution of the device
     * @param units units of the map coordinates
     */
    public DisplayTransformation(int dpi, UnitConverter.LinearUnits units) {
        // A null unit is sent as code 0.
        this(Native.DisplayTransformationCreate(dpi, units == null ? 0 : units.getValue()));
    }

    public long getHandle() {
        return handle;
    }

    public Rect getDeviceRect() {
        int[] r = Native.DisplayTransformationGetDeviceRect(handle);
        // The engine gives left, top, right, bottom in that order, the same order setDeviceRect
        // sends.
        return r == null || r.length < 4 ? new Rect() : new Rect(r[0], r[1], r[2], r[3]);
    }

    public void setDeviceRect(Rect rect) {
        Native.DisplayTransformationSetDeviceRect(handle, rect.left, rect.top, rect.right, rect.bottom);
    }

    public SpatialReference getSpatialReference() {
        return new SpatialReference(Native.DisplayTransformationGetSpatialReference(handle));
    }

    public void setSpatialReference(SpatialReference spatialReference) {
        Native.DisplayTransformationSetSpatialReference(handle, spatialReference.getHandle());
    }

    /**
     * The map point at the centre of the device rectangle.
     */
    public GeoPoint getPosition() {
        double[] pos = Native.DisplayTransformationGetMapPos(handle);
        return pos == null || pos.length < 2 ? new GeoPoint(0, 0, getSpatialReference())
                : new GeoPoint(pos[0], pos[1], getSpatialReference());
    }

    public void setPosition(GeoPoint position, double planarScale) {
        // Projected first, so the stored position is in the transformation's reference; the planar
        // scale is set in the same call.
        GeoPoint p = position.project(getSpatialReference());
        Native.DisplayTransformationSetMapPos(handle, p.getX(), p.getY(), planarScale);
    }

    public double getPlanarScale() {
        return Native.DisplayTransformationGetScale(handle);
    }

    public double getRotation() {
        return Native.DisplayTransformationGetRotation(handle);
    }

    public void setRotation(double rotation) {
        Native.DisplayTransformationSetRotation(handle, rotation);
    }

    /**
     * The map area the device rectangle shows.
     */
    public Envelope getFittedBounds() {
        double[] b = Native.DisplayTransformationGetFittedBounds(handle);
        return b == null || b.length < 4 ? Envelope.empty() : new Envelope(b[0], b[1], b[2], b[3], getSpatialReference());
    }

    /**
     * Moves and scales so that the extent fills the device rectangle.
     */
    public void setFittedBounds(Envelope extent) {
        // The extent is brought into the transformation's reference before its corners are sent.
        Envelope e = extent.castToProjection(getSpatialReference());
        Native.DisplayTransformationSetMapVisibleRect(handle, e.getXMin(), e.getYMin(), e.getXMax(), e.getYMax());
    }

    public PointF mapToDevice(GeoPoint point) {
        GeoPoint p = point.project(getSpatialReference());
        // The engine converts arrays of x, y pairs. One pair is sent, and the first pair read back
        // is narrowed to floats for PointF.
        double[] d = Native.DisplayTransformationMapToDevicePoints(handle, new double[]{p.getX(), p.getY()});
        return d == null || d.length < 2 ? new PointF() : new PointF((float) d[0], (float) d[1]);
    }

    public GeoPoint deviceToMap(PointF point) {
        // The device point is taken as pixels, and the result is labelled with the
        // transformation's reference, so no projection is needed here.
        double[] d = Native.DisplayTransformationDeviceToMapPoints(handle, new double[]{point.x, point.y});
        return d == null || d.length < 2 ? new GeoPoint(0, 0, getSpatialReference())
                : new GeoPoint(d[0], d[1], getSpatialReference());
    }
}
