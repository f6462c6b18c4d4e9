/*
 * Builds a share file for the single feature identified by oid in a GeoPackage map layer, as a
 * zipped shapefile, GPX, GeoPackage or KMZ. Each public method blocks its caller with runBlocking,
 * asks the layer to load, waits for it inside a coroutine on the Default dispatcher kept in job,
 * and then reports through finish with the file or a failure. getShareActions decides which of
 * these formats are offered. Output goes under LocalManager.temporaryPath with a name built from
 * the layer name and oid, and any earlier file of that name is replaced. cancel signals all three
 * cancellation paths shared by the exports.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.file.FileUtils
import com.zenvozo.ade.core.util.zip.ZipUtils
import com.zenvozo.carrymap.R
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import com.zenvozo.carrymap.base.core.manager.explorer.task.ExportGpxTask
import com.zenvozo.carrymap.base.core.model.FormatLayerType
import com.zenvozo.carrymap.base.ui.screen.main.legend.model.write
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.carto.LayerSerializer
import com.zenvozo.carrymap.sdk.carto.Map
import com.zenvozo.carrymap.sdk.common.TrackCancel
import com.zenvozo.carrymap.sdk.geodatabase.Attachments
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace
import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter
import com.zenvozo.carrymap.sdk.geodatabase.ShapeWorkspace
import com.zenvozo.carrymap.sdk.geodatabase.Table
import com.zenvozo.carrymap.sdk.geodatabase.where.Expression
import com.zenvozo.carrymap.sdk.geodatabase.where.Operator
import com.zenvozo.carrymap.sdk.geodatabase.where.WhereClause
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import com.zenvozo.carrymap.sdk.gps.gpx.GPXWriter
import com.zenvozo.carrymap.sdk.kml.Kml
import com.zenvozo.web_utils.util.code.Reduction

import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ShareFeatureInteractor(
    val gpkgMapLayer: GPKGMapLayer,
    val oid: Long
) : IShareFeatureInteractor {

    /**
     * Set by cancel and read by the GPX export through gpxTrackCancel.
     */
    private var isCanceled: Boolean = false

    /**
     * Each share call launches its work here and waits for it on the calling thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Holds the most recently launched coroutine so cancel can stop it; each call overwrites it.
     */
    private var job: Job? = null

    /**
     * Passed to the attachment copies and the KMZ export, which read the cancellation that cancel
     * signals here.
     */
    private val trackCancel = TrackCancel()

    /**
     * Lets the GPX writer see the same cancel state as the other exports, through the isCanceled
     * flag.
     */
    private val gpxTrackCancel = object : ExportGpxTask.TrackCancel {
        override fun isCanceled(): Boolean = this@ShareFeatureInteractor.isCanceled
    }

    /**
     * Waits for the layer, then offers SHAPE, GPX, GPKG and KMZ in that order, leaving out GPX for
     * polygon layers; for example a polygon layer gives SHAPE, GPKG, KMZ. If the layer fails to
     * load, the callback gets an empty list.
     */
    override fun getShareActions(callback: IShareFeatureInteractor.GetActionsCallback) = runBlocking {
        gpkgMapLayer.load()
        job = scope.launch {
            gpkgMapLayer.waitLoad()
        }
        // Blocks until waitLoad ends so that isLoad is settled before it is read.
        job?.join()
        if (!gpkgMapLayer.isLoad) {
            callback.onTypesLoaded(Collections.emptyList())
            return@runBlocking
        }
        val actions = ArrayList<FormatLayerType>()
        actions.add(FormatLayerType.SHAPE)
        val layer = gpkgMapLayer.featureLayer
        val featureClass = layer.featureClass
        if (featureClass.geometryType != Geometry.Type.POLYGON) {
            actions.add(FormatLayerType.GPX)
        }
        actions.add(FormatLayerType.GPKG)
        actions.add(FormatLayerType.KMZ)
        callback.onTypesLoaded(actions)
    }

    /**
     * Copies the one feature into a fresh shapefile directory, then zips that directory.
     */
    override fun shareAsShape(callback: IShareFeatureInteractor.ShareFeatureCallback) = runBlocking {
        var file: File? = null
        gpkgMapLayer.load()
        job = scope.launch {
            try {
                gpkgMapLayer.waitLoad()
                if (!gpkgMapLayer.isLoad) {
                    return@launch
                }
                val layer = gpkgMapLayer.featureLayer
                val destination = File(
                    LocalManager.temporaryPath,
                    "${layer.name}_feature_${oid}"
                )
                // A directory left from an earlier share of the same feature is removed first; if
                // removal or mkdir fails, file stays null and the callback gets a failure.
                if (destination.exists() && !FileUtils.deleteFile(destination)) {
                    return@launch
                }
                if (!destination.mkdir()) {
                    return@launch
                }
                val workspace = ShapeWorkspace(destination)
                val featureClass = layer.featureClass
                val dataset: Table = featureClass
                val attachments = Attachments(dataset, null)
                val filter = QueryFilter()
                // Restricts the copy to the row whose OID equals oid, so for oid 42 only that row
                // is copied.
                filter.whereClause = WhereClause(Expression(Field.OID), Operator.EQUAL, oid)
                attachments.copy(workspace, featureClass.name, filter, trackCancel)
                // The archive sits beside the directory, and its name is joined from the directory
                // name and "zip".
                val zipFile = File(LocalManager.temporaryPath, Reduction.join(".", destination.name, "zip"))
                ZipUtils.zip(destination, zipFile)
                // Set only after zipping returns; an IOException anywhere above leaves it null.
                file = zipFile
            } catch (e: IOException) {
            }
        }
        // If cancel stops the job early, file is still null here and finish reports failure.
        job?.join()
        finish(file, callback)
    }

    override fun shareAsGPX(callback: IShareFeatureInteractor.ShareFeatureCallback) = runBlocking {
        // Read before launching, on the calling thread.
        val creator = ADE.getString(R.string.brend_gpx_creator)
        var file: File? = null
        gpkgMapLayer.load()
        job = scope.launch {
            try {
                gpkgMapLayer.waitLoad()
                if (!gpkgMapLayer.isLoad) {
                    return@launch
                }
                val layer = gpkgMapLayer.featureLayer
                val destination = getShareFile(layer, FormatLayerType.GPX) ?: return@launch
                val writer = GPXWriter(destination.absolutePath, creator)
                // file is set only when the writer reports success; otherwise the failure callback
                // follows.
                if (writer.write(gpkgMapLayer, oid, gpxTrackCancel)) {
                    file = destination
                }
                writer.dispose()
            } catch (e: Exception) {
            }
        }
        job?.join()
        finish(file, callback)
    }

    /**
     * Copies the one feature into a new GeoPackage at the share path, then carries the source
     * layer's saved settings over to the copy.
     */
    override fun shareAsGPKG(callback: IShareFeatureInteractor.ShareFeatureCallback) = runBlocking {
        var file: File? = null
        gpkgMapLayer.load()
        job = scope.launch {
            try {
                gpkgMapLayer.waitLoad()
                if (!gpkgMapLayer.isLoad) {
                    return@launch
                }
                val layer = gpkgMapLayer.featureLayer
                val featureClass = layer.featureClass
                val destination = getShareFile(layer, FormatLayerType.GPKG) ?: return@launch
                val workspace = GPKGWorkspace(destination)
                val dataset: Table = featureClass
                val attachments = Attachments(dataset, null)
                val filter = QueryFilter()
                filter.whereClause = WhereClause(Expression(Field.OID), Operator.EQUAL, oid)
                attachments.copy(workspace, featureClass.name, filter, trackCancel)
                // The copied table is reopened so a saved layer loaded for the source feature
                // class can be pointed at it and saved again; if none is saved, this step is
                // skipped.
                val dataSet = workspace.openDataSet(featureClass.name) as FeatureClass
                val savedLayer = LayerSerializer.load(featureClass)
                savedLayer?.let {
                    it.featureClass = dataSet
                    LayerSerializer.save(savedLayer)
                }
                file = destination
            } catch (e: Exception) {
            }
        }
        job?.join()
        finish(file, callback)
    }

    /**
     * Builds an in-memory map holding a filtered copy of the layer and exports that map to KMZ.
     */
    override fun shareAsKMZ(callback: IShareFeatureInteractor.ShareFeatureCallback) = runBlocking {
        var file: File? = null
        gpkgMapLayer.load()
        job = scope.launch {
            gpkgMapLayer.waitLoad()
            if (!gpkgMapLayer.isLoad) {
                return@launch
            }
            val featureLayer = gpkgMapLayer.featureLayer
            val destination = getShareFile(featureLayer, FormatLayerType.KMZ)
            if (destination != null) {
                try {
                    val map = getMap(featureLayer)
                    Kml.exportToKmz(destination.absolutePath, map, trackCancel)
                    file = destination
                } catch (e: Exception) {
                }
            }
        }
        job?.join()
        finish(file, callback)
    }

    /**
     * Signals the SDK tracker first, then the GPX flag, then cancels the job, so work in any of
     * the exports can see the stop.
     */
    override fun cancel() {
        trackCancel.cancel()
        isCanceled = true
        job?.cancel()
    }

    /**
     * Extension is "zip" for SHAPE, "gpkg" for GPKG and otherwise the lowercase enum name, so GPX
     * gives "gpx" and KMZ gives "kmz". Returns null when an existing file cannot be deleted.
     */
    private fun getShareFile(layer: FeatureLayer, type: FormatLayerType): File? {
        val ext = when (type) {
            FormatLayerType.SHAPE -> "zip"
            FormatLayerType.GPKG -> "gpkg"
            else -> type.name.lowercase(Locale.getDefault())
        }
        val destination = File(
            LocalManager.temporaryPath,
            "${layer.name}_feature_${oid}.$ext"
        )
        if (destination.exists() && !destination.delete()) {
            return null
        }
        return destination
    }

    /**
     * Works on a copy of the layer so the definition query set below does not change the source
     * layer.
     */
    private fun getMap(featureLayer: FeatureLayer): Map {
        val map = Map()
        val layer = featureLayer.copyObject() as FeatureLayer
        layer.name
        val featureClass = layer.featureClass
        val workspace = featureClass.workspace
        val specials = workspace.getSpecialCharacters()
        val asciiCharset = Charset.forName("US-ASCII")
        // The first two special characters of the workspace are used as the opening and closing
        // quotes, decoded as ASCII.
        val openQuote = String(byteArrayOf(specials[0]), asciiCharset)
        val closeQuote = String(byteArrayOf(specials[1]), asciiCharset)
        // Limit the copied layer to this feature, quoting the OID field with the workspace's delimiters
        layer.definitionQuery = "$openQuote${layer.featureClass.fieldOID.name}$closeQuote = $oid"
        featureLayer.definitionQuery
        layer.definitionQuery
        // The map takes the copied layer's uid and name before the layer is added as its only
        // layer.
        map.getProperties().set("UID", layer.uid)
        map.name = layer.name
        val layers = map.layers
        layers.add(layer)
        return map
    }

    /**
     * Each share method calls this once after its job ends, choosing success or failure by whether
     * a file was produced.
     */
    private fun finish(destinationFile: File?, callback: IShareFeatureInteractor.ShareFeatureCallback) {
        if (destinationFile != null) {
            callback.onFileLoaded(destinationFile)
        } else {
            callback.onFileLoadFailed()
        }
    }

}
