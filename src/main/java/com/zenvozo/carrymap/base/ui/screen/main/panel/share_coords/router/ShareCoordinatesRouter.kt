/*
 * Shows the share-format dialog for a loaded GeoPackage layer. Share items loaded from the layer
 * are wrapped with the dialog's string resources in a ShareGpkgInput. That input goes to
 * ShareDialogController together with a cleanup callback.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.share_coords.router

import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.explorer.source.GpkgSource
import com.zenvozo.carrymap.base.ui.Fragment
import com.zenvozo.carrymap.base.ui.screen.gpkg.share_util.ShareDialogController
import com.zenvozo.carrymap.base.ui.screen.gpkg.share_util.ShareGpkgInput
import com.zenvozo.carrymap.base.ui.screen.gpkg.share_util.ShareGpkgItemsLoader
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.sdk.geodatabase.Workspace
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import java.io.File

class ShareCoordinatesRouter : IShareCoordinatesRouter {
    override fun shareCoordinatesRouterShareGpkgItem(loadedLayer: GPKGMapLayer, source: GpkgSource, fileName: String?, fragment: Fragment<MainActivity>, gpkgFile: File) {

            val items = ShareGpkgItemsLoader().loadShareItems(loadedLayer)

            val input = ShareGpkgInput(
                R.string.header_share_format,
                R.string.msg_share_format,
                R.string.dlg_btn_cancel,
                items, source, loadedLayer, null
            )
            // The file name may be null and is assigned as a property after construction.
            input.fileName = fileName

            ShareDialogController(input).showDialog(fragment, null) {
                // Cleanup deletes the GeoPackage file, clears the workspace and deletes the
                // source, in that order; an exception skips the remaining steps and is swallowed.
                try {
                    gpkgFile.delete()
                    Workspace.clearWorkspace(false)
                    source.delete()
                }
                catch (e: Exception) {
                    // cleanup failures are ignored
                }
            }
    }
}
