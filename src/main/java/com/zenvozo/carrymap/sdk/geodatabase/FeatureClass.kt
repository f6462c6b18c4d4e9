package com.zenvozo.carrymap.sdk.geodatabase

import com.zenvozo.carrymap.sdk.Native
import com.zenvozo.carrymap.sdk.geometry.Envelope
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference

/**
 * 要素类: a table whose rows have a shape.
 */
class FeatureClass(handle: Long) : Table(handle) {

    val geometryType: Geometry.Type
        get() = Geometry.Type.fromIndex(Native.FeatureClassGetGeometryType(handle))

    val spatialReference: SpatialReference
        get() = SpatialReference(Native.FeatureClassGetSpatialReference(handle))

    /**
     * Rows read from this class carry the class's spatial reference.
     */
    override fun getRowsSpatialReference(): SpatialReference = spatialReference

    /**
     * Writes one value of a row; declared here so the value can be named.
     */
    override fun update(oid: Long, field: Field, value: Any?) {
        super.update(oid, field, value)
    }

    val hasZs: Boolean
        get() = Native.FeatureClassGetHasZ(handle, false)

    /**
     * Both ask FeatureClassGetHasZ; a second argument of true asks about M values instead of Z.
     */
    val hasMs: Boolean
        get() = Native.FeatureClassGetHasZ(handle, true)

    val extent: Envelope
        get() {
            val e = Native.FeatureClassGetExtent(handle)
            // Fewer than four numbers, or none, give an empty envelope.
            return if (e == null || e.size < 4) Envelope.empty() else Envelope(e[0], e[1], e[2], e[3], spatialReference)
        }

    /**
     * The shape field of this class.
     */
    val fieldShape: Field
        get() {
            val name = Native.FeatureClassGetShapeField(handle)
            // Without a shape field name from the engine, the default SHAPE field "geom" is used.
            return if (name == null) Field.SHAPE else Field(name, Field.Type.GEOMETRY)
        }

    /**
     * The shape of one row, projected into the given reference; null when there is no such row.
     */
    fun getGeometry(oid: Long, target: SpatialReference?): Geometry? {
        val shape = fieldShape
        val filter = QueryFilter()
        // Only the id and the shape are selected for the one row.
        filter.addField(fieldOID)
        filter.addField(shape)
        filter.whereClause = oidFilter(oid).whereClause
        val cursor = search(filter)
        try {
            // No row, or a value that is not a Geometry, gives null; the cursor is still released
            // in finally.
            val value = cursor.first?.getValue(shape) as? Geometry ?: return null
            // A null target gives the shape in the class's own reference.
            return if (target == null) value else value.castToProjection(target)
        } finally {
            cursor.dispose()
        }
    }
}
