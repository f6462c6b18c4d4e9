package com.zenvozo.carrymap.base.ui.screen.explorer.task

import com.zenvozo.carrymap.base.core.manager.explorer.Factories
import com.zenvozo.carrymap.base.core.manager.explorer.scanner.DataScanner
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource
import com.zenvozo.threading.MainThread
import java.io.File
import java.util.concurrent.Executor

/**
 * Reads the layers of a GeoPackage that was just made or imported, as catalogue items, on the
 * given executor; the callback hears the result on the main thread.
 */
class GpkgImportTask {

    interface Callback {
        fun onLoaded(items: MutableList<LayerItem>)
        fun onFailed()
    }

    /** With sort the layers come by name, else in the order the GeoPackage holds them. */
    fun execute(gpkgFile: File, sort: Boolean, executor: Executor, callback: Callback?) {
        executor.execute {
            try {
                val factory = Factories.dataLibrary()
                val items = DataScanner(factory)
                    .scanGpkg(FileSource(gpkgFile), factory, sort)
                    .filterIsInstance<LayerItem>()
                MainThread.getInstance().post { callback?.onLoaded(items.toMutableList()) }
            } catch (e: Exception) {
                MainThread.getInstance().post { callback?.onFailed() }
            }
        }
    }
}
