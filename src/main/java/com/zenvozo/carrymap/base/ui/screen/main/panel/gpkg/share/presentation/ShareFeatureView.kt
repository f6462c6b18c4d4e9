/*
 * Dialog-based view for feature sharing. It shows a format chooser and passes the picked format to
 * the presenter, and it shows info messages in a simple OK dialog. The presenter must be set
 * through onFinishInflate before a choice is made, because the lateinit field is read inside the
 * result listener. The progress show and hide calls do nothing here.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation

import android.content.DialogInterface
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.ui.dialog.Dialog
import com.zenvozo.ade.ui.dialog.listener.ResultListener
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.model.FormatLayerType
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.dialog.ChooseTypeDialog

class ShareFeatureView(val activity: Activity) : IShareFeatureView {

    lateinit var presenter: IShareFeaturePresenter

    override fun onFinishInflate(presenter: IShareFeaturePresenter) {
        this.presenter = presenter
    }

    override fun showActions(formats: List<FormatLayerType>) {
        val dialog = ChooseTypeDialog(activity)
        dialog.show(Message(R.string.header_share_format, R.string.msg_share_format), formats)
        dialog.resultListener = object : ResultListener {
            override fun onResult(dialog: Dialog): Boolean {
                // Only a positive-button result forwards the selection, and the dialog data is
                // cast to FormatLayerType, so the chooser must carry one.
                if (dialog.getResult() == DialogInterface.BUTTON_POSITIVE) {
                    val format = dialog.getData() as FormatLayerType
                    presenter.onShareTypeSelected(format)
                }
                return true
            }
        }
    }

    override fun showInfo(message: Message) {
        MaterialDialog.Builder(activity)
                .title(message.title)
                .content(message.description)
                .positiveText(R.string.dlg_btn_ok)
                .show()
    }

    override fun showShareFeatureProgress() {
    }

    override fun hideShareFeatureProgress() {
    }
}
