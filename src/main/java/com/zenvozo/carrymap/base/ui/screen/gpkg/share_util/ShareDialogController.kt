/*
 * Shows a dialog where the user picks an export format, then exports the input's source in that
 * format through ShareBuilder. showDialog fills the dialog from the ShareGpkgInput and attaches a
 * listener. When an item is picked, the listener turns its FormatLayerType into a ShareBuilder
 * export type, reads the author from settings and passes both to presentExport. onDone goes to the
 * dialog and also becomes the export's completion callback.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.share_util

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.core.manager.explorer.Factories
import com.zenvozo.carrymap.base.core.manager.explorer.source.GpkgSource
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager
import com.zenvozo.carrymap.base.core.model.FormatLayerType
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.Fragment
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation.ShareBuilder
import com.zenvozo.carrymap.dialog.presenter.ChooseItemListener
import com.zenvozo.carrymap.dialog.view.ChooseItemDialog
import java.util.concurrent.Executor

class ShareDialogController(val input: ShareGpkgInput) {

    fun <TActivity: Activity> showDialog(fragment: Fragment<TActivity>, executor: Executor?, onDone: (() -> Unit)?) {
        val dialog = ChooseItemDialog()

        dialog.showDialog(
            context         = fragment.requireContext(),
            title           = ADE.getString(input.dialogHeaderRID),
            message         = ADE.getString(input.dialogMessageRID),
            items           = input.types,
            cancelButtonRID = input.cancelRID,
            onDone
        )
        dialog.setListener(object : ChooseItemListener {
            override fun onItemSelected(item: Any) {
                // The cast assumes each item value is a FormatLayerType, as ShareGpkgItemsLoader
                // builds them; any other value throws ClassCastException.
                val type = item as FormatLayerType
                input.onItemSelected?.invoke(type)
                // This when has no else branch, so a new FormatLayerType constant needs a branch
                // here before it compiles.
                val exportType = when (type) {
                    FormatLayerType.KMZ -> ShareBuilder.ExportType.KMZ(executor)
                    FormatLayerType.SHAPE -> ShareBuilder.ExportType.Shape()
                    FormatLayerType.GPKG -> ShareBuilder.ExportType.GPKG(executor, Factories.gpkgLibrary(input.source.geometryType))
                    // GPX reads loadedLayer through a lambda, so the value it gets is the one at
                    // export time, and it may be null.
                    FormatLayerType.GPX -> ShareBuilder.ExportType.GPX{input.loadedLayer}
                }
                // The author!! below throws NullPointerException when settings hold no author.
                val author = SettingsManager(fragment.requireContext()).author
                presentExport(
                    type = exportType,
                    source = input.source,
                    fileName = input.fileName,
                    author = author!!,
                    fragment = fragment,
                    onExportCompleted = onDone
                )
            }
        })
    }

    private fun <TActivity: Activity> presentExport(
        type: ShareBuilder.ExportType,
        source: GpkgSource,
        fileName: String?,
        author: String,
        fragment: Fragment<TActivity>,
        onExportCompleted: (() -> Unit)?
    ) {
        // Export errors are shown as info on the same fragment that opened the dialog.
        ShareBuilder(type, source, author).export(
            fragment = fragment,
            fileName = fileName,
            onError = { fragment.showInfo(it) },
            onCompleted = onExportCompleted
        )
    }
}
