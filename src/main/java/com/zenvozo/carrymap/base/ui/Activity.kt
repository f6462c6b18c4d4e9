package com.zenvozo.carrymap.base.ui

import android.media.MediaScannerConnection
import android.view.View
import android.view.WindowManager
import androidx.annotation.IntegerRes
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.carrymap.base.R
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.core.util.ui.UiUtils
import com.zenvozo.ade.core.util.ui.Visibility
import com.zenvozo.ade.ui.dialog.InfoDialog
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager
import com.zenvozo.iservices.ILog
import java.io.File

/**
 * Base of the program's screens: the framework screen, plus the program's application, its event
 * log and the info dialog.
 */
open class Activity : com.zenvozo.ade.ui.screen.Activity() {

    /**
     * Receives the program events that screens report (shared data, leaving layer properties) and
     * writes them to the program's log.
     */
    class EventsHandler(private val activity: Activity) {

        fun onShareDataEvent() {
            activity.logEvent(EVENT_SHARE_DATA)
        }

        fun onExitLayerPropertiesEvent() {
            activity.logEvent(EVENT_EXIT_LAYER_PROPERTIES)
        }
    }

    /**
     * One handler per screen, made on first use.
     */
    val eventsHandler: EventsHandler by lazy { EventsHandler(this) }

    /** The program's application; every screen runs inside it. */
    val castApplication: Application
        get() = application as Application

    private var log: ILog? = null

    /** The log of this screen, made once by the application. */
    open fun logEvent(): ILog? {
        // The log is made on first use and then reused. A null from createLog is asked for again
        // next time.
        if (log == null) {
            log = castApplication.createLog(this)
        }
        return log
    }

    open fun logEvent(event: String) {
        logEvent()?.logEvent(event)
    }

    /** Shows the message in an info dialog. */
    open fun showInfo(message: Message) {
        InfoDialog(this).show(message)
    }

    private var progressDialog: MaterialDialog? = null

    /**
     * Shows an endless progress with the message in place of the one shown before; with
     * isCancelable it has a cancel button that closes it and tells the callback.
     */
    open fun showProgress(message: String, isCancelable: Boolean, callback: IProgressView.Callback?) {
        // Any progress already shown is closed first, so only one is open. A finishing screen gets
        // no dialog, since it cannot show one.
        hideProgress()
        if (isFinishing) {
            return
        }
        val builder = MaterialDialog.Builder(this)
            .title(message)
            .progress(true, 0)
            .progressIndeterminateStyle(true)
            .cancelable(false)
        // The dialog cannot be closed by back or by a touch outside it. Only the cancel button
        // closes it, when there is one.
        if (isCancelable) {
            builder.negativeText(R.string.dlg_btn_cancel)
            builder.onNegative { _, _ ->
                progressDialog = null
                callback?.onNegativeClicked()
            }
        }
        progressDialog = builder.show()
    }

    open fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun getInteger(@IntegerRes id: Int): Int = resources.getInteger(id)

    /** Shows the first view and hides the second with the given visibility. */
    fun switchVisibility(visibility: Visibility, show: View, hide: View) {
        UiUtils.switchVisibility(visibility, show, hide)
    }

    /** Text to show for a value that may be absent: null gives an empty string. */
    fun getCorrectString(str: String?): String = str?.trim() ?: ""

    /** Adds a photo the camera wrote to the device's media library, so galleries show it. */
    fun scanCameraFile(file: File) {
        MediaScannerConnection.scanFile(this, arrayOf(file.absolutePath), null, null)
    }

    override fun onResume() {
        super.onResume()
        // The settings' keep-screen-on choice holds for every screen that opens or comes back.
        if (SettingsManager(this).isKeepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onDestroy() {
        // The dialog is closed before the window goes away, so it does not leak.
        hideProgress()
        super.onDestroy()
    }

    companion object {
        const val EVENT_SHARE_DATA = "share_data"
        const val EVENT_EXIT_LAYER_PROPERTIES = "exit_layer_properties"
    }
}
