/*
 * Persists polyline tracks in a GeoPackage feature class, one row per string key. Construction
 * resolves field definitions from StorageInput with defaults, then opens or creates the feature
 * class in the given file or in the cache file. If that fails, featureClass stays null, and each
 * public operation returns false, null or this. putTrackLine inserts or updates by key,
 * getStorageOutput reads the row back, and remove deletes it, with lookups built by
 * obtainQueryFilter and getOid.
 */
package com.zenvozo.carrymap.sdk.geodatabase.geometry_storage

import android.content.Context

import com.zenvozo.carrymap.sdk.geodatabase.Cursor
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace
import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter
import com.zenvozo.carrymap.sdk.geodatabase.where.Expression
import com.zenvozo.carrymap.sdk.geodatabase.where.Operator
import com.zenvozo.carrymap.sdk.geodatabase.where.WhereClause
import com.zenvozo.carrymap.sdk.geometry.Envelope
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.geometry.UnitConverter

import java.io.File

/**
 * 用于持久化轨迹线要素
 */
internal class GeometryStorage(input: StorageInput, context: Context) {
    /**
     * Falls back to Field.SHAPE when no shape field name is given; inserts and updates write the
     * geometry through this field.
     */
    private val fieldShape: Field = input.shapeFieldName?.let {
        Field(it, Field.Type.GEOMETRY)
    } ?: Field.SHAPE
    private val fieldOid: Field = Field.OID
    private val fieldKey: Field = Field(
        input.keyFieldName ?: "key",
        Field.Type.STRING
    ).setRequired(true)
    private val fieldGeometryType: Field = Field(
        input.geometryTypeFieldName ?: "geometry_type",
        Field.Type.INTEGER
    )
    private val customData: Array<TrackCustomValue>? = input.customData

    private val gpkgFile: File = input.gpkgFile ?: File(context.cacheDir, CACHE_FILE_NAME)

    /**
     * Must stay after the field declarations above, because obtainFeatureClass reads fieldOid,
     * fieldKey, fieldShape, fieldGeometryType and customData, and those would still be unset if
     * they were declared later.
     */
    private val featureClass: FeatureClass? =
        obtainFeatureClass(input.featureClassName ?: "All_tracks", gpkgFile, input.hasZs)

    fun putTrackLine(key: String, trackLine: Geometry?, type: Geometry.Type): Boolean {
        // Only polylines are stored; null or other geometry types are rejected without touching
        // the database.
        if (trackLine == null || trackLine.type != Geometry.Type.POLYLINE)
            return false
        var cursor: Cursor? = null
        try {
            //查询已存在的记录id
            cursor = featureClass?.search(obtainQueryFilter(key)) ?: return false

            //检查是否已存在记录。如果row为null，则说明未存在记录，此时需要插入一条
            val row = cursor.first
            // With no matching row, a new one gets the key, the geometry type code, the shape and
            // the non-null custom values; with a row present, only the shape is rewritten.
            if (row == null) {
                val data = getInitialData(
                    trackKey = key,
                    trackLine = trackLine,
                    geometryType = type,
                )
                featureClass.insert(data)
            } else {
                //row不为空，则表示key已存在，则跟新指定key的geometry。
                featureClass.update(
                    oid = row.oid,
                    field = fieldShape,
                    value = trackLine,
                )
            }
        } catch (e: Exception) {
            // Any failure from search, insert or update reports false, and the finally block
            // disposes the cursor whenever one was opened.
            return false
        } finally {
            cursor?.dispose()
        }
        return true
    }

    /**
     * Deletes the row for key if one exists; missing keys and errors are silently ignored, and
     * this is returned for chaining.
     */
    fun remove(key: String): GeometryStorage {
        featureClass ?: return this

        try {
            val oid = getOid(key)
            if (oid != null) {
                featureClass.delete(oid)
            }
        } catch (e: Exception) {

        }
        return this
    }

