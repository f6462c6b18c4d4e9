/*
 * Holds a single coordinate pair with an optional height and the spatial reference it is expressed
 * in, and moves it between references. project rewrites x and y in place through
 * SpatialReference.project and then adopts the target, while castToProjection runs the same step
 * on a copy so the caller's point is untouched. toLocation goes through a WGS84 copy to build an
 * Android Location, and toGeometry wraps the point in a one-point POINT geometry whose Z flag
 * follows whether z is set. Equality compares coordinates, height and reference together.
 */
package com.zenvozo.carrymap.sdk.geometry;

import android.location.Location;

import java.io.Serializable;

/**
 * 点坐标 with its spatial reference; z is null when the point has no height.
 */
public class GeoPoint implements Serializable {
    private static final long serialVersionUID = -6146428217437526315L;

    private double x;
    private double y;
    /**
     * Null means no height; zOrZero reads it as 0.0, and toGeometry and toLocation then leave
     * height out entirely.
     */
    private Double z;
    private SpatialReference spatialReference;

    public GeoPoint() {
        // The origin in an unknown reference, so later project calls leave its x and y as they
        // are.
        this(0.0, 0.0, SpatialReference.unknown());
    }

    public GeoPoint(double x, double y, SpatialReference spatialReference) {
        this(x, y, null, spatialReference);
    }

    public GeoPoint(double x, double y, Double z, SpatialReference spatialReference) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.spatialReference = spatialReference;
    }

    public GeoPoint(GeoPoint other) {
        // Shares the other point's SpatialReference object rather than building a new one; x, y
        // and z are plain values.
        this(other.x, other.y, other.z, other.spatialReference);
    }

    /**
     * A GPS fix (WGS84 longitude and latitude, altitude when it has one) projected into the given
     * reference.
     */
    public GeoPoint(Location location, SpatialReference spatialReference) {
        // The fix is built in WGS84 first so that project has a source reference to convert from;
        // with a null target project returns early and the point stays in WGS84.
        this(location.getLongitude(), location.getLatitude(),
                location.hasAltitude() ? location.getAltitude() : null, SpatialReference.wgs84());
        project(spatialReference);
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public Double getZ() {
        return z;
    }

    public void setZ(Double z) {
        this.z = z;
    }

    public double zOrZero() {
        return z == null ? 0.0 : z;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    /**
     * Projects this point in place.
     */
    public GeoPoint project(SpatialReference target) {
        if (target == null) {
            return this;
        }
        // With no current reference there is nothing to convert from, so the coordinates are kept
        // and only labelled with target.
        if (spatialReference != null) {
            double[] xy = spatialReference.project(x, y, target);
            x = xy[0];
            y = xy[1];
        }
        // Assigned even when SpatialReference.project returned x and y unchanged, as it does for
        // an unknown side or equal references.
        spatialReference = target;
        return this;
    }

    /**
     * A projected copy; this point stays as it is.
     */
    public GeoPoint castToProjection(SpatialReference target) {
        return new GeoPoint(this).project(target);
    }

    /**
     * The point as a GPS fix: WGS84 longitude and latitude, and altitude when it has a height.
     */
    public Location toLocation() {
        GeoPoint wgs84 = castToProjection(SpatialReference.wgs84());
        // The provider name is left empty; only longitude, latitude and altitude are filled.
        Location location = new Location("");
        location.setLongitude(wgs84.x);
        location.setLatitude(wgs84.y);
        // Without a height no altitude is set, so the Location keeps reporting that it has none.
        if (wgs84.z != null) {
            location.setAltitude(wgs84.z);
        }
        return location;
    }

    public Geometry toGeometry() {
        // The Zs flag follows this point and Ms are off; addPoint projects into spatialReference,
        // which is already this point's, so the coordinates go in unchanged.
        Geometry geometry = new Geometry(Geometry.Type.POINT, z != null, false, spatialReference);
        geometry.addPoint(this);
        return geometry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GeoPoint)) {
            return false;
        }
        GeoPoint other = (GeoPoint) o;
        return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0
                && (z == null ? other.z == null : z.equals(other.z))
                && (spatialReference == null ? other.spatialReference == null
                : spatialReference.equals(other.spatialReference));
    }

    @Override
    public int hashCode() {
        // The reference is left out of the hash; equal points still hash alike because equals also
        // requires equal x, y and z.
        int result = Double.hashCode(x);
        result = 31 * result + Double.hashCode(y);
        result = 31 * result + (z == null ? 0 : z.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "GeoPoint(" + x + ", " + y + (z == null ? "" : ", " + z) + ")";
    }
}
