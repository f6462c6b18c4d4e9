/*
 * Looks up the legend layer that matches a map layer or a source uid and reports the match through
 * a Callback on the main thread. Both execute overloads scan repository.getLegendLayers() on the
 * background thread. They skip unloaded layers, layers whose source type is not "gpkg_layer", and
 * DeletedSource layers whose source no longer exists. The first match is posted as found; if none
 * matches, not found is posted once.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map

import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl
import com.zenvozo.carrymap.base.ui.screen.main.repo.ILegendLayersRepository
import com.zenvozo.carrymap.controls.core.explorer2.source.DeletedSource
import com.zenvozo.carrymap.sdk.map.layer.MapLayer
import com.zenvozo.threading.IBackgroundThread
import com.zenvozo.threading.IMainThread

class SelectLayerInteractor (
    var mainThread: IMainThread,
    var backgroundThread: IBackgroundThread,
    var repository: ILegendLayersRepository
) {
    /**
     * A null or unloaded layer reports not found at once on the caller's thread, without a thread
     * hop.
     */
    fun execute(layer: MapLayer?, callback: Callback) {
        if (layer == null || !layer.isLoad()) {
            callback.onLegendLayerNotFound()
            return
        }
        backgroundThread.post {
            for (legendLayer in repository.getLegendLayers()) {//слои которые могут быть показаны в легенде
                //если загружены
                if (legendLayer.isLoad && "gpkg_layer" == legendLayer.source.type) {
                    //если источник удалён, слой не найден
                    if (legendLayer.source is DeletedSource &&
                        !(legendLayer.source as DeletedSource).exists()) {
                        continue
                    }

                    // Matches by equality against the legend layer's mapLayer, so the first
                    // qualifying legend layer in repository order wins.
                    if (layer == legendLayer.mapLayer) {
                        //если это тот же слой карты
                        mainThread.post { callback.onLegendLayerFound(legendLayer) }
                        // Returning from the posted block skips the not-found post below, so the
                        // callback fires only once.
                        return@post
                    }
                }
            }
            mainThread.post { callback.onLegendLayerNotFound() }
        }
    }
    /**
     * Same scan as above, but it matches on the source uid; a null uid reports not found at once
     * on the caller's thread.
     */
    fun execute(uid: String?, callback: Callback) {
        if (uid == null) {
            callback.onLegendLayerNotFound()
            return
        }
        backgroundThread.post {
            for (legendLayer in repository.getLegendLayers()) {
                if (legendLayer.isLoad && "gpkg_layer" == legendLayer.source.type) {
                    if (legendLayer.source is DeletedSource && !(legendLayer.source as DeletedSource).exists()) {
                        continue
                    }

                    // A legend layer whose source uid is null never matches here.
                    if (uid.equals(legendLayer.source.uid)) {
                        mainThread.post { callback.onLegendLayerFound(legendLayer) }
                        return@post
                    }
                }
            }
            mainThread.post { callback.onLegendLayerNotFound() }
        }
    }

    interface Callback {
        fun onLegendLayerFound(legendLayerImpl: LegendLayerImpl?)
        fun onLegendLayerNotFound()
    }

}
