/*
 * Android side of the share flow: it forwards lifecycle calls and user choices to an
 * ISharePresenter and renders the presenter's requests as dialogs or a share intent. The format
 * choice goes through ChooseTypeDialog, and an OK result is passed back as onShareTypeSelected.
 * One progress dialog is tracked through a weak reference. It is replaced on each VISIBLE request
 * and dismissed on INVISIBLE.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation

import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.core.util.AndroidUtils
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.model.Type
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.dialog.ChooseTypeDialog

import java.io.File
import java.lang.ref.WeakReference

class ShareView(
    val activity: Activity
) : IShareView {

    var presenter: ISharePresenter? = null

    private var _progressDialog: WeakReference<MaterialDialog>? = null

    /**
     * Detaching the previous presenter first clears its reference to this view, so it cannot keep
     * updating this view while the new one loads.
     */
    override fun onFinishInflate(presenter: ISharePresenter) {
        this.presenter?.detachView()
        this.presenter = presenter
        this.presenter?.viewDidLoad(this)
    }

    override fun showActions(formats: List<Type>) {
        val dialog = ChooseTypeDialog<Type>(activity)
        dialog.show(
            Message(
                R.string.header_share_format,
                R.string.msg_share_format
            ), formats
        )
        dialog.setResultListener { event ->
            if (android.app.Activity.RESULT_OK == event.result) {
                // The cast assumes the dialog returns the selected Type as its data; anything else
                // throws ClassCastException.
                val type = event.data as Type
                presenter?.onShareTypeSelected(type)
            }
            true
        }
    }

    override fun showInfo(message: Message) {
        MaterialDialog.Builder(activity)
            .title(message.title)
            .content(message.description)
            .positiveText(R.string.dlg_btn_ok)
            .show()
    }

    override fun showShare(file: File) {
        activity.startActivity(
            AndroidUtils.share(
                file,
                activity,
                ADE.getString(R.string.msg_choose_application)
            )
        )
        // The activity's events handler is notified only after the chooser intent has been
        // started.
        activity.eventsHandler.onShareDataEvent()
    }

    override fun setShareProgressVisible(visibility: IShareView.ProgressVisibility) {
        if (visibility is IShareView.ProgressVisibility.INVISIBLE) {
            _progressDialog?.get()?.dismiss()
            _progressDialog = null
        } else if (visibility is IShareView.ProgressVisibility.VISIBLE) {
            // Any dialog still tracked is dismissed before a new one is built, so only the latest
            // is kept.
            _progressDialog?.get()?.dismiss()

            // Back-button cancel is allowed only when a cancel handle exists. The Cancel button is
            // always shown but does nothing when trackCancel is null.
            val dialog = MaterialDialog.Builder(activity)
                .title(visibility.titleRID)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(visibility.trackCancel != null)
                .canceledOnTouchOutside(false)
                .negativeText(R.string.dlg_btn_cancel)
                .onNegative { _, _ -> visibility.trackCancel?.cancel() }
                .build()

            _progressDialog = WeakReference(dialog)
            dialog.show()
        }
    }

    /**
     * Clears the presenter's view reference before dropping the presenter itself.
     */
    override fun detach() {
        presenter?.detachView()
        presenter = null
    }
}
