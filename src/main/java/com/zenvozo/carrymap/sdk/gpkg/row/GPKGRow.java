package com.zenvozo.carrymap.sdk.gpkg.row;

import com.zenvozo.carrymap.sdk.carto.FeatureLayer;
import com.zenvozo.carrymap.sdk.detected.DetectResult;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.geodatabase.Row;
import com.zenvozo.carrymap.sdk.geometry.GeoPoint;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.gps.GPSMetadata;
import com.zenvozo.carrymap.sdk.gps.GPSWayPoint;
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A feature of a GeoPackage layer, with the values of its row.
 */
public class GPKGRow extends DetectResult.FeatureRow {
    /**
     * Fields the GeoPackage layers of the program keep their notes in.
     */
    public static final String DESCRIPTION_FIELD = "Description";
    public static final String CREATION_DATE_FIELD = "creation_date";

    private final Row row;
    private final GPKGMapLayer mapLayer;

    public GPKGRow(Row row, GPKGMapLayer mapLayer) {
        // The caption comes from a static helper because nothing may run before the super call;
        // the feature layer is null when the map layer is not loaded.
        super(mapLayer, mapLayer.getFeatureLayer(), row.getOid(), caption(row, mapLayer.getFeatureLayer()),
                null, null, null);
        this.row = row;
        this.mapLayer = mapLayer;
    }

    /**
     * The value of the layer's display field, else of the name field.
     */
    private static String caption(Row row, FeatureLayer layer) {
        String field = layer == null ? null : layer.getDisplayField();
        // An empty display field counts as none; the name field is also used when the display
        // value is null.
        Object value = field == null || field.isEmpty() ? null : row.getValue(field);
        if (value == null) {
            value = row.getValue(Field.NAME.getName());
        }
        return value == null ? null : value.toString();
    }

    @Override
    public GPKGMapLayer getDetectable() {
        return mapLayer;
    }

    /**
     * The feature's description, null when it has none.
     */
    public String getDetail() {
        Object value = row.getValue(DESCRIPTION_FIELD);
        return value == null ? null : value.toString();
    }

    /**
     * When the feature was made, null when not known.
     */
    public Calendar getDate() {
        Object value = row.getValue(CREATION_DATE_FIELD);
        // A stored Calendar is returned as that same object; a Date or a Number goes into a new
        // calendar in the default time zone.
        if (value instanceof Calendar) {
            return (Calendar) value;
        }
        GregorianCalendar calendar = new GregorianCalendar();
        if (value instanceof Date) {
            calendar.setTime((Date) value);
        } else if (value instanceof Number) {
            // The number is taken as milliseconds since the epoch, with any fraction dropped:
            // 86400000 is one day after it.
            calendar.setTimeInMillis(((Number) value).longValue());
        } else {
            return null;
        }
        return calendar;
    }

    /**
     * The feature as a GPS waypoint named by its caption; null when it is not a point.
     */
    public GPSWayPoint getWayPoint(Calendar date) {
        Geometry geometry = getGeometry();
        if (geometry == null || geometry.getType() != Geometry.Type.POINT || geometry.getPointCount() < 1) {
            return null;
        }
        // A WGS84 copy; the stored point keeps its reference.
        GeoPoint point = geometry.getPoint(0).castToProjection(SpatialReference.wgs84());
        GPSWayPoint wayPoint = new GPSWayPoint();
        // Latitude (y) comes before longitude (x).
        wayPoint.setPoint(point.getY(), point.getX(), point.getZ(), date == null ? null : date.getTime());
        GPSMetadata metadata = wayPoint.getMetadata();
        // Without metadata the waypoint carries only its position and date.
        if (metadata != null) {
            metadata.setName(getCaption());
            metadata.setDescription(getDetail());
            metadata.setDate(date);
        }
        return wayPoint;
    }

    public Row getRow() {
        return row;
    }
}
