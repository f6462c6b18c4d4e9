package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain

import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import com.zenvozo.threading.BackgroundThread
import com.zenvozo.threading.MainThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The formats one feature of a GeoPackage layer can be shared in: shapefile, GPX (not for
 * polygons), GeoPackage and KMZ. It also answers the older share dialog through
 * [ShareFeatureInteractor].
 */
class GPKGFeatureShareInteractor(
    private val layer: GPKGMapLayer,
    private val oid: Long,
) : IShareInteractor, IShareFeatureInteractor by ShareFeatureInteractor(layer, oid) {

    /**
     * Shared by every source made for this feature.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Waits for the layer off the main thread; a layer that fails to load offers nothing.
     */
    override fun loadSources(completion: (List<IShareSource>) -> Unit) {
        BackgroundThread.getInstance().post {
            val sources = mutableListOf<IShareSource>()
            try {
                // load starts the layer; waitLoad blocks this background thread until loading
                // ends, and isLoad then tells whether it succeeded.
                layer.load()
                layer.waitLoad()
                if (layer.isLoad) {
                    sources += GPKGFeatureShareSource.SHAPE(layer, oid, scope)
                    // GPX is not offered for polygon layers.
                    if (layer.featureClass.geometryType != Geometry.Type.POLYGON) {
                        sources += GPKGFeatureShareSource.GPX(layer, oid, scope)
                    }
                    sources += GPKGFeatureShareSource.GPKG(layer, oid, scope)
                    sources += GPKGFeatureShareSource.KMZ(layer, oid, scope)
                }
            } catch (e: Exception) {
                // A failure after some sources were added offers none rather than a partial list.
                sources.clear()
            }
            // completion always runs on the main thread, with an empty list when nothing can be
            // shared.
            MainThread.getInstance().post { completion(sources) }
        }
    }
}
