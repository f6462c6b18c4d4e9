/*
 * Finds map features under a tapped point by asking each qualifying layer from the repository to
 * identify it, then hands the collected results to the callback on the main thread. execute picks
 * the thread from the layer count and posts getTask. getTask keeps one shared TrackCancel, which
 * it cancels and replaces on each run. Every path ends in exactly one onIdentifyLoaded call, with
 * an empty list when there is no map state, no layers, or an exception.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map

import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteLayer
import com.zenvozo.carrymap.base.ui.screen.main.repo.ILayersRepository
import com.zenvozo.carrymap.sdk.common.TrackCancel
import com.zenvozo.carrymap.sdk.detected.DetectResult
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.identify.Identifiable
import com.zenvozo.carrymap.sdk.map.MapState
import com.zenvozo.carrymap.sdk.map.layer.MapLayer
import com.zenvozo.threading.IBackgroundThread
import com.zenvozo.threading.IMainThread

class IdentifyInteractor(
    var mainThread: IMainThread,
    var backgroundThread: IBackgroundThread,
    var repository: ILayersRepository,
    var callback: Callback?
) {

    var trackCancel: TrackCancel? = null

    /**
     * The two early returns call the callback at once on the caller's thread, not through
     * mainThread.
     */
    fun execute(geoPoint: GeoPoint, mapState: MapState?) {
        if (mapState == null) {
            callback?.onIdentifyLoaded(geoPoint, emptyList())
            return
        }
        val layers = repository.getLayers()
        if (layers.isEmpty()) {
            callback?.onIdentifyLoaded(geoPoint, emptyList())//пустой лист
            return
        }
        // With 11 or more layers the work runs on the background thread; with 10 or fewer it is
        // posted to the main thread.
        if (layers.size > LAYERS_SIZE_FOR_MAIN_THREAD) {//больше 10 то идентифицируем на рабочем потоке
            backgroundThread.post {
                getTask(geoPoint, mapState, layers)
            }
        } else {//если меньше, то на главном идентифицируем
            mainThread.post {
                getTask(geoPoint, mapState, layers)
            }
        }
    }

    private fun getTask(point: GeoPoint, mapState: MapState, layers: List<MapLayer>) {
        try {
            // Cancelling first stops an earlier run still working with the old token; the new
            // token is then passed to every identify call in this run.
            trackCancel?.cancel() //смотрим нет ли запущенной идентификации
            /*отменяем задачу*/
            trackCancel = TrackCancel()
            val identifyResults = mutableListOf<DetectResult>()//лист с результатами идентификации(каждый слой - результат)

            for (layer in layers) {
                // Only layers that are Identifiable, loaded, visible, with a priority other than 0
                // and not GraphicNoteLayer are asked; a null result from a layer is dropped.
                if (layer is Identifiable &&
                    layer.isLoad() &&//слои которые загружены
                    layer.isVisible() && //которые видимы
                    layer.getPriority() != 0 &&
                    layer !is GraphicNoteLayer) {// кроме графических заметок
                    val identifyResult = layer.identify(point, mapState, trackCancel)//идентифицируем каждый слой
                    if (identifyResult != null) {//добавляем в результаты
                        identifyResults.add(identifyResult)
                    }
                }
            }
            mainThread.post {//отправляем результаты на наш слушатель в главном потоке
                callback?.onIdentifyLoaded(point, identifyResults)
            }
        } catch (ex: Exception) {
            mainThread.post {
                callback?.onIdentifyLoaded(point, emptyList())
            }
        }
    }

    interface Callback {
        fun onIdentifyLoaded(geoPoint: GeoPoint, detectResults: List<DetectResult>)
    }

    companion object {
        const val LAYERS_SIZE_FOR_MAIN_THREAD = 10
    }
}
