/*
 * Exports one feature of a GeoPackage map layer to a temporary file, as KMZ, GPX, a zipped
 * shapefile or a GeoPackage, so that it can be shared. The base class drives the work:
 * shareSourceLoad starts loading the layer and launches a coroutine on the given scope. That
 * coroutine waits for the load, reads the author from settings and calls the subclass createFile,
 * while the caller blocks until it ends. Each subclass builds its file name through getName,
 * clears any old file of that name from the temporary path and passes the shared trackCancel to
 * its exporter.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.file.FileUtils
import com.zenvozo.ade.core.util.zip.ZipUtils
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.BrendData
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import com.zenvozo.carrymap.base.core.manager.explorer.task.ExportGpxTask
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager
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
import com.zenvozo.carrymap.sdk.geodatabase.where.Expression
import com.zenvozo.carrymap.sdk.geodatabase.where.Operator
import com.zenvozo.carrymap.sdk.geodatabase.where.WhereClause
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import com.zenvozo.carrymap.sdk.gps.gpx.GPXWriter
import com.zenvozo.carrymap.sdk.kml.Kml
import com.zenvozo.web_utils.util.code.Reduction

import java.io.File
import java.io.IOException
import java.nio.charset.Charset

import kotlin.Result

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * oid picks the single feature to export, and scope runs the export job that shareSourceLoad
 * starts.
 */
