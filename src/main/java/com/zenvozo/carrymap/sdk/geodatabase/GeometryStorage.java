/*
 * Keeps one geometry per string key in a GeoPackage file, by default cache.gpkg in the app cache
 * directory. The constructor opens or creates one feature class per geometry type with a hidden,
 * required key field in WGS84, and get, put and remove each query it by a filter on that key. put
 * updates the first matching row or inserts a new one. If the workspace cannot be opened, the
 * feature class stays null, so get returns null and put returns false.
 */
package com.zenvozo.carrymap.sdk.geodatabase;

import android.content.Context;

import com.zenvozo.carrymap.sdk.geodatabase.where.Expression;
import com.zenvozo.carrymap.sdk.geodatabase.where.WhereClause;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.geometry.UnitConverter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class GeometryStorage {

    /**
     * Holds the caller's key; it is the only column besides object id and shape.
     */
    private static final Field FIELD_KEY = new Field("key", Field.Type.STRING)
            .setRequired(true)
            .setVisible(false);

    /**
     * One metre expressed in decimal degrees, used as the generalization tolerance.
     */
    public static double getGeneralizedEpsilon() {
        return UnitConverter.convertUnits(
                1,
                UnitConverter.LinearUnits.METERS,
                UnitConverter.LinearUnits.DECIMAL_DEGREES);
    }

    private static final String DATA_SET_NAME = "$Geometry$";
    private static final String CACHE_FILE_NAME = "cache.gpkg";

    public final File file;
    public final Geometry.Type type;
    private final FeatureClass featureClass;

    public GeometryStorage(final Context context, final Geometry.Type type) {
        this(new File(context.getCacheDir(), CACHE_FILE_NAME), type);
    }

    public GeometryStorage(File file, final Geometry.Type type) {
        this.file = file;
        this.type = type;

        featureClass = obtainFeatureClass();
    }

    /**
     * Search failures are swallowed, so null means either no row or an error.
     */
    public Geometry get(final String key) {
        if (featureClass != null) {
            try {
                Row row = featureClass.search(obtainQueryFilter(key)).getFirst();
                if (row != null) {
                    return (Geometry) row.getValue(featureClass.getFieldShape());
                }
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    public Geometry getGeneralizedGeometry(final String key) {
        Geometry result = get(key);
        if (result == null) {
            return null;
        }
        // Geometries of two or fewer points are returned without generalizing.
        if (result.getPointCount() <= 2) {
            return result;
        }
        Geometry generalized = result.generalize(getGeneralizedEpsilon());
        // Falls back to the stored geometry when generalize returns null.
        if (generalized == null) {
            generalized = result;
        }
        return generalized;
    }

    public boolean put(final String key, Geometry geometry) {
        if (geometry != null && featureClass != null) {
            // This check is outside the try, so a type mismatch reaches the caller as an exception
            // instead of returning false.
            if (geometry.getType() != type) {
                throw new IllegalArgumentException("Invalid type");
            }
            try {
                // Reprojected to the feature class's spatial reference, which is WGS84 when this
                // class created it.
                geometry = geometry.castToProjection(featureClass.getSpatialReference());
                final Cursor cursor = featureClass.search(obtainQueryFilter(key));
                if (cursor == null) {
                    return false;
                }
                final Row row = cursor.getFirst();
                final Map<Field, Object> fieldValueMap = new HashMap<>();
                // The shape is stored after hasZsUpdate with the feature class's Z flag.
                fieldValueMap.put(featureClass.getFieldShape(),
                        geometry.hasZsUpdate(featureClass.getHasZs()));
                fieldValueMap.put(FIELD_KEY, key);

                // No row for the key means insert; otherwise that row is overwritten by its object
                // id.
                if (row == null) {
                    featureClass.insert(fieldValueMap);
                } else {
                    featureClass.update(row.getOid(), fieldValueMap);
                }
                return true;
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    /**
     * The delete runs only after get finds a geometry, which also keeps a null featureClass from
     * being used; returns this for chaining.
     */
    public GeometryStorage remove(final String key) {
        if (get(key) != null) {
            featureClass.delete(obtainQueryFilter(key));
        }
        return this;
    }

    private FeatureClass obtainFeatureClass() {
        final GPKGWorkspace workspace = GPKGWorkspace.createOrNull(file);
        if (workspace == null) {
            return null;
        }
        // Each geometry type gets its own data set named by the fixed prefix plus the type's
        // string form.
        final String dataSetName = DATA_SET_NAME + type;
        FeatureClass fc = (FeatureClass) workspace.openDataSet(dataSetName);
        if (fc == null) {
            Field[] fields = new Field[]{Field.OID, Field.SHAPE, FIELD_KEY};
            SpatialReference wgs84 = SpatialReference.wgs84();
            fc = workspace.createFeatureClass(dataSetName, fields, type, wgs84, Envelope.world(), true, false);
        }
        return fc;
    }

    /**
     * Callers must have a non-null featureClass; the filter selects all fields where the key field
     * equals key.
     */
    private QueryFilter obtainQueryFilter(final String key) {
        final QueryFilter filter = new QueryFilter();
        filter.addFields(featureClass.getAllFields());
        filter.setWhereClause(new WhereClause(new Expression(FIELD_KEY), key));
        return filter;
    }
}
