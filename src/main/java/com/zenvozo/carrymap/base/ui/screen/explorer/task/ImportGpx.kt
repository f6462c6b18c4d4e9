/*
 * Converts a GPX item into a new GeoPackage file on a background thread and reports the outcome
 * through Callback on the main thread. The output file goes under LocalManager.localPath, named
 * after the item's source plus ".gpkg" and adjusted by FileUtils.getFreeName.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer.task

import com.zenvozo.ade.core.util.file.FileUtils
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import com.zenvozo.carrymap.base.core.manager.explorer.item.GPXItem
import com.zenvozo.carrymap.base.ui.screen.explorer.interactor.importToGpkg
import com.zenvozo.carrymap.sdk.gps.GPSReader
import com.zenvozo.threading.MainThread
import java.io.File

class ImportGpx {
    interface Callback {
        fun onLoaded(gpkgFile: File?)
        fun onFailed()
    }

    fun execute(gpxItem: GPXItem, callback: Callback?) {
        Thread {
            try {
                var gpkgFile = File(LocalManager.localPath, gpxItem.source.name + ".gpkg")
                gpkgFile = FileUtils.getFreeName(gpkgFile)
                val reader = GPSReader(gpxItem.file.absolutePath)
                reader.importToGpkg(gpkgFile.absolutePath)
                // Results are posted so callback methods run on the main thread; a null callback
                // drops them, and any exception above leads to onFailed.
                MainThread.getInstance().post(Runnable { if(callback != null) callback.onLoaded(gpkgFile) })
            } catch (e: Exception) {
                MainThread.getInstance().post(Runnable { if(callback != null) callback.onFailed() })
            }
        }.start()
    }
}