    fun getStorageOutput(key: String): StorageOutput? {
        featureClass ?: return null
        var cursor: Cursor? = null
        try {
            cursor = featureClass.search(obtainQueryFilter(key))
            val firstRow = cursor.first ?: return null
            // Reads the shape through the feature class's own fieldShape; a null value fails the
            // cast, and the whole call then returns null.
            val trackLine = firstRow.getValue(featureClass.fieldShape) as Geometry
            // The stored integer is matched against Geometry.Type.index; an unparsable or
            // unmatched value makes first throw, which also yields null.
            val geometryType = Geometry.Type.values().first {
                it.index == firstRow.getValue(fieldGeometryType).toString().toIntOrNull()
            }
            // Only custom fields configured in StorageInput whose stored values are non-null
            // appear in customValues.
            val customData = HashMap<String, Any>().apply {
                this@GeometryStorage.customData?.forEach { value ->
                    val data = firstRow.getValue(Field(value.fieldName, value.fieldType))
                    if (data != null) {
                        put(value.fieldName, data)
                    }

                }
            }

            return StorageOutput(
                trackLine = trackLine,
                type = geometryType,
                customValues = customData,
                epsilon = generalizedEpsilon,
            )
        } catch (e: Exception) {
            return null
        } finally {
            cursor?.dispose()
        }
    }

    /**
     * Selects only the OID column with an equality filter on the key field, returning the first
     * match's oid, or null on no match or error.
     */
    private fun getOid(key: String): Long? {
        var cursor: Cursor? = null
        return try {
            cursor = featureClass?.search(QueryFilter().apply {
                addField(fieldOid)
                whereClause = WhereClause(Expression(fieldKey), Operator.EQUAL, key)
            }) ?: return null
            cursor.first?.oid
        } catch (e: Exception) {
            null
        } finally {
            cursor?.dispose()
        }
    }

    //如果FeatureClass不存在，则创建
    private fun obtainFeatureClass(
        featureClassName: String,
        gpkgFile: File,
        hasZs: Boolean,
    ): FeatureClass? {
        // A null workspace leaves featureClass null, which turns the whole storage into a no-op.
        val workspace = GPKGWorkspace.createOrNull(
            filePath = gpkgFile,
            readOnly = false,
            hasZs = false,
            hasMs = false,
        ) ?: return null
        val featureClasses = workspace.dataSetNames!!
        //如果项目包含指定名字的featureClass，则取出。
        if (featureClasses.contains(featureClassName)) {
            // An existing feature class is reused as it is; its schema is not compared with the
            // configured or custom fields.
            return workspace.openDataSet(featureClassName) as FeatureClass
        }

        //项目不包含指定名字的featureClass，则新建。
        val spatialReference = SpatialReference.wgs84()
        val defaultFields = listOf(
            fieldOid,
            fieldKey,
            fieldShape,
            fieldGeometryType
        )
        val customizeFields = customData?.map { field ->
            Field(field.fieldName, field.fieldType)
        }
        val fields = defaultFields.toMutableList().apply {
            customizeFields?.let { addAll(it) }
        }

        // New classes hold polylines in WGS84 with a world extent, and the Z flag here comes from
        // StorageInput.hasZs.
        return workspace.createFeatureClass(
            /* with = */ featureClassName,
            /* withFields = */ fields.toTypedArray(),
            /* withGeometryType = */ Geometry.Type.POLYLINE,
            /* withSpatialReference = */ spatialReference,
            /* withGeometryExtent = */ Envelope.world(),
            /* withHasZ = */ hasZs,
            /* withHasM = */ false,
            /* withHasID = */ false,
        )
    }

    private fun obtainQueryFilter(key: String): QueryFilter {
        return QueryFilter().apply {
            // Requests every field so that the shape, geometry type and custom values can all be
            // read from the same row.
            featureClass?.let { addFields(it.allFields) }
            whereClause = WhereClause(Expression(fieldKey), key)
        }
    }

    private fun getInitialData(
        trackKey: String,
        trackLine: Geometry,
        geometryType: Geometry.Type,
    ): Map<Field, Any?> {
        val defaultData = mapOf(
            fieldKey to trackKey,
            fieldGeometryType to geometryType.index,
            fieldShape to trackLine,
        )
        val customizeData = HashMap<Field, Any?>().apply {
            customData?.forEach { value ->
                value.value?.let { data ->
                    put(Field(value.fieldName, value.fieldType), data)
                }
            }
        }
        // Map.plus lets a custom entry replace a default one when their Field keys are equal.
        return defaultData + customizeData
    }

    /**
     * generalizedEpsilon is a getter, so the unit conversion reruns on every read before it is
     * passed as epsilon in StorageOutput.
     */
    companion object {
        const val CACHE_FILE_NAME = "cache.gpkg"

        //1 meter
        val generalizedEpsilon: Double
            get() = UnitConverter.convertUnits(
                from = 1.0,
                fromUnit = UnitConverter.LinearUnits.METERS,
                toUnit = UnitConverter.LinearUnits.DECIMAL_DEGREES,
            )

    }
}
