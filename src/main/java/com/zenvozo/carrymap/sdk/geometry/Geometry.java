/*
 * Wraps a native engine geometry by its handle together with the SpatialReference its coordinates
 * are in, reading and editing vertices through Native calls. Points added as GeoPoint are first
 * projected into this geometry's reference, and their height is written afterwards by rewriting
 * the last entry of the Zs array. Reads rebuild GeoPoint objects from the flat x,y array the
 * engine returns, and a part is found by summing the sizes of the parts before it. project changes
 * the handle's coordinates in place, while castToProjection, getPart and a changing hasZsUpdate
 * work on new handles; dispose releases the handle, and serialisation carries the geometry as WKB.
 */
package com.zenvozo.carrymap.sdk.geometry;

import com.zenvozo.carrymap.sdk.Native;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 几何对象. Holds the native geometry handle and the spatial reference its coordinates are in;
 * it is serialised as WKB.
 */
public class Geometry implements Serializable, Cloneable {
    private static final long serialVersionUID = 6094523391824436915L;

    /**
     * Geometry types; index is the engine's type code.
     */
    public enum Type {
        EMPTY(0),
        POINT(1),
        MULTIPOINT(2),
        POLYLINE(3),
        POLYGON(4);

        public final int index;

        Type(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Unknown codes map to EMPTY rather than failing; a code of 9 yields EMPTY.
         */
        public static Type fromIndex(int index) {
            for (Type type : values()) {
                if (type.index == index) {
                    return type;
                }
            }
            return EMPTY;
        }
    }

    /**
     * Transient because a native pointer cannot be written out; readObject recreates it from WKB.
     * It is zero after dispose or after reading a null WKB.
     */
    private transient long handle;
    private SpatialReference spatialReference;

    /**
     * Wraps a handle the engine gave; the geometry owns it from now on.
     */
    public Geometry(long handle, SpatialReference spatialReference) {
        this.handle = handle;
        this.spatialReference = spatialReference;
    }

    public Geometry(Type type, SpatialReference spatialReference) {
        this(type, false, false, spatialReference);
    }

    public Geometry(Type type, boolean hasZs, boolean hasMs, SpatialReference spatialReference) {
        // The engine creates an empty geometry for the type's code with the given Z and M flags.
        this(Native.GeometryCreate(type.index, hasZs, hasMs), spatialReference);
    }

    public long getHandle() {
        return handle;
    }