sealed class GPKGFeatureShareSource(
    val layer: GPKGMapLayer,
    val oid: Long,
    val scope: CoroutineScope
) : IShareSource {

    class KMZ(layer: GPKGMapLayer, oid: Long, scope: CoroutineScope) :
        GPKGFeatureShareSource(layer, oid, scope) {

        override fun getShareSourceCaption(): String {
            return ADE.getString(R.string.dlg_btn_kmz)
        }

        /**
         * Exports a one-layer map whose layer copy is filtered to this feature; an old file of the
         * same name is deleted first, and a failed delete throws IOException.
         */
        override fun createFile(author: String): File {
            val featureLayer = layer.featureLayer
            val temp = LocalManager.temporaryPath
            val fileName = "${getName(featureLayer!!, author)}.kmz"
            val file = File(temp, fileName)
            if (file.exists()) {
                if (!file.delete()) {
                    throw IOException()
                }
            }
            val map = getMap(featureLayer)
            Kml.exportToKmz(file.absolutePath, map, trackCancel)
            return file
        }

        /**
         * The definition query is set on the copy from copyObject, not on featureLayer.
         * specialCharacters supplies the opening and closing delimiter bytes for field names, so
         * for oid 42 the query is the delimited OID field name followed by " = 42".
         */
        private fun getMap(featureLayer: FeatureLayer): Map {
            val map = Map()
            val layer = featureLayer.copyObject() as FeatureLayer
            layer.name
            val specialCharacters = layer.featureClass.workspace.specialCharacters
            val charset = Charset.forName("US-ASCII")
            val openQuote = String(byteArrayOf(specialCharacters[0]), charset)
            val closeQuote = String(byteArrayOf(specialCharacters[1]), charset)
            // Restrict the copied layer to this feature, quoting the OID field with the workspace delimiters
            layer.definitionQuery =
                openQuote
                .plus(layer.featureClass.fieldOID.name)
                .plus(closeQuote)
                .plus(" = ")
                .plus(oid)
            featureLayer.definitionQuery
            layer.definitionQuery
            map.properties["UID"] = layer.uid
            map.name = layer.name
            map.layers.add(layer)
            return map
        }

    }

    class GPX(layer: GPKGMapLayer, oid: Long, scope: CoroutineScope) :
        GPKGFeatureShareSource(layer, oid, scope) {

        override fun getShareSourceCaption(): String {
            return ADE.getString(R.string.dlg_btn_gpx)
        }

        override fun createFile(author: String): File {
            val featureLayer = layer.featureLayer
            val temp = LocalManager.temporaryPath
            val fileName = "${getName(featureLayer!!, author)}.gpx"
            val file = File(temp, fileName)
            if (file.exists()) {
                if (!file.delete()) {
                    throw IOException()
                }
            }
            // The creator name comes from the application's brendData when the context is an
            // Application; otherwise it is an empty string.
            val writer =
                GPXWriter(
                    file.absolutePath,
                    (ADE.getContext() as? Application)?.brendData?.gpxCreatorName
                        ?: ""
                )
            // Adapts the shared TrackCancel to the cancel interface that the writer expects: it
            // reports canceled once isContinue turns false.
            val trackCancel = object : ExportGpxTask.TrackCancel {
                override fun isCanceled(): Boolean =
                    !this@GPX.trackCancel.isContinue
            }
            // A false return from write is reported as IOException.
            if (!writer.write(layer, oid, trackCancel)) {
                throw IOException()
            }
            writer.dispose()
            return file
        }

    }

    class SHAPE(layer: GPKGMapLayer, oid: Long, scope: CoroutineScope) :
        GPKGFeatureShareSource(layer, oid, scope) {

        override fun getShareSourceCaption(): String {
            return ADE.getString(R.string.dlg_btn_shape)
        }

        /**
         * Writes the feature into a new directory used as a shapefile workspace, then zips that
         * directory into a file beside it in the temporary path and returns the zip rather than
         * the directory.
         */
        override fun createFile(author: String): File {
            val featureLayer = layer.featureLayer
            val temp = LocalManager.temporaryPath
            val fileName = getName(featureLayer!!, author)
            val file = File(temp, fileName)
            if (file.exists()) {
                if (!FileUtils.deleteFile(file)) {
                    if (!file.mkdir()) {
                        throw IOException()
                    }
                }
            }
            if (!file.mkdir()) {
                throw IOException()
            }
            val workspace = ShapeWorkspace(file)
            val featureClass = featureLayer.featureClass
            val attachments = Attachments(featureClass, null)
            // The filter matches only the row whose OID equals oid, so the copy holds that one
            // feature.
            val filter = QueryFilter().apply {
                whereClause = WhereClause(Expression(Field.OID), Operator.EQUAL, oid)
            }
            attachments.copy(workspace, featureClass.name, filter, trackCancel)
            val result = File(LocalManager.temporaryPath, Reduction.join(".", file.name, "zip"))
            ZipUtils.zip(file, result)
            return result
        }

    }

    class GPKG(layer: GPKGMapLayer, oid: Long, scope: CoroutineScope) :
        GPKGFeatureShareSource(layer, oid, scope) {

        override fun getShareSourceCaption(): String {
            return ADE.getString(R.string.dlg_btn_gpkg)
        }

        /**
         * Creates a new GeoPackage at the target path and copies the single feature into a dataset
         * with the source feature class's name.
         */
        override fun createFile(author: String): File {
            val featureLayer = layer.featureLayer
            val featureClass = featureLayer.featureClass
            val temp = LocalManager.temporaryPath
            val fileName = "${getName(featureLayer!!, author)}.gpkg"
            val file = File(temp, fileName)
            if (file.exists()) {
                if (!file.delete()) {
                    throw IOException()
                }
            }
            val workspace = GPKGWorkspace(file, false, false, false)
            val attachments = Attachments(featureClass, null)
            val filter = QueryFilter().apply {
                whereClause = WhereClause(Expression(Field.OID), Operator.EQUAL, oid)
            }
            attachments.copy(workspace, featureClass.name, filter, trackCancel)
            // If a layer was serialized for the source feature class, it is pointed at the copied
            // class and saved again, so its saved definition refers to the new file.
            val fc = workspace.openDataSet(featureClass.name) as FeatureClass
            LayerSerializer.load(featureClass)?.let {
                it.featureClass = fc
                LayerSerializer.save(it)
            }
            return file
        }

    }

    /**
     * Shared by every export path and returned by getShareSourceTrackCancel, so the caller can
     * stop an export that is running.
     */
    val trackCancel = TrackCancel()
    /**
     * Holds the running export coroutine so that shareSourceLoad can join it.
     */
    private var job: Job? = null

    /**
     * For a layer named Roads and oid 7, the base name "Roads_feature_7" is passed with the author
     * to getFileName.
     */
    protected fun getName(featureLayer: FeatureLayer, author: String): String {
        return BrendData.Settings.Author.getFileName(
            "${featureLayer.name}_feature_$oid",
            author
        )
    }

    override fun getShareSourceTrackCancel(): TrackCancel {
        return trackCancel
    }

    /**
     * If the layer does not end up loaded, res stays null and the completion gets a failure
     * carrying a new IOException. Only IOException is turned into a failure result.
     */
    override fun shareSourceLoad(completion: (Result<File>) -> Unit) {
        layer.load()
        var res: Result<File>? = null
        // Blocks until the export job has finished
        runBlocking {
            job = scope.launch {
                try {
                    layer.waitLoad()
                    if (!layer.isLoad) {
                        return@launch
                    }
                    // Settings must hold an author; a null author throws NullPointerException,
                    // which this catch does not handle.
                    val author = SettingsManager(ADE.getContext()).author!!
                    val file = createFile(author)
                    res = kotlin.Result.success(file)
                } catch (e: IOException) {
                    res = kotlin.Result.failure(e)
                }
            }
            job?.join()
        }
        completion(res ?: kotlin.Result.failure(IOException()))
    }

    /**
     * Called inside the export coroutine after the layer has loaded; it returns the file to share
     * and throws IOException when the file cannot be replaced or written.
     */
    abstract fun createFile(author: String): File

    override fun getShareSourceProgressTitleRID(): Int {
        return R.string.msg_exporting
    }

}
