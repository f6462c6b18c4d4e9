/*
 * Reads every object from a GPSReader and writes each one as a feature into a GeoPackage file,
 * grouping the writes into transactions. importToGpkg drives the loop, getFeatureClass finds or
 * creates the layer for each object's kind, and insert builds the field values and commits them.
 * createFeatureClass defines the layer schema, and insert must look fields up by the same names it
 * uses. Tracks and routes become polylines, waypoints become points, and other object types are
 * skipped.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer.interactor

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.gpkg.LayerManager
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.commit
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.gps.GPSMetadata
import com.zenvozo.carrymap.sdk.gps.GPSObject
import com.zenvozo.carrymap.sdk.gps.GPSReader
import java.io.File
import java.io.IOException

// Number of objects written per transaction
const val FEATURE_COUNT = 100

@Throws(IOException::class)
fun GPSReader.importToGpkg(gpkgFilePath: String) {
    val gpkgFile = File(gpkgFilePath)
    var count = 0
    val gpkgWorkspace = GPKGWorkspace(gpkgFile, false, false, false)
    // Objects are read in order until nextObject returns null, each one consumed once.
    var gpsObject = nextObject()
    while (gpsObject != null) {
        // Example with 250 objects: a transaction begins at count 0, commit and begin at 100 and
        // at 200, and a final commit after the loop, so three transactions in all.
        if (count % FEATURE_COUNT == 0) {
            if (count > 0) {
                gpkgWorkspace.commitTransaction()
            }
            gpkgWorkspace.beginTransaction()
        }
        // The layer is looked up for every object; when none is found (no dataset names, or an
        // unknown type) the object is skipped but still counted.
        getFeatureClass(gpkgWorkspace, gpsObject)
            ?.also { insert(gpsObject.geometry, gpsObject.metadata, it) }
        gpsObject = nextObject()
        count++
    }
    if (count > 0) {
        gpkgWorkspace.commitTransaction()
    }
}

@Throws(IOException::class)
private fun getFeatureClass(gpkgWorkspace: GPKGWorkspace, gpsObject: GPSObject): FeatureClass? {
    // A null dataset list makes every object be skipped.
    val datasets = gpkgWorkspace.dataSetNames
        ?: return null
    val datasetName = gpsObject.datasetName()
    val featureClass = when {
        datasets.contains(datasetName) -> gpkgWorkspace.openDataSet(datasetName) as? FeatureClass
        // A new layer is created the first time a kind appears, inside the open transaction; later
        // objects of that kind then find it by name.
        datasetName != null -> createFeatureClass(gpkgWorkspace, datasetName, gpsObject.geometryType)
        else -> null
    }
    return featureClass
}

@Throws(IOException::class)
private fun createFeatureClass(
    gpkgWorkspace: GPKGWorkspace,
    datasetName: String,
    geometryType: Geometry.Type
): FeatureClass? {
    // Insert looks this field up by the literal "Description", so both names must stay equal.
    val description = Field("Description", Field.Type.STRING)
        .setAliasName(ADE.getString(R.string.creation_description_gpkg_alias))
        .setRequired(false)
    val name = Field.NAME
        .setAliasName(ADE.getString(R.string.creation_name_gpkg_alias))
        .setRequired(false)
    // The date field is named by a localized string resource, and insert finds it through the same
    // resource, so the two lookups must match.
    val date = Field(ADE.getString(R.string.creation_date), Field.Type.DATE).apply {
        setAliasName(ADE.getString(R.string.creation_date_alias))
    }
    val fields = arrayOf(Field.OID, Field.SHAPE, name, description, date)
    // inTransaction is true because this runs inside the transaction begun by importToGpkg.
    return LayerManager.getFeatureClass(
        name = datasetName,
        gpkgWorkspace = gpkgWorkspace,
        fields = fields,
        type = geometryType,
        displayField = name,
        inTransaction = true
    )
}

val GPSObject.geometryType: Geometry.Type
    get() = when (type) {
        GPSObject.Type.TRACK -> Geometry.Type.POLYLINE
        GPSObject.Type.ROUTE -> Geometry.Type.POLYLINE
        GPSObject.Type.WAYPOINT -> Geometry.Type.POINT
        else -> Geometry.Type.POINT
    }

fun GPSObject.datasetName(): String? = when (type) {
    GPSObject.Type.TRACK -> "Tracks"
    GPSObject.Type.ROUTE -> "Routes"
    GPSObject.Type.WAYPOINT -> "WayPoints"
    else -> null
}

private fun insert(geometry: Geometry?, metadata: GPSMetadata?, featureClass: FeatureClass) {
    val fieldsMap = HashMap<Field, Any?>()
    // The shape's Z handling is aligned with the layer's hasZs before it is stored.
    geometry?.also { fieldsMap[Field.SHAPE] = it.hasZsUpdate(featureClass.hasZs) }
    // Without metadata, only the shape is written; with neither, nothing is.
    if (geometry == null && metadata == null) return
    if (metadata != null) {
        metadata.name?.also { fieldsMap[Field.NAME] = it }
        metadata.description?.also { description ->
            featureClass.getField("Description")?.also {
                fieldsMap[it] = description
            }
        }
        // If the layer has no field with this name, the value is stored under a null key.
        metadata.date?.also {
            val field = featureClass.getField(ADE.getString(R.string.creation_date))
            fieldsMap[field] = it
        }
    }
    // A failed commit is only printed, so one bad object does not stop the rest of the import.
    try {
        commit(featureClass, fieldsMap, null)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
