package com.zenvozo.carrymap.sdk.geometry;

import java.io.Serializable;

/**
 * 矩形范围 in a spatial reference.
 */
public class Envelope implements Serializable, Cloneable {
    private static final long serialVersionUID = -2736094158734160236L;

    private double xMin;
    private double yMin;
    private double xMax;
    private double yMax;
    private SpatialReference spatialReference;

    public Envelope(double xMin, double yMin, double xMax, double yMax, SpatialReference spatialReference) {
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
        this.spatialReference = spatialReference;
    }

    /**
     * An envelope that holds nothing; expanding it takes the other envelope whole.
     */
    public static Envelope empty() {
        return new Envelope(Double.NaN, Double.NaN, Double.NaN, Double.NaN, SpatialReference.unknown());
    }

    /**
     * The whole world in WGS84 degrees.
     */
    public static Envelope world() {
        return new Envelope(-180, -90, 180, 90, SpatialReference.wgs84());
    }

    public double getXMin() {
        return xMin;
    }

    public double getYMin() {
        return yMin;
    }

    public double getXMax() {
        return xMax;
    }

    public double getYMax() {
        return yMax;
    }

    public double getWidth() {
        return isEmpty() ? 0 : xMax - xMin;
    }

    public double getHeight() {
        return isEmpty() ? 0 : yMax - yMin;
    }

    public GeoPoint getCenter() {
        return new GeoPoint((xMin + xMax) / 2, (yMin + yMax) / 2, spatialReference);
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public boolean isEmpty() {
        return Double.isNaN(xMin) || Double.isNaN(yMin) || Double.isNaN(xMax) || Double.isNaN(yMax);
    }

    /**
     * Widens this envelope to take in the other one, projected into this reference.
     */
    public Envelope expand(Envelope other) {
        if (other == null || other.isEmpty()) {
            return this;
        }
        Envelope e = isEmpty() && (spatialReference == null || spatialReference.isUnknown())
                ? other : other.castToProjection(spatialReference);
        if (isEmpty()) {
            xMin = e.xMin;
            yMin = e.yMin;
            xMax = e.xMax;
            yMax = e.yMax;
            if (spatialReference == null || spatialReference.isUnknown()) {
                spatialReference = e.spatialReference;
            }
            return this;
        }
        xMin = Math.min(xMin, e.xMin);
        yMin = Math.min(yMin, e.yMin);
        xMax = Math.max(xMax, e.xMax);
        yMax = Math.max(yMax, e.yMax);
        return this;
    }

    public boolean contains(GeoPoint point) {
        if (isEmpty() || point == null) {
            return false;
        }
        GeoPoint p = spatialReference == null ? point : point.castToProjection(spatialReference);
        return p.getX() >= xMin && p.getX() <= xMax && p.getY() >= yMin && p.getY() <= yMax;
    }

    public boolean intersects(Envelope other) {
        if (isEmpty() || other == null || other.isEmpty()) {
            return false;
        }
        Envelope e = other.castToProjection(spatialReference);
        return e.xMin <= xMax && e.xMax >= xMin && e.yMin <= yMax && e.yMax >= yMin;
    }

    public Envelope castToProjection(SpatialReference target) {
        if (target == null || spatialReference == null || isEmpty()) {
            return clone();
        }
        double[] e = spatialReference.projectEnvelope(xMin, yMin, xMax, yMax, target);
        return new Envelope(e[0], e[1], e[2], e[3], target);
    }

    /**
     * Projects this envelope in place.
     */
    public Envelope project(SpatialReference target) {
        Envelope e = castToProjection(target);
        xMin = e.xMin;
        yMin = e.yMin;
        xMax = e.xMax;
        yMax = e.yMax;
        spatialReference = e.spatialReference;
        return this;
    }

    public Geometry toGeometry() {
        Geometry geometry = new Geometry(Geometry.Type.POLYGON, spatialReference);
        geometry.addPoint(new GeoPoint(xMin, yMin, spatialReference));
        geometry.addPoint(new GeoPoint(xMin, yMax, spatialReference));
        geometry.addPoint(new GeoPoint(xMax, yMax, spatialReference));
        geometry.addPoint(new GeoPoint(xMax, yMin, spatialReference));
        geometry.close();
        return geometry;
    }

    @Override
    public Envelope clone() {
        return new Envelope(xMin, yMin, xMax, yMax, spatialReference);
    }

    @Override
    public String toString() {
        return "Envelope(" + xMin + ", " + yMin + ", " + xMax + ", " + yMax + ")";
    }
}
