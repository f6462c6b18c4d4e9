/*
 * Opens a project and, when it holds locked layers, asks for a password for each one before
 * starting MainActivity with the project's layers. openProject runs OpenProjectTask behind a
 * progress dialog, and its result goes either straight to showMap or into onUnlock, which walks
 * the locked-file iterator and hands each LockedItem to showUnlockDialog. The pending step is kept
 * in state, saved in onSaveInstanceState and restored in init, so onResume can show the dialog
 * again after the activity is recreated.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer.unlock.view

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.core.message.Message
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.DeeplinkData
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem
import com.zenvozo.carrymap.base.core.manager.explorer.task.OpenProjectTask
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.explorer.unlock.model.State
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem
import com.zenvozo.carrymap.controls.core.explorer2.item.LockedItem
import com.zenvozo.carrymap.controls.core.keeper.Keeper
import com.zenvozo.carrymap.mvp.view.ILifecycleView
import java.io.Serializable

class UnlockProjectView(var activity: Activity?, savedInstanceState: Bundle?) : ILifecycleView {

    companion object {
        private val TAG = "BookmarksView"
        val KEY_INTENT_UNLOCK_PROJECT_STATE = "$TAG.key_intent_unlock_project_state"
    }

    private var task: OpenProjectTask? = null
    private var progressDialog: MaterialDialog? = null
    private var unlockDialog: MaterialDialog? = null
    /**
     * The current unlock step, or null when no password dialog is pending; onUnlock clears it once
     * every layer has been handled.
     */
    private var state: State? = null
    /**
     * Read from the intent that started the hosting activity and passed on unchanged to the
     * MainActivity intent in showMap.
     */
    private val deeplinkData: DeeplinkData?

    init {
        // The safe cast gives null when there is no bundle or the stored value is not a State, so
        // a fresh start has no pending step.
        state = savedInstanceState?.get(KEY_INTENT_UNLOCK_PROJECT_STATE) as? State
        deeplinkData = (activity?.intent?.getSerializableExtra(MainActivity.KEY_INTENT_DEEPLINK_DATA)) as? DeeplinkData
    }

    override fun onFindViews(view: View) {}
    override fun onSetListeners() {}

    override fun onResume() {
        // Shows the restored step again; showUnlockDialog returns early if a password dialog is
        // already showing.
        state?.let {
            showUnlockDialog(it)
        }
    }

    override fun onPause() {}

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(KEY_INTENT_UNLOCK_PROJECT_STATE,state)
    }

    override fun onDestroyView() {}
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    @JvmOverloads
    fun openProject(item: ProjectItem, extras: Map<String,Serializable>  = emptyMap()) {
        activity?.getString(R.string.msg_opening)?.let { showProgress(it) }
        task = OpenProjectTask()
        task?.execute(item, object : OpenProjectTask.Callback {
            override fun onLoaded(result: OpenProjectTask.OpenResult) {
                hideProgress()
                if (result.isLocked) {
                    onUnlock(item, result, result.lockedFiles.iterator(),extras)
                } else {
                    showMap(item, result,extras)
                }
            }

            override fun onFailed() {
                hideProgress()
                showMessage(Message(R.string.header_sorry, R.string.msg_open_failed))
            }
        })
    }

    private fun showMap(item: ProjectItem, result: OpenProjectTask.OpenResult, extras: Map<String,Serializable>  = emptyMap()) {
        val activity = this.activity ?: return
        try {
            val intent = Intent(activity, MainActivity::class.java)
            intent.setAction(MainActivity.KEY_ACTION_ADD_LAYERS)
            intent.putExtra(MainActivity.KEY_INTENT_PROJECT_SOURCE, item.source as Serializable)
            intent.putExtra(MainActivity.KEY_INTENT_LAYERS_KEEPER, Keeper(result.allLayers) as Serializable)
            intent.putExtra(MainActivity.KEY_INTENT_DEEPLINK_DATA, deeplinkData as Serializable?)
            for ((key, extra) in extras) {
                intent.putExtra(key,extra)
            }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            // Each assignment replaces the previous flags, so only NEW_TASK | CLEAR_TASK is in
            // effect, and the new MainActivity replaces the current task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left)
        } catch (e: Exception) {
        }
    }

    // Asks for the password of each locked layer in turn, then opens the map.
    private fun onUnlock(item: ProjectItem, result: OpenProjectTask.OpenResult, iterator: Iterator<LayerItem>, extras: Map<String,Serializable>  = emptyMap()) {
        // Once the iterator is empty, every locked layer has been unlocked or skipped, so the
        // pending state is dropped and the map is opened.
        if (!iterator.hasNext()) {
            unlockDialog?.dismiss()
            state = null
            showMap(item, result,extras)
            return
        }
        val layerItem = iterator.next()
        // Items that are not LockedItem need no password and are skipped by recursing with the
        // same iterator.
        if (layerItem !is LockedItem) {
            onUnlock(item, result, iterator,extras)
            return
        }
        // The rest of the items are copied into a list so that State can hold them and be saved.
        // For example, with [A, B locked, C locked], A is skipped, B gets a dialog with layers
        // [C], and after B is handled, C gets a dialog with layers [].
        val layers = ArrayList<LayerItem>()
        while (iterator.hasNext()) {
            layers.add(iterator.next())
        }
        state = State(item, layerItem, result, layers)
        showUnlockDialog(state!!,extras)
    }

    private fun showUnlockDialog(state: State, extras: Map<String,Serializable> = emptyMap()) {
        // Stops a second dialog from opening when onResume and onUnlock both ask for one.
        if (unlockDialog != null && unlockDialog?.isShowing()!!) {
            return
        }
        if (activity == null) {
            return
        }
        activity?.let { activity ->
            var password : String? = null
            // This iterator over the saved remaining layers drives the next step: both Unlock and
            // Cancel pass it on to onUnlock.
            val iterator = state.layers.iterator()
            val locked = state.layerItem as LockedItem
            unlockDialog = MaterialDialog.Builder(activity)
                    .title(R.string.header_password_required)
                    .content(activity.getString(R.string.msg_password_map_required, state.layerItem.name))
                    .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .input(null, password) { dialog, input ->
                        if (dialog.getInputEditText() == null) return@input
                        // alwaysCallInputCallback makes this run on every text change, so password
                        // holds the latest text when Unlock is pressed.
                        password = dialog.getInputEditText()?.text.toString()
                    }
                    .alwaysCallInputCallback()
                    .positiveText(R.string.dlg_btn_unlock)
                    .cancelable(false)
                    .negativeText(R.string.dlg_btn_cancel)
                    .onPositive { dialog, _ ->
                        if (locked.unlock(password.orEmpty())) {
                            // locked.unlock decides whether the password is correct; on success
                            // the open result is told about the unlocked layer before moving on.
                            state.openResult.unlockItem(state.layerItem)
                            dialog.dismiss()
                            onUnlock(state.projectItem, state.openResult, iterator, extras)
                        } else {
                            // A wrong password keeps the dialog open, because autoDismiss is off,
                            // and shows the error on the input field.
                            if (dialog.getInputEditText() != null) {
                                dialog.getInputEditText()?.setError(activity.getString(R.string.msg_wrong_password))
                            }
                        }
                    }
                    .onNegative { dialog, _ ->
                        dialog.dismiss()
                        // Cancel moves on to the next layer without calling unlockItem for this
                        // one.
                        onUnlock(state.projectItem, state.openResult, iterator, extras)
                    }
                    .autoDismiss(false)
                    .show()
        }

    }

    fun showProgress(message: String) {
        if (activity == null) {
            return
        }
        try {
            // Only one progress dialog exists at a time; a call while one is showing is ignored
            // and its title is not updated.
            if (progressDialog == null) {
                progressDialog = MaterialDialog.Builder(activity!!)
                        .title(message)
                        .progress(true, 0)
                        .progressIndeterminateStyle(true)
                        .negativeText(R.string.dlg_btn_cancel)
                        .cancelable(false)
                        .autoDismiss(false)
                        .onNegative { _, _ -> hideProgress() }
                        .build()
                progressDialog?.show()
            }
        } catch (e: Exception) {
        }
    }

    fun hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog?.dismiss()
                // Resetting to null lets the next showProgress build a new dialog.
                progressDialog = null
            }
        } catch (e: Exception) {
        }
    }

    fun showMessage(message: Message) {
        if (activity == null) {
            return
        }
        // Both buttons only dismiss this dialog; nothing else follows from the choice.
        MaterialDialog.Builder(activity!!)
                .title(message.title)
                .content(message.description)
                .positiveText(R.string.dlg_btn_ok)
                .negativeText(R.string.dlg_btn_cancel)
                .onPositive { dialog, which -> dialog.dismiss() }
                .onNegative { dialog, which -> dialog.dismiss() }
                .autoDismiss(false)
                .show()
    }

}
