package com.zenvozo.carrymap.base.ui

import android.content.Intent
import androidx.annotation.DimenRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.core.message.Message
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.IShareFeatureNavigation
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain.IShareFeatureInteractor
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain.IShareSource
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation.ShareFeaturePresenter
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation.ShareFeatureView
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation.SharePresenter
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation.ShareView
import com.zenvozo.iservices.ILog
import java.io.File

/**
 * Base of the program's fragments, hosted by a program screen: its log, info dialog and the
 * feature share flow.
 */
open class Fragment<TActivity : Activity> : com.zenvozo.ade.ui.screen.Fragment<TActivity>() {

    /** Button pairs of a question dialog: positive and negative titles. */
    enum class DialogButtons(val positiveRes: Int, val negativeRes: Int) {
        OK_CANCEL(R.string.dlg_btn_ok, R.string.dlg_btn_cancel),
        YES_NO(R.string.yes, R.string.no)
    }

    /** The share flow's view, kept here while its export runs: its presenter holds it only weakly. */
    private var shareView: ShareView? = null

    /** The toolbar of the hosting screen, null before it is attached or when it has none. */
    val activityToolbar: Toolbar?
        get() = castActivity?.toolbar

    fun getDimensionPixelSize(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

    open fun logEvent(): ILog? = castActivity?.logEvent()

    open fun logEvent(event: String) {
        logEvent()?.logEvent(event)
    }

    open fun showInfo(message: Message) {
        castActivity?.showInfo(message)
    }

    open fun showProgress(message: String, isCancelable: Boolean, callback: IProgressView.Callback?) {
        castActivity?.showProgress(message, isCancelable, callback)
    }

    open fun hideProgress() {
        castActivity?.hideProgress()
    }

    /** Asks the message's question with OK and Cancel buttons. */
    fun showDialog(message: Message, callback: IView.DialogCallback?) {
        showDialog(message, DialogButtons.OK_CANCEL, callback)
    }

    /** Asks the message's question with the given buttons; the callback hears the answer. */
    fun showDialog(message: Message, buttons: DialogButtons, callback: IView.DialogCallback?) {
        // Nothing is shown when the fragment is not attached or its screen is finishing.
        val activity = castActivity ?: return
        if (activity.isFinishing) {
            return
        }
        val builder = MaterialDialog.Builder(activity)
            .positiveText(buttons.positiveRes)
            .negativeText(buttons.negativeRes)
            .onPositive { _, _ -> callback?.onPositiveButtonClicked() }
            .onNegative { _, _ -> callback?.onNegativeButtonClicked() }
        // An empty title or description leaves that part out of the dialog.
        if (message.title.isNotEmpty()) builder.title(message.title)
        if (message.description.isNotEmpty()) builder.content(message.description)
        builder.show()
    }

    /**
     * Offers the formats of the interactor's feature, exports the chosen one and hands the file to
     * a chooser of the apps that can receive it.
     */
    fun presentShare(interactor: IShareFeatureInteractor) {
        val activity = castActivity ?: return
        val presenter = ShareFeaturePresenter(interactor)
        val view = ShareFeatureView(activity)
        // The view and navigation are attached before the view is inflated and the share starts,
        // so the presenter can report to both.
        presenter.attachView(view)
        presenter.attachNavigation(object : IShareFeatureNavigation {
            override fun shareFeature(file: File) {
                // Detached before the chooser opens, so the presenter holds no view or navigation
                // once the file is handed on.
                presenter.detachView()
                presenter.detachNavigation()
                shareFile(activity, file)
            }
        })
        view.onFinishInflate(presenter)
        presenter.shareFeature()
    }

    /**
     * Makes the source's file behind a progress dialog and hands it to a chooser of the apps that
     * can receive it; a failure is shown as a message.
     */
    fun presentShareSource(source: IShareSource) {
        val activity = castActivity ?: return
        // A new share replaces the view of the previous one in the field.
        shareView = ShareView(activity).apply { onFinishInflate(SharePresenter(source)) }
    }

    private fun shareFile(activity: Activity, file: File) {
        // The authority is the package name plus ".provider". It must match a declared
        // FileProvider, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
        val target = Intent(Intent.ACTION_SEND)
        // Any type, so every app that accepts a shared stream is offered.
        target.type = "*/*"
        target.putExtra(Intent.EXTRA_STREAM, uri)
        // Lets the chosen app read the file through the content URI.
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(target, activity.getString(R.string.msg_choose_application)))
        // Logged once the chooser starts, whether or not an app is picked.
        activity.eventsHandler.onShareDataEvent()
    }
}
