package com.zenvozo.carrymap.map_measure

import android.os.Handler
import android.os.Looper
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.map.manager.draw.DrawListener
import com.zenvozo.carrymap.sdk.map.touch.TouchEvent
import java.lang.ref.WeakReference

/**
 * Follows the user's edits of the azimuth line and of the buffer centre on the map and hands them
 * to the interactor. Results are handed on after the map's callback returns, and a burst of edits
 * gives one update.
 */
internal class GeometryChangeHandler : DrawListener {

    enum class UseCase {
        AZIMUTH, BUFFER
    }

    /**
     * Blocks run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var interactor: WeakReference<MapMeasureInteractor>? = null
    private var useCase = UseCase.AZIMUTH
    private var pending: Runnable? = null

    fun setInteractor(interactor: WeakReference<MapMeasureInteractor>?) {
        this.interactor = interactor
    }

    fun setUseCase(useCase: UseCase) {
        this.useCase = useCase
    }

    /**
     * Runs the block on the main thread once the current event is handled; a block scheduled
     * before it and not run yet is dropped.
     */
    fun schedule(block: () -> Unit) {
        // A block not run yet is removed, so a burst of edits runs only the last one.
        pending?.let { handler.removeCallbacks(it) }
        val runnable = Runnable {
            // Cleared before the block runs, so the block may schedule again.
            pending = null
            block()
        }
        pending = runnable
        handler.post(runnable)
    }

    // ===========================================================================================
    // DrawListener

    override fun onStartDraw() {}

    override fun onStopDraw(geometry: Geometry) {}

    override fun onGeometryChanged(geometry: Geometry) {
        // Nothing happens without an interactor or points.
        val interactor = this.interactor?.get() ?: return
        val points = geometry.getPoints() ?: return
        when (useCase) {
            UseCase.AZIMUTH -> schedule {
                interactor.output?.get()?.measureInteractorOutputAzimuthDidChange()
            }
            UseCase.BUFFER -> {
                // The buffer centre is the first point; with no point nothing is scheduled.
                val center = points.firstOrNull() ?: return
                schedule {
                    val buffer = interactor.input.buffer
                    // Only the centre is replaced; the radius stays.
                    interactor.input.buffer = MapMeasureBuffer(center, buffer.radius, true)
                    interactor.output?.get()?.measureInteractorOutputOnChangeBuffer(center)
                }
            }
        }
    }

    override fun onBeginNewPart() {}

    /**
     * An azimuth line takes two points and a buffer one centre.
     */
    override fun onNewVertex(geometry: Geometry, index: Int, point: GeoPoint): Boolean {
        val count = geometry.pointCount
        return when (useCase) {
            // The answer decides whether the vertex is taken: an azimuth refuses a third point and
            // a buffer a second.
            UseCase.AZIMUTH -> count < 2
            UseCase.BUFFER -> count < 1
        }
    }

    /**
     * Vertices can't be removed, only moved.
     */
    override fun onRemoveVertex(geometry: Geometry, index: Int): Boolean = false

    override fun onBeginMoveVertex(geometry: Geometry, index: Int): Boolean = true

    override fun onMissClick(event: TouchEvent) {}

    override fun getPriority(): Int = 0
}
