/*
 * Opens a map file after scanning for projects built on it, so the user can pick either the map or
 * one of those projects. scanProjectsByMap shows a progress dialog with a Cancel button and runs
 * ScanProjectsTask. On success the task's callback hides the dialog and passes the found projects
 * to onScanProjectFinished. With no projects the map opens directly, the lite build opens the last
 * project found, and otherwise ChooseTypeDialog offers every entry. The choice reaches the
 * Listener as openProject or openMapFile, and isCancelOpening, set by Cancel, stops any opening
 * after a cancel.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer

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

class OpenMainFileView(activity: Activity?, private val listener: OpenMainFileView.Listener?) {
    var log: ILog? = null
    val activity: Activity? = activity
    private var materialDialog: MaterialDialog? = null
    /**
     * Reset when each scan starts, and checked after it ends, so a result that arrives after
     * Cancel opens nothing.
     */
    private var isCancelOpening: Boolean = false
    fun openMap(item: LayerItem) {
        scanProjectsByMap(item)
    }

    fun scanProjectsByMap(item: LayerItem) {
        val activity = activity ?: return
        isCancelOpening = false
        val task = ScanProjectsTask(item)
        // The dialog is shown before the task runs so that Cancel can reach it, and showProgress
        // first dismisses any dialog already open.
        showProgress(activity.getString(R.string.msg_opening), true, object : IProgressView.Callback {
            override fun onNegativeClicked() {
                task.cancel()
                isCancelOpening = true
            }
        })

        task.execute(object : ScanProjectsTask.Callback {
            override fun onLoaded(projectItems: List<ProjectItem>) {
                hideProgress()
                onScanProjectFinished(item, projectItems)
            }

            // Failure and cancel only close the dialog; nothing opens and the listener is not
            // called.
            override fun onFailed() {
                hideProgress()
            }

            override fun onCanceled() {
                hideProgress()
            }
        })
    }

    fun onScanProjectFinished(item: LayerItem, projectItems: List<ProjectItem>) {
        val activity = activity ?: return
        if (projectItems.isEmpty()) {
            if (isCancelOpening)
                return
            this.listener?.openMapFile(item)
            return
        }

        val itemsOpenType = mutableListOf<ItemType>()
        // The map itself always comes first, so the chooser lists it above its projects and the
        // list is never empty here.
        itemsOpenType.add(ItemType(item))
        for (projectItem in projectItems) {
            itemsOpenType.add(ItemType(projectItem))
        }
        if (isCancelOpening)
            return

        if (activity.resources.getBoolean(R.bool.is_lite_carrymap)) {
            // Example: a map with two projects gives three entries, and entry 2, the second
            // project, opens without asking.
            val lastItem = itemsOpenType[itemsOpenType.size - 1].item
            onOpenItemChoosed(lastItem)
        } else {
            showOpenCMItemDialog(Message(R.string.msg_open_cm_message, ""), itemsOpenType)
        }
    }

    private fun showOpenCMItemDialog(message: Message, itemTypes: List<ItemType>) {
        val dialog = ChooseTypeDialog<ItemType>(activity)
        dialog.show(message, itemTypes)
        dialog.setResultListener { _ ->
            when (dialog.result) {
                // positive result
                DialogInterface.BUTTON_POSITIVE -> {
                    // dialog.data holds the chosen ItemType, and only project openings get their
                    // own log event.
                    val item = (dialog.data as ItemType).item
                    if (item is ProjectItem) {
                        log?.logEvent("library_mymaps_project_open")
                    }

                    onOpenItemChoosed(item)
                }

                // negative result
                DialogInterface.BUTTON_NEGATIVE -> hideProgress()
            }
            true
        }
    }

    private fun onOpenItemChoosed(item: LayerItem) {
        if (item is ProjectItem) {
            this.listener?.openProject(item)
        } else {
            this.listener?.openMapFile(item)
        }
    }

    fun showProgress(
        message: String, isCancelable: Boolean, callback: IProgressView.Callback?
    ) {
        val activity = activity ?: return

        hideProgress()
        val builder = MaterialDialog.Builder(activity).title(message).progress(true, 0).progressIndeterminateStyle(true).cancelable(false)
                .canceledOnTouchOutside(true)
        if (isCancelable) {
            builder.negativeText(R.string.dlg_btn_cancel)
            // The callback runs only from the Cancel button.
            builder.onNegative { _, _ ->
                callback?.onNegativeClicked()
            }
        }
        // Kept so that hideProgress can dismiss it later.
        materialDialog = builder.show()
    }

    private fun hideProgress() {
        // Clearing the field makes repeated calls do nothing.
        if (materialDialog != null) {
            materialDialog?.dismiss()
            materialDialog = null
        }
    }

    interface Listener {
        fun openProject(item: ProjectItem)

        fun openMapFile(item: LayerItem)
    }

}
