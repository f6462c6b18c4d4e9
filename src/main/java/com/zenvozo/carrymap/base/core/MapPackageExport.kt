/*
 * Builds a map package from the open project and writes it out as a zipped .cmprj archive.
 * exportToMapPackage creates the MapPackage from the workspace layers and a start position. That
 * position comes from the live MapState or, failing that, from the workspace metadata. exportFile
 * then stages every source's data in a temporary folder and rewrites each source.src to a path
 * relative to that folder. It stores the MapPackage as JSON beside the data and zips the folder.
 * TrackCancel is checked during and after the copy, and any failure deletes the staging folder
 * before the exception is rethrown.
 */
package com.zenvozo.carrymap.base.core

import android.graphics.Rect
import android.util.Log
import com.zenvozo.ade.core.util.file.FileUtils
import com.zenvozo.ade.core.util.zip.ZipUtils
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import com.zenvozo.carrymap.base.core.manager.project.ProjectManager
import com.zenvozo.carrymap.base.core.manager.project.model.Layer
import com.zenvozo.carrymap.base.core.manager.project.model.Workspace
import com.zenvozo.carrymap.sdk.SDK
import com.zenvozo.carrymap.sdk.carto.LayerSerializer
import com.zenvozo.carrymap.sdk.common.TrackCancel
import com.zenvozo.carrymap.sdk.display.DisplayTransformation
import com.zenvozo.carrymap.sdk.geodatabase.Attachments
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace
import com.zenvozo.carrymap.sdk.map.MapState
import com.google.gson.GsonBuilder
import java.io.File
import java.io.IOException
import java.util.HashMap

/**
 * A saved currentPosition is returned as is. Otherwise one is derived from the saved extent. The
 * result is null when the metadata, the extent or its spatial reference is missing.
 */
val Workspace.position: MapPackage.Position?
    get() {
        val m = metadata ?: return null
        m.currentPosition?.let { return it }
        val extent = m.currentExtent?.toEnvelope() ?: return null
        val spatialReference = extent.spatialReference ?: return null

        // Fit the stored extent to the screen to derive a center point and scale
        val dt = DisplayTransformation(SDK.getDensityDpi(), spatialReference.units)
        val sw = SDK.getScreenWidth()
        val sh = SDK.getScreenHeight()
        // The whole screen, from 0,0 to width by height in pixels, is the device area the extent
        // is fitted into, so the scale depends on the device's screen size.
        dt.setDeviceRect(Rect(0, 0, sw, sh))
        dt.setSpatialReference(spatialReference)
        dt.setFittedBounds(extent)
        val position = dt.position
        val scale = dt.planarScale
        return MapPackage.Position(
            position.x, position.y, scale,
            MapPackage.CoordinateSystem(
                spatialReference.wkId, spatialReference.wkt,
                spatialReference.projection
            )
        )
    }

@Throws(
    MapPackageException.CANCEL::class,
    MapPackageException.FAIL::class,
    MapPackageException.GPKG_FILE_NOT_OPEN::class,
    MapPackageException.GPKG_LAYER_NOT_FOUND::class,
    IOException::class
)
/**
 * Returns the archive built inside a fresh MapPackageExport folder under the temporary path.
 * Cancellation is checked again after exportImpl returns, so a cancel during the final zip step
 * still ends in CANCEL instead of a file.
 */
