/*
 * Opens a map layer item by first scanning for projects linked to it while a cancelable
 * indeterminate progress dialog is shown. If the scan yields no projects, the listener opens the
 * layer directly. Otherwise the layer and every found project are offered in a choice dialog, or,
 * in the lite build, the last entry is opened without asking. The isCancelOpening flag is set by
 * the progress Cancel button and checked before anything is opened, so a result that arrives after
 * cancelling opens nothing. At most one progress dialog is tracked in materialDialog: showProgress
 * dismisses any existing one first, and every task outcome hides it.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer.open.cmf

import android.content.DialogInterface
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.core.message.Message
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.IProgressView
import com.zenvozo.carrymap.base.ui.screen.dialog.ChooseTypeDialog
import com.zenvozo.carrymap.base.ui.screen.explorer.model.ItemType
import com.zenvozo.carrymap.base.ui.screen.explorer.task.ScanProjectsTask
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem
import com.zenvozo.iservices.ILog

class OpenCmfView(val activity: Activity?, private val listener: OpenCmfListener?) {
    private var materialDialog: MaterialDialog? = null
    /**
     * Reset at the start of each scan and set to true only by the progress dialog's Cancel button.
     */
    private var isCancelOpening = false
    /**
     * Optional, and used only to log that a project was opened from the choice dialog.
     */
    var log: ILog? = null

    interface OpenCmfListener {
        fun openCmf(item: LayerItem)
        fun openProject(item: ProjectItem)
    }

    fun openMap(item: LayerItem) {
        scanProjectsByMap(item)
    }

    fun scanProjectsByMap(item: LayerItem) {
        if (activity == null) return

        // Clearing the flag here keeps an earlier cancellation from suppressing this new scan.
        isCancelOpening = false
        val task = ScanProjectsTask(item)
        // Cancel both stops the task and sets the flag, and the flag is checked again in
        // onScanProjectFinished, so a load result delivered after cancelling is ignored.
        showProgress(activity.getString(R.string.msg_opening), isCancelable = true, callback = object : IProgressView.Callback {
            override fun onNegativeClicked() {
                task.cancel()
                isCancelOpening = true
            }
        })

        // Each outcome hides the progress dialog, but only a successful load goes on to open
        // something.
        task.execute(object : ScanProjectsTask.Callback {
            override fun onLoaded(items: List<ProjectItem>) {
                hideProgress()
                onScanProjectFinished(item, items)
            }

            override fun onFailed() {
                hideProgress()
            }

            override fun onCanceled() {
                hideProgress()
            }
        })
    }

    fun onScanProjectFinished(item: LayerItem, projectItems: List<ProjectItem>) {
        if (activity == null) return

        val itemTypes = ArrayList<ItemType>()
        // With no projects, the layer opens directly without a choice dialog, unless the user has
        // cancelled.
        if (projectItems.isEmpty()) {
            if (isCancelOpening) return
            listener?.openCmf(item)
            return
        }

        // The layer comes first and its projects follow, so two projects p1 and p2 give the
        // entries [layer, p1, p2].
        itemTypes.add(ItemType(item))
        for (projectItem in projectItems) {
            itemTypes.add(ItemType(projectItem))
        }

        if (isCancelOpening) return

        // The lite build skips the dialog and opens the last entry, which is always a project
        // here; with [layer, p1, p2] it opens p2.
        if (activity.resources.getBoolean(R.bool.is_lite_carrymap)) {
            onOpenItemChoosed(itemTypes[itemTypes.size - 1].item)
        } else {
            showOpenCMItemDialog(Message(R.string.msg_open_cm_message, ""), itemTypes)
        }
    }

    private fun showOpenCMItemDialog(message: Message, itemTypes: List<ItemType>) {
        // The dialog result is positive for a confirmed choice and negative for dismissal.
        val dlg = ChooseTypeDialog<ItemType>(activity)
        dlg.show(message, itemTypes)
        // The listener returns true for every result.
        dlg.setResultListener { _ ->
            when (dlg.result) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // The cast holds because show was given only ItemType entries.
                    val item = (dlg.data as ItemType).item
                    if (item is ProjectItem) {
                        // Only project openings are logged, not plain layer openings.
                        log?.logEvent("library_mymaps_project_open")
                    }
                    onOpenItemChoosed(item)
                }

                DialogInterface.BUTTON_NEGATIVE -> {
                    // Dismissing the dialog opens nothing.
                    hideProgress()
                }
            }
            true
        }
    }

    /**
     * ProjectItem is checked against LayerItem at runtime, so projects are routed to openProject
     * and every other layer goes to openCmf.
     */
    private fun onOpenItemChoosed(item: LayerItem) {
        if (item is ProjectItem) {
            listener?.openProject(item)
        } else {
            listener?.openCmf(item)
        }
    }

    //=========================================================================
    // Progress
    //=========================================================================

    private fun hideProgress() {
        // The null check lets this be called repeatedly, and clearing the field stops a dialog
        // from being dismissed twice.
        if (materialDialog != null) {
            materialDialog!!.dismiss()
            materialDialog = null
        }
    }

    fun showProgress(
        message: String,
        isCancelable: Boolean,
        callback: IProgressView.Callback?
    ) {
        if (activity == null) return

        // Any current progress dialog is replaced, so only one is ever tracked.
        hideProgress()

        // The message is the title above an indeterminate spinner.
        val builder = MaterialDialog.Builder(activity)
            .title(message)
            .progress(true, 0)
            .progressIndeterminateStyle(true)
            .cancelable(false)
            .canceledOnTouchOutside(true)

        // The Cancel button is added only on request, and when callback is null, pressing it
        // triggers no extra action.
        if (isCancelable) {
            builder.negativeText(R.string.dlg_btn_cancel)
            builder.onNegative(MaterialDialog.SingleButtonCallback { _, _ ->
                callback?.onNegativeClicked()
            })
        }

        // The reference is kept so hideProgress can dismiss this dialog later.
        materialDialog = builder.show()
    }
}
