/*
 * Wraps a native spatial reference handle, where handle zero stands for a reference with no
 * coordinate system. The package-level project, projectGeometry and projectEnvelope calls pass
 * their input through unchanged when this side or the target is unknown, the target is null, or
 * the two references are equal, and only otherwise ask the engine. Equality is by handle first and
 * then by proj4 string, which also drives hashCode and toString. Serialisation writes the WKT and
 * rebuilds a handle from it on read.
 */
package com.zenvozo.carrymap.sdk.geometry;

import com.zenvozo.carrymap.sdk.Native;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 空间参考. Wraps the native spatial reference handle; it is serialised as its WKT.
 */
public class SpatialReference implements Serializable {
    private static final long serialVersionUID = 2319087733602771530L;

    /**
     * How a definition string is written.
     */
    public enum Type {
        WKT,
        PROJ4,
        ESRI
    }

    /**
     * Transient: rebuilt from the WKT in readObject; zero means unknown.
     */
    private transient long handle;

    /**
     * Wraps a handle the engine gave.
     */
    public SpatialReference(long handle) {
        this.handle = handle;
    }

    /**
     * EPSG code.
     */
    public SpatialReference(int wkid) {
        this(Native.SpatialReferenceCreateID(wkid));
    }

    public SpatialReference(String definition, Type type) {
        this(create(definition, type));
    }

    public SpatialReference(SpatialReference other) {
        // Shares the other's handle, so both objects point at the same native reference; a null
        // other gives an unknown reference.
        this(other == null ? 0 : other.handle);
    }

    private static long create(String definition, Type type) {
        // PROJ4 falls to the default branch and SpatialReferenceCreate; a null type throws
        // NullPointerException at the switch.
        switch (type) {
            case WKT:
                return Native.SpatialReferenceFromWkt(definition);
            case ESRI:
                return Native.SpatialReferenceFromEsri(definition, 0);
            default:
                return Native.SpatialReferenceCreate(definition);
        }
    }

    public static SpatialReference wgs84() {
        return new SpatialReference(Native.SpatialReferenceGetWgs84());
    }

    /**
     * A reference that knows no coordinate system; geometry in it is never projected.
     */
    public static SpatialReference unknown() {
        return new SpatialReference(0L);
    }

    public long getHandle() {
        return handle;
    }

    public boolean isUnknown() {
        return handle == 0;
    }

    public boolean isProjection() {
        // An unknown reference answers false before any native call is made with a zero handle.
        return !isUnknown() && Native.SpatialReferenceIsProjection(handle);
    }

    /**
     * Projection string (proj4) of this reference, empty when unknown.
     */
    public String getProjection() {
        if (isUnknown()) {
            return "";
        }
        String projection = Native.SpatialReferenceGetProjectionString(handle);
        // Null from the engine becomes an empty string so that equals, hashCode and toString can
        // call methods on it.
        return projection == null ? "" : projection;
    }

    public String getName() {
        return isUnknown() ? null : Native.SpatialReferenceGetName(handle);
    }

    public String getWkt() {
        return isUnknown() ? null : Native.SpatialReferenceGetWkt(handle);
    }

    public int getWkId() {
        // An unknown reference reports 0 instead of an EPSG code.
        return isUnknown() ? 0 : Native.SpatialReferenceGetWKID(handle);
    }

    public UnitConverter.LinearUnits getUnits() {
        if (isUnknown()) {
            return UnitConverter.LinearUnits.UNKNOWN;
        }
        return UnitConverter.LinearUnits.fromValue(Native.SpatialReferenceGetUnits(handle));
    }

    /**
     * Projects a point into target; the coordinates stay as they are when either side is
     * unknown.
     */
    double[] project(double x, double y, SpatialReference target) {
        // Equal references skip the engine; the result is a new array either way, so callers such
        // as GeoPoint.project may keep it.
        if (isUnknown() || target == null || target.isUnknown() || equals(target)) {
            return new double[]{x, y};
        }
        double[] result = Native.SpatialReferenceProject(handle, x, y, target.handle, 0);
        // A missing or short engine result falls back to the input coordinates.
        return result == null || result.length < 2 ? new double[]{x, y} : result;
    }

    void projectGeometry(long geometry, SpatialReference target) {
        if (isUnknown() || target == null || target.isUnknown() || equals(target)) {
            return;
        }
        Native.SpatialReferenceProjectGeometry(handle, geometry, target.handle, 0);
    }

    double[] projectEnvelope(double xMin, double yMin, double xMax, double yMax, SpatialReference target) {
        if (isUnknown() || target == null || target.isUnknown() || equals(target)) {
            return new double[]{xMin, yMin, xMax, yMax};
        }
        double[] result = Native.SpatialReferenceProjectEnvelope(handle, xMin, yMin, xMax, yMax, target.handle, 0);
        // The same fallback: fewer than four values returns the input box.
        return result == null || result.length < 4 ? new double[]{xMin, yMin, xMax, yMax} : result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SpatialReference)) {
            return false;
        }
        SpatialReference other = (SpatialReference) o;
        // Two wrappers of one handle are equal, including two unknown references with handle zero.
        if (handle == other.handle) {
            return true;
        }
        if (isUnknown() || other.isUnknown()) {
            return false;
        }
        // Otherwise the references are equal only when their proj4 strings match exactly.
        return getProjection().equals(other.getProjection());
    }

    @Override
    public int hashCode() {
        // Unknown hashes to 0 and a known reference by its proj4 string, which keeps hashCode in
        // step with equals.
        return isUnknown() ? 0 : getProjection().hashCode();
    }

    @Override
    public String toString() {
        return isUnknown() ? "unknown" : getProjection();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(getWkt());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String wkt = (String) in.readObject();
        // A null WKT, as written for an unknown reference, restores handle zero.
        handle = wkt == null ? 0 : Native.SpatialReferenceFromWkt(wkt);
    }
}