fun MapPackage.exportFile(trackCancel: TrackCancel): File {
    val tmpPath = LocalManager.temporaryPath
    val tmpRoot = File(tmpPath, "MapPackageExport")
    try {
        // A leftover folder that cannot be removed is only printed, and the export goes on.
        tmpRoot.deleteRecursively()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    val root = FileUtils.alternative(tmpRoot)
    try {
        root.mkdir()
        val result = exportImpl(root, trackCancel)
        if (!trackCancel.isContinue) throw MapPackageException.CANCEL()
        return result
    } catch (e: Exception) {
        Log.e("ERROR", "MapPackageFile exportFile: e = " + (e.localizedMessage ?: ""))
        try {
            root.deleteRecursively()
            Log.e("ERROR", "MapPackageFile exportFile: did remove root = " + root.absolutePath)
        } catch (e2: Exception) {
            Log.e("ERROR", "MapPackageFile exportFile: removeError = " + (e2.localizedMessage ?: ""))
        }
        throw e
    }
}

@Throws(
    MapPackageException.CANCEL::class,
    MapPackageException.FAIL::class,
    MapPackageException.GPKG_FILE_NOT_OPEN::class,
    MapPackageException.GPKG_LAYER_NOT_FOUND::class,
    IOException::class
)
/**
 * Mutates this MapPackage in place: each copied source's src is replaced by a path relative to
 * packageRoot, so the JSON written afterwards points at the packaged copies.
 */
private fun MapPackage.exportImpl(root: File, trackCancel: TrackCancel): File {
    val mapPackageRoot = File(root, caption)
    try {
        mapPackageRoot.deleteRecursively()
        com.zenvozo.carrymap.sdk.geodatabase.Workspace.clearWorkspace(false)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    val packageRoot = FileUtils.alternative(mapPackageRoot)
    packageRoot.mkdir()

    // Source gpkg directory path -> its copy inside the package
    val gpkgTmp = HashMap<String, File>()
    for (source in sources) {
        when (source.type) {
            MapPackage.SourceType.gpkg -> {
                val gpkgFile = File(source.src)
                val gpkgRoot = gpkgFile.parentFile ?: throw IOException()
                val gpkgRootPath = gpkgRoot.absolutePath
                val layerName = gpkgFile.name
                // Layers from the same geopackage folder share one copy folder. For example, src
                // "/data/city/roads" and "/data/city/rivers" both copy into packageRoot/city.
                var copyRoot = gpkgTmp[gpkgRootPath]
                if (copyRoot == null) {
                    copyRoot = FileUtils.alternative(File(packageRoot, gpkgRoot.name))
                    gpkgTmp[gpkgRootPath] = copyRoot
                }

                val workspace = GPKGWorkspace(gpkgRoot, false, false, true)
                // Any error while listing data sets is reported as GPKG_FILE_NOT_OPEN.
                val names = try {
                    workspace.dataSetNames
                } catch (e: Exception) {
                    throw MapPackageException.GPKG_FILE_NOT_OPEN()
                }
                if (!names.contains(layerName)) throw MapPackageException.GPKG_LAYER_NOT_FOUND()
                val sourceFeatureClass = workspace.openDataSet(layerName) as? FeatureClass ?: throw MapPackageException.FAIL(
                    "cannot open source featureClass"
                )
                // The layer settings are loaded from the source feature class before copying. They
                // are then saved again against the copied class, so the package keeps them; a null
                // layer skips this.
                val layer = LayerSerializer.load(sourceFeatureClass)
                val copyWorkspace = GPKGWorkspace(copyRoot, false, false, false)
                val attachments = Attachments(sourceFeatureClass, null)
                attachments.copy(copyWorkspace, layerName, null, trackCancel)
                attachments.dispose()
                // Cancellation is checked after each layer copy, before the copied class is
                // opened.
                if (!trackCancel.isContinue) throw MapPackageException.CANCEL()
                val fc = copyWorkspace.openDataSet(layerName) as? FeatureClass ?: throw MapPackageException.FAIL(
                    "cannot open copied featureClass"
                )
                layer?.let {
                    it.featureClass = fc
                    LayerSerializer.save(it)
                }
                // For "/data/city/roads" with copy folder "city" this becomes "city/roads".
                source.src = copyRoot.name + "/" + layerName
            }
            // File-based sources are copied flat into packageRoot, and src keeps only the copied
            // file's name.
            MapPackage.SourceType.mbtiles,
            MapPackage.SourceType.cmf,
            MapPackage.SourceType.mark -> {
                val sourceFile = File(source.src)
                val packagedFile = File(packageRoot, sourceFile.name)
                val path = FileUtils.alternative(packagedFile)
                sourceFile.copyTo(path)
                source.src = path.name
            }
            else -> { }
        }
    }
    val json = File(packageRoot, "$caption.json")
    // The JSON is written after the loop so that it holds the rewritten src values; serializeNulls
    // keeps null fields as explicit nulls.
    json.writeText(GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(this))
    val pkgFile = File(root, "$caption.cmprj")
    try {
        pkgFile.delete()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    val pkgFileAlt = FileUtils.alternative(pkgFile)
    // The token forwards TrackCancel so the zip step sees the same cancellation.
    ZipUtils.zip(packageRoot, pkgFileAlt, object : ZipUtils.ICancellationToken {
        override val isContinue: Boolean
            get() = trackCancel.isContinue
    })
    try {
        // After zipping, only the .cmprj archive is meant to remain under root.
        packageRoot.deleteRecursively()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return pkgFileAlt
}

/**
 * Reverses the order and recurses into group layers. For example, [a, b, g[c, d]] becomes [g[d,
 * c], b, a].
 */
fun List<Layer>.toLegend(): List<MapPackage.LegendItem> {
    return this.reversed().map<Layer, MapPackage.LegendItem> {
        val item = MapPackage.LegendItem(it.name, it.uid, false, it.isVisible)
        if (it.matchType(com.zenvozo.carrymap.sdk.carto.Layer.Type.GROUP.name)) {
            item.items = it.layers.toLegend()
        }
        item
    }
}

fun MapState.getPackagePosition(): MapPackage.Position {
    val position = position
    val spatialReference = position.spatialReference
    return MapPackage.Position(
        position.x, position.y,
        planarScale,
        MapPackage.CoordinateSystem(
            spatialReference.wkId, spatialReference.wkt,
            spatialReference.projection
        )
    )
}

fun ProjectManager.exportToMapPackage(mapState: MapState?): MapPackage {
    val name = source.name
    // A live map state wins over the workspace's stored position, and the result may be null.
    val position: MapPackage.Position? = mapState?.getPackagePosition() ?: workspace.position
    val mpg = MapPackage(name, position)

    for (layer in workspace.layers) {
        // Layers without a package source are left out of the package.
        val source = layer.getPackageSource(source) ?: continue
        source.caption = layer.name
        source.visible = layer.isVisible
        source.objectCreationDate = layer.objectCreationDate?.timeInMillis
        // A legend is built only for cmf sources that have sublayers.
        if (source.type == MapPackage.SourceType.cmf && layer.layers.isNotEmpty()) {
            source.legend = layer.layers.toLegend()
        }
        mpg.sources.add(source)
    }
    return mpg
}
