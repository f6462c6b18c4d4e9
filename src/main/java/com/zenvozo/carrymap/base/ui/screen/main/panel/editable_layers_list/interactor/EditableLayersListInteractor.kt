/*
 * Supplies the editable layers list with its data and actions: it lists loaded GeoPackage layers
 * of one geometry type, validates a new layer name, creates that layer and checks write
 * permission. Loaded layers come from a legend repository that is set after construction and held
 * weakly. Layer creation runs on a private background thread and returns its result to the main
 * thread through a callback.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.interactor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.zenvozo.ade.core.validation.validator.Result
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.manager.explorer.RecentManager
import com.zenvozo.carrymap.base.core.manager.explorer.item.GpkgItem
import com.zenvozo.carrymap.base.core.manager.gpkg.LayerManager
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl
import com.zenvozo.carrymap.base.core.validation.FeatureClassNameValidator
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.explorer.LibraryPermissionsPresenter
import com.zenvozo.carrymap.base.ui.screen.main.repo.ILegendLayersRepository
import com.zenvozo.carrymap.controls.core.explorer2.source.DeletedSource
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class EditableLayersListInteractor(
    private val app: Application
) : IEditableLayersListInteractor {

    /**
     * While this is null or cleared, listing returns an empty list and newly created layers are
     * not matched against loaded ones.
     */
    var legendLayersRepository: WeakReference<ILegendLayersRepository>? = null
    val validator: FeatureClassNameValidator = FeatureClassNameValidator()
    /**
     * A single worker thread, so create requests run one at a time in the order they were
     * submitted.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()


    /**
     * Keeps only legend layers whose map layer is a GPKGMapLayer with a matching feature class
     * geometry type. For example, asking for POINT over a POINT GeoPackage layer, a LINE
     * GeoPackage layer and a non-GeoPackage layer returns only the first.
     */
    override fun editableLayersListInteractorGetLayers(geometryType: Geometry.Type): List<GPKGMapLayer> {
        val legendLayers = legendLayersRepository?.get()?.legendLayers
        legendLayers?.let { layers ->
            val mapLayers = mutableListOf<GPKGMapLayer>()
            for (layer in layers) {
                val mapLayer = layer.mapLayer as? GPKGMapLayer
                if (mapLayer?.featureClass?.geometryType == geometryType) {
                    mapLayers.add(mapLayer)
                }
            }
            return mapLayers
        }
        return emptyList()
    }

    override fun editableLayersListInteractorCheck(layerName: String): Result {
        return validator.validate(layerName)
    }

    /**
     * Returns at once; completion later receives the new layer or an equal already loaded one, or
     * null if any step threw.
     */
    override fun editableLayersListInteractorCreateNewLayer(
        layerName: String,
        geometryType: Geometry.Type,
        isTrack: Boolean,
        completion: (LegendLayerImpl?) -> Unit) {

        executor.submit {
            var legendLayer: LegendLayerImpl? = null
            try {
                val gpkgMapLayer = LayerManager.getGPKGMapLayer(
                    app,
                    layerName,
                    geometryType,
                    isTrack = isTrack
                )
                val source = SourceImpl(
                    gpkgMapLayer.source,
                    gpkgMapLayer.type
                )
                val item = GpkgItem.Builder().build(source)
                val recentManager = RecentManager()
                recentManager.put(item)
                // Only the first created layer is used, and if it is not a LegendLayerImpl the
                // cast throws and the result becomes null.
                val createdLayer = item.createLayers()[0] as LegendLayerImpl
                val legendLayers = legendLayersRepository?.get()?.legendLayers ?: emptyList()
                legendLayer = getLegendLayer(createdLayer, legendLayers)
            } catch (e: Exception) {
                legendLayer = null
            }
            // Posting to the main looper runs completion on the main thread on both the success
            // and failure paths.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                completion(legendLayer)
            }
        }


    }

    // Returns an already loaded equal layer (disposing the new one's map layer), or the new layer itself.
    private fun getLegendLayer(legendLayer: LegendLayerImpl, legendLayers: List<LegendLayerImpl>): LegendLayerImpl {
        // Skips loaded layers with no map layer and deleted sources that no longer exist, so only
        // live layers count as duplicates; a match is decided by equals.
        for (existing in legendLayers) {
            if (existing.mapLayer == null) {
                continue
            }
            if (existing.source is DeletedSource && !(existing.source as DeletedSource).exists()) {
                continue
            }
            if (legendLayer == existing) {
                legendLayer.mapLayer?.dispose()
                return existing
            }
        }
        return legendLayer
    }

    /**
     * A null activity is reported as lacking permission.
     */
    override fun editableLayersListInteractorHasWritePermissions(activity: Activity?): Boolean {
        val activity = activity ?: return false
        val context: Context = activity
        // When writing to external storage is not needed, no runtime permission check is made and
        // the result is true.
        if (!LibraryPermissionsPresenter.needsToWriteExternalStorage(context)) {
            return true
        }
        val permission = ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        return permission == PackageManager.PERMISSION_GRANTED
    }

}
