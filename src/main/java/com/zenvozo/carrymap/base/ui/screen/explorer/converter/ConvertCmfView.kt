/*
 * Runs the flow for converting a UGD item into a cmf2 file. It asks for confirmation, runs the
 * conversion on a background thread, shows progress and a cancelling spinner, and on failure shows
 * an error dialog that offers a bug-report email. Progress comes through the
 * ConvertationProgressListener callbacks, which the shared Progressor calls once
 * startConvertationTask has registered this object; worker results and progress updates are posted
 * to the main thread. A serializable ViewState records which dialog is up, so onResume can rebuild
 * it after recreation; onCreate must run before onResume, or every state write is skipped.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer.converter

import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.core.util.AndroidUtils
import com.zenvozo.carrymap.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.manager.converter.UGDConverterManager
import com.zenvozo.carrymap.base.core.manager.converter.progressor.ConvertationProgressListener
import com.zenvozo.carrymap.base.core.manager.converter.progressor.Progressor
import com.zenvozo.carrymap.base.core.manager.explorer.action.UnlockAction
import com.zenvozo.carrymap.base.core.manager.explorer.item.CMItem
import com.zenvozo.carrymap.base.core.manager.explorer.item.UGDItem
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.explorer.interactor.CreateLayerInteractor
import com.zenvozo.carrymap.controls.core.explorer2.item.Item
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource
import com.zenvozo.carrymap.controls.core.security.SecurityManager
import com.zenvozo.carrymap.debuglog.DebugLog
import com.zenvozo.carrymap.firebase.ILog
import com.zenvozo.threading.MainThread

import java.io.File

class ConvertCmfView(var activity: Activity, var listener: ConvertCmfListener?) : ConvertationProgressListener {

    interface ConvertCmfListener {
        fun refresh()

        fun openItem(layerItem: LayerItem)

        fun onDeleteItem(cmItem: Item)

        fun onConvertationCancelled()
    }

    /**
     * Shared with the converter call; cancelConvertation stops the conversion through it and
     * unregisters this listener from it.
     */
    internal var progressor: Progressor = Progressor()

    /**
     * Null until onCreate runs; every write goes through ?. so writes before then are dropped.
     */
    private var viewState: ViewState? = null
    private val KEY_STATE = "KEY_STATE"
    var convertionProgressDialog: MaterialDialog? = null
    private var cancelDialog: MaterialDialog? = null
    private var errorMaterialDialog: MaterialDialog? = null
    private var convertationMaterialDialog: MaterialDialog? = null
    /**
     * True from startConvertationTask until cancelConvertation clears it; while it is true,
     * convertCmf1ToCmf2 does nothing.
     */
    private var isStartConverted: Boolean = false
    /**
     * Written on the main thread and read by the worker thread at its cancel checkpoints.
     */
    private var isCanceled = false
    var logEvent: ILog? = null

    fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to a fresh ViewState when there is no bundle or the key holds no ViewState.
        viewState = savedInstanceState?.getSerializable(KEY_STATE) as? ViewState ?: ViewState()
    }

    fun onResume() {
        val ugdSource = viewState?.ugdSource
        // Reopens the confirmation only if the saved state says it was up, it is not showing now,
        // and a source was saved to rebuild the item from; the early return keeps the other
        // dialogs from being restored on the same pass.
        if (viewState?.isConvertationDialogShown == true && (convertationMaterialDialog == null || !convertationMaterialDialog!!.isShowing)
                && ugdSource != null) {
            val createUGDItem = UGDItem.Builder().build(ugdSource)
            convertCmf1ToCmf2(createUGDItem)
            return
        }

        if (viewState?.isCancelDialogShown == true) {
            if (cancelDialog == null || !cancelDialog!!.isShowing) {
                showCancelling()
                return
            }
        }

        if (viewState?.isErrorDialogShown == true) {
            if (errorMaterialDialog == null || !errorMaterialDialog!!.isShowing) {
                showErrorDialog()
            }
        }

    }

    /**
     * Picks one of three confirmations. With no existing cmf2, OK converts. With a cmf2 that the
     * converter reports as converted, OK opens it. With any other cmf2, OK deletes that item and
     * then converts.
     */
    fun convertCmf1ToCmf2(item: UGDItem) {
        if (isStartConverted) {
            return
        }
        val converter = UGDConverterManager(activity)
        // For a path of /maps/a.cmf this looks for /maps/a.cmf2.
        val cmItem = getCMItemByPath(item.file.path)
        val convertedCmf2 = converter.isConvertedCmf2(cmItem)

        val msgResId: Int
        val onPositiveListener: MaterialDialog.SingleButtonCallback
        if (cmItem == null) {
            msgResId = R.string.msg_convert_cmf1
            onPositiveListener = MaterialDialog.SingleButtonCallback { _, _ ->
                viewState?.isConvertationDialogShown = false
                startConvertationTask(item)
            }
        } else if (convertedCmf2) {
                msgResId = R.string.msg_already_converted_cmf1
                onPositiveListener = MaterialDialog.SingleButtonCallback { _, _ ->
                    viewState?.isConvertationDialogShown = false
                    listener?.openItem(cmItem)
                }
        } else {
            msgResId = R.string.msg_convert_cmf1
            onPositiveListener = MaterialDialog.SingleButtonCallback { _, _ ->
                viewState?.isConvertationDialogShown = false
                listener?.onDeleteItem(cmItem)
                startConvertationTask(item)
            }
        }

        convertationMaterialDialog = MaterialDialog.Builder(activity).content(msgResId)
                .positiveText(R.string.dlg_btn_ok)
                .negativeText(R.string.dlg_btn_cancel)
                .canceledOnTouchOutside(false)
                .onPositive(onPositiveListener)
                .onNegative { dialog, which ->
                    viewState?.isConvertationDialogShown = false
                    cancelConvertation()
                    listener?.onConvertationCancelled()
                }.show()
        // Set after show, together with the source, so onResume can rebuild the item and reopen
        // this dialog.
        viewState?.isConvertationDialogShown = true
        viewState?.ugdSource = item.source
    }

    private fun getCMItemByPath(path: String): CMItem? {
        val cmf2 = File(path + "2")
        if (!cmf2.exists()) {
            return null
        }
        // Returns null when the item at that path is not a CMItem, which sends the caller down the
        // convert branch.
        return CreateLayerInteractor().getItem(cmf2.absolutePath) as? CMItem
    }

    private fun startConvertationTask(item: UGDItem) {
        isStartConverted = true
        isCanceled = false
        // Registered before the thread starts, so the first progress callback is not missed.
        progressor.addObservable(this)
        val thread = Thread(Runnable {
            try {
                val outcmf2 = UGDConverterManager(activity)
                        .convert(item, progressor, null, null)
                val cmItem = CMItem.Builder()
                        .build(FileSource(File(outcmf2), "cmf2"))
                // Checked after the blocking convert call, so a cancel made meanwhile deletes the
                // produced file instead of opening it.
                if (isCanceled) {
                    cancel(cmItem)
                    return@Runnable
                }

                // When the new item is in the UnlockAction state, the source item's password is
                // stored under the new item's uid and used to unlock it.
                if (cmItem.state is UnlockAction) {
                    val securityManager = SecurityManager()
                    securityManager.putPassword(cmItem.source.uid, item.password)
                    cmItem.unlock(item.password.toString())
                }

                if (isCanceled) {
                    cancel(cmItem)
                    return@Runnable
                }

                // Checked once more on the main thread, because a cancel can land between the post
                // and the moment it runs.
                MainThread.getInstance().post {
                    if (isCanceled) {
                        cancel(cmItem)
                        return@post
                    }
                    finishConvertation()
                    listener?.refresh()
                    listener?.openItem(cmItem)
                }
            } catch (e: Exception) {
                // Any exception ends in the error dialog, and showErrorDialog first resets the
                // conversion flags through finishConvertation.
                MainThread.getInstance().post { showErrorDialog() }
            }
        })
        thread.start()
    }

    /**
     * Can be called from the worker thread, so it deletes the file there and posts only the dialog
     * work.
     */
    internal fun cancel(cmItem: CMItem?) {
        val file = cmItem?.file
        if (file != null && file.exists()) {
            file.delete()
        }
        MainThread.getInstance().post {
            hideCancelling()
            finishConvertation()
        }
    }

    internal fun finishConvertation() {
        // hide does not fire the dismiss listener, so closing the dialog here does not start the
        // cancel flow that a dismissal would.
        convertionProgressDialog?.hide()
        convertionProgressDialog = null
        // Also runs after a normal finish. It then sets isCanceled, cancels the progressor and
        // unregisters this listener, and only does so while isStartConverted is true.
        cancelConvertation()
    }

    internal fun showErrorDialog() {
        finishConvertation()
        errorMaterialDialog = MaterialDialog.Builder(activity)
                .content(R.string.msg_convertation_error_content)
                .positiveText(R.string.dlg_btn_ok)
                .negativeText(R.string.dlg_btn_cancel)
                .canceledOnTouchOutside(false)
                .onPositive { dialog, which ->
                    val text = activity.getString(R.string.settings_bug_report_msg,
                            Build.MODEL, Build.VERSION.RELEASE, activity.getString(R.string.brend_app_name),
                            (activity.applicationContext as Application).versionName,
                            activity.getString(R.string.settings_bug_report_msg_description))
                    // The chooser opens only when building the email intent succeeded; otherwise
                    // OK just closes the dialog.
                    val result = AndroidUtils.sendEmail(arrayOf(activity.getString(R.string.feedback_email)),
                            String.format("%s %s", activity.getString(R.string.brend_app_name),
                                    (activity.applicationContext as Application).versionName), text, null)
                    if (!result.isError) {
                        activity.startActivity(Intent.createChooser(result.data,
                                activity.getString(R.string.msg_choose_email_client)))
                    }
                }
                .onNegative { dialog, which -> listener?.onConvertationCancelled() }
                .dismissListener {
                    // Cleared on any dismissal, so onResume will not show the dialog again once
                    // the user has closed it.
                    viewState?.isErrorDialogShown = false
                }.build()
        errorMaterialDialog?.show()
        viewState?.isErrorDialogShown = true
    }

    internal fun showCancelling() {
        // Indeterminate and not cancelable; it stays up until cancel posts hideCancelling.
        cancelDialog = MaterialDialog.Builder(activity)
                .title(R.string.dlg_btn_cancel)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false)
                .build()
        cancelDialog?.show()
        viewState?.isCancelDialogShown = true
    }

    private fun hideCancelling() {
        try {
            try {
                cancelDialog?.dismiss()
                cancelDialog = null
                listener?.onConvertationCancelled()
            } catch (e: Exception) {
                DebugLog.d(e.message)
            }

        } finally {
            // The finally resets the flag even if dismissing fails, so onResume does not keep
            // re-showing the spinner.
            viewState?.isCancelDialogShown = false
        }
    }

    override fun onIndexing() {}

    /**
     * Called from the converter's thread. The dialog is built on the first call with total as its
     * maximum; total.toInt() truncates values beyond the Int range.
     */
    override fun onDataset(datasetName: String, current: Long, total: Long) {
        MainThread.getInstance().post{
            // Logged on every dataset callback, not once per conversion.
            logEvent?.logEvent("convert_cmf")
            if (convertionProgressDialog == null) {
                convertionProgressDialog = MaterialDialog.Builder(activity)
                        .title(R.string.dlg_convert_title)
                        .progress(false, total.toInt(), false)
                        .dismissListener {
                            // Any dismissal of the progress dialog counts as a user cancel: it
                            // stops the conversion and shows the cancelling spinner.
                            cancelConvertation()
                            showCancelling()
                            convertionProgressDialog = null
                        }
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .build()
                convertionProgressDialog?.show()
                convertionProgressDialog?.setActionButton(DialogAction.NEGATIVE, R.string.dlg_btn_cancel)
            }
            convertionProgressDialog?.setProgress(current.toInt())
        }
    }

    /**
     * Does nothing when no conversion is marked as started, so repeated calls are harmless.
     */
    internal fun cancelConvertation() {
        if (isStartConverted) {
            isCanceled = true
            progressor.cancel()
            progressor.removeObservable(this)
            isStartConverted = false
        }
    }

    override fun onWriting() {

    }

    /**
     * Same dialog as onDataset, but its maximum is the progressor's total layer count and its
     * progress is the current layer.
     */
    override fun onWriting(recordCount: Long) {
        MainThread.getInstance().post {
            if (convertionProgressDialog == null) {
                convertionProgressDialog = MaterialDialog.Builder(activity)
                        .title(R.string.dlg_convert_title)
                        .progress(false, progressor.totalLayerCount, false)
                        .dismissListener {
                            cancelConvertation()
                            showCancelling()
                            convertionProgressDialog = null
                        }
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .build()
                // If show throws, the reference is dropped, so the content and progress updates
                // below are skipped.
                try {
                    convertionProgressDialog?.show()
                } catch (e: Exception) {
                    convertionProgressDialog = null
                }

                convertionProgressDialog?.setActionButton(DialogAction.NEGATIVE, R.string.dlg_btn_cancel)
            }
            if (convertionProgressDialog != null) {
                val message = activity.getString(R.string.dlg_convert_content_objects)
                // At layer 2 of 5 with 1200 records, the arguments are "2", "5" and "1200".
                val format = String.format(message,
                        progressor.layerCount.toString(),
                        progressor.totalLayerCount.toString(),
                        recordCount.toInt().toString())
                convertionProgressDialog!!.setContent(format)
            }

            convertionProgressDialog?.setProgress(progressor.layerCount)
        }
    }

    fun onSaveInstanceState(outState: Bundle?) {
        // A null bundle saves nothing, so after recreation onCreate starts from a fresh ViewState.
        outState?.putSerializable(KEY_STATE, viewState)
    }

    fun onDestroyView() {
        // Drops the dialog references without dismissing them. The ViewState flags remain, so the
        // next onResume sees the dialogs as not showing and rebuilds them.
        convertationMaterialDialog = null
        convertionProgressDialog = null
        cancelDialog = null
        errorMaterialDialog = null
    }
}
