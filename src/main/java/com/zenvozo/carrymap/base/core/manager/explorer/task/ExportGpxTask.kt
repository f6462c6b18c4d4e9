/*
 * Exports a GPKG layer to a GPX file on a background thread and reports success or failure through
 * Callback on the main thread.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.task

import com.zenvozo.carrymap.base.ui.screen.main.legend.model.write
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import com.zenvozo.carrymap.sdk.gps.gpx.GPXWriter
import com.zenvozo.threading.MainThread
import java.io.File

class ExportGpxTask {

    var isCanceled = false

    fun execute(creator: String, layer: GPKGMapLayer, file: File, callback: Callback?) {
        isCanceled = false
        Thread {
            try {
                layer.waitLoad()
                val gpxWriter = GPXWriter(file.absolutePath, creator)
                // The TrackCancel reads isCanceled on each call, so a cancel() made during writing
                // is visible to the writer while the export runs.
                gpxWriter.write(layer, object : TrackCancel {
                    override fun isCanceled(): Boolean = isCanceled
                })
                gpxWriter.dispose()
                MainThread.getInstance().post { callback?.onLoaded() }
            } catch (e: Exception) {
                MainThread.getInstance().post { callback?.onFailed() }
            }
        }.start()
    }

    fun cancel() {
        isCanceled = true
    }

    interface Callback {
        fun onLoaded()
        fun onFailed()
    }

    interface TrackCancel {
        fun isCanceled(): Boolean
    }

}