    public Type getType() {
        return Type.fromIndex(Native.GeometryGetType(handle));
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public boolean getHasZs() {
        return Native.GeometryHasZs(handle, false);
    }

    public boolean getHasMs() {
        return Native.GeometryHasZs(handle, true);
    }

    public int getPointCount() {
        return Native.GeometryGetPointCount(handle);
    }

    public int getPartCount() {
        return Native.GeometryGetPartCount(handle);
    }

    public boolean isEmpty() {
        // Empty means no vertices, whatever getType reports.
        return getPointCount() == 0;
    }

    public void addPoint(double x, double y) {
        // Raw coordinates, taken as already in this geometry's reference; nothing is projected and
        // no height is set.
        Native.GeometryAddPoint(handle, x, y);
    }

    /**
     * Adds the point, projected into this geometry's reference, at the end of the last part.
     */
    public void addPoint(GeoPoint point) {
        GeoPoint p = toOwnReference(point);
        Native.GeometryAddPoint(handle, p.getX(), p.getY());
        // The height goes in only after the vertex exists, because setLastZ overwrites the final
        // slot of the Zs array.
        setLastZ(p);
    }

    /**
     * Adds the point at the end of the given part.
     */
    public void addPoint(GeoPoint point, int part) {
        GeoPoint p = toOwnReference(point);
        Native.GeometryAddPartPoint(handle, p.getX(), p.getY(), part);
        setLastZ(p);
    }

    /**
     * Adds the points, in order, at the end of the last part.
     */
    public void addPoints(GeoPoint[] points) {
        // Each point is projected on its own, so the array may hold points in different
        // references.
        for (GeoPoint point : points) {
            addPoint(point);
        }
    }

    public boolean removePoint(int index) {
        return Native.GeometryRemovePoint(handle, index);
    }

    private GeoPoint toOwnReference(GeoPoint point) {
        // A null reference on either side skips projection and the point's raw x and y are used.
        if (spatialReference == null || point.getSpatialReference() == null) {
            return point;
        }
        return point.castToProjection(spatialReference);
    }

    private void setLastZ(GeoPoint point) {
        // Nothing is written when the point has no height or the geometry carries no Zs.
        if (point.getZ() == null || !getHasZs()) {
            return;
        }
        // The whole Zs array is read, its last entry replaced and the array written back.
        double[] zs = Native.GeometryGetZs(handle, false);
        if (zs != null && zs.length > 0) {
            zs[zs.length - 1] = point.getZ();
            Native.GeometrySetZs(handle, zs, false);
        }
    }

    public GeoPoint getPoint(int index) {
        double[] points = Native.GeometryGetPoints(handle);
        // Points come flat as x0,y0,x1,y1,…, so index i needs entries 2i and 2i+1; with 3 points
        // (length 6) index 2 is valid and index 3 throws.
        if (points == null || index < 0 || index * 2 + 1 >= points.length) {
            throw new IndexOutOfBoundsException("Point index " + index);
        }
        Double z = null;
        if (getHasZs()) {
            double[] zs = Native.GeometryGetZs(handle, false);
            // A Zs array shorter than the points leaves z null instead of failing.
            if (zs != null && index < zs.length) {
                z = zs[index];
            }
        }
        return new GeoPoint(points[index * 2], points[index * 2 + 1], z, spatialReference);
    }

    /**
     * All points of every part.
     */
    public GeoPoint[] getPoints() {
        return toPoints(0, getPointCount());
    }

    /**
     * Points of one part.
     */
    public GeoPoint[] getPoints(int part) {
        int start = 0;
        // A part starts after the sizes of all earlier parts; with part sizes 4 and 3, part 1
        // starts at index 4 and holds 3 points.
        for (int i = 0; i < part; i++) {
            start += Native.GeometryGetPartSize(handle, i);
        }
        return toPoints(start, Native.GeometryGetPartSize(handle, part));
    }

    private GeoPoint[] toPoints(int start, int count) {
        double[] points = Native.GeometryGetPoints(handle);
        if (points == null) {
            return new GeoPoint[0];
        }
        // The count is clipped to the points left after start and never goes below zero; 10
        // points, start 8 and count 5 give 2.
        count = Math.max(0, Math.min(count, points.length / 2 - start));
        double[] zs = getHasZs() ? Native.GeometryGetZs(handle, false) : null;
        GeoPoint[] result = new GeoPoint[count];
        for (int i = 0; i < count; i++) {
            int index = start + i;
            Double z = zs != null && index < zs.length ? zs[index] : null;
            result[i] = new GeoPoint(points[index * 2], points[index * 2 + 1], z, spatialReference);
        }
        return result;
    }

    /**
     * One part as a geometry of its own, null when there is no such part.
     */
    public Geometry getPart(int part) {
        if (part < 0 || part >= getPartCount()) {
            return null;
        }
        // The copy keeps the Zs flag but drops Ms; points are re-added through addPoint, which
        // projects into the same reference and restores each height.
        Geometry result = new Geometry(getType(), getHasZs(), false, spatialReference);
        for (GeoPoint point : getPoints(part)) {
            result.addPoint(point);
        }
        return result;
    }

    public Envelope getExtent() {
        // The first four values go to Envelope in the order the engine returns them; null or fewer
        // than four gives an empty envelope.
        double[] e = Native.GeometryGetExtent(handle);
        if (e == null || e.length < 4) {
            return Envelope.empty();
        }
        return new Envelope(e[0], e[1], e[2], e[3], spatialReference);
    }

    public double calcDirection() {
        return Native.GeometryCalcDirection(handle);
    }

    /**
     * Closes the rings of a polygon.
     */
    public void close() {
        Native.GeometryClose(handle);
    }

    /**
     * Removes the closing vertex of the rings.
     */
    public void open() {
        Native.GeometryOpen(handle);
    }

    public Geometry generalize(double tolerance) {
        long result = Native.GeometryGeneralize(handle, tolerance);
        // A zero handle from the engine means no result and becomes null.
        return result == 0 ? null : new Geometry(result, spatialReference);
    }

    /**
     * Projects this geometry in place.
     */
    public Geometry project(SpatialReference target) {
        if (target == null) {
            return this;
        }
        // Without a current reference the coordinates are left as they are and only the reference
        // changes.
        if (spatialReference != null) {
            spatialReference.projectGeometry(handle, target);
        }
        spatialReference = target;
        return this;
    }

    /**
     * A projected copy; this geometry stays as it is.
     */
    public Geometry castToProjection(SpatialReference target) {
        // The clone owns a fresh handle, so projecting it leaves this geometry's vertices alone.
        return clone().project(target);
    }

    /**
     * A copy whose heights are there or not as hasZs asks: added as zero or dropped.
     */
    public Geometry hasZsUpdate(boolean hasZs) {
        if (getHasZs() == hasZs) {
            // When the flag already matches, this same object comes back, not a copy, so disposing
            // the result disposes this geometry too.
            return this;
        }
        Geometry result = new Geometry(getType(), hasZs, getHasMs(), spatialReference);
        int parts = getPartCount();
        for (int part = 0; part < parts; part++) {
            for (GeoPoint point : getPoints(part)) {
                // Raw coordinates go into the same part index so the part structure is kept;
                // existing heights are not carried over.
                Native.GeometryAddPartPoint(result.handle, point.getX(), point.getY(), part);
            }
        }
        if (hasZs) {
            // A new double array is all zeros, so every vertex gets height 0.0.
            Native.GeometrySetZs(result.handle, new double[result.getPointCount()], false);
        }
        return result;
    }

    @Override
    public Geometry clone() {
        return new Geometry(Native.GeometryClone(handle), spatialReference);
    }

    public void dispose() {
        // The check makes a second dispose, or one after a null WKB was read, do nothing.
        if (handle != 0) {
            Native.ObjectRelease(handle);
            handle = 0;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The WKB bytes follow the default fields, so readObject has to read them after
        // defaultReadObject in the same order.
        out.writeObject(Native.GeometryToWkb(handle));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] wkb = (byte[]) in.readObject();
        // A null WKB leaves the handle at zero.
        handle = wkb == null ? 0 : Native.GeometryFromWkb(wkb);
    }
}
