/*
 * Declares the single entry point for sharing a loaded GeoPackage layer, given its source,
 * optional file name, host fragment and backing file.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.share_coords.router

import com.zenvozo.carrymap.base.core.manager.explorer.source.GpkgSource
import com.zenvozo.carrymap.base.ui.Fragment
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import java.io.File

interface IShareCoordinatesRouter {
    fun shareCoordinatesRouterShareGpkgItem(loadedLayer: GPKGMapLayer, source: GpkgSource, fileName: String?, fragment: Fragment<MainActivity>, gpkgFile: File)
}
