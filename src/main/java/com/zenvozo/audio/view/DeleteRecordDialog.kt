/*
 * Asks the user to confirm deleting a recording with texts taken from an AudioResourceProvider.
 * The answer acts on the window of the grandparent DialogFragment, which AudioFragment hid before
 * showing this dialog: yes dismisses it and no shows it again.
 */
package com.zenvozo.audio.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.zenvozo.audio.R
import com.zenvozo.audio.entity.AudioResourceProvider

class DeleteRecordDialog : DialogFragment() {

    /**
     * Must be set before showing; it is not saved, so the dialog closes itself when recreated from
     * saved state.
     */
    lateinit var resourceProvider: AudioResourceProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With showsDialog false, onCreateDialog is not called, so the uninitialized property is
        // never read.
        if (!::resourceProvider.isInitialized) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        requireActivity().let { safeActivity ->
            val builder = AlertDialog.Builder(safeActivity)
            builder.setMessage(resourceProvider.deleteAudioMsg)
                .setTitle(resourceProvider.deleteAudioTitleText)
                .setPositiveButton(resourceProvider.deleteAudioPositiveText) { dialog, _ ->
                    ((parentFragment?.parentFragment as DialogFragment).dialog)?.dismiss()
                    // Closes this confirmation after acting on the outer dialog.
                    dialog.cancel()
                }
                .setNegativeButton(resourceProvider.deleteAudioNegativeText) { dialog, _ ->
                    ((parentFragment?.parentFragment as DialogFragment).dialog)?.show()
                    dialog.cancel()
                }
            builder.create().also {
                it.window?.setBackgroundDrawableResource(R.drawable.dlg_attachment_bg)
            }
        }

}
