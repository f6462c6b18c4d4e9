/*
 * Shows a dialog that hosts the audio view fragment from audioView as a child inside its layout,
 * below a cancel button and an action button. The caller sets audioView, then calls showDialog.
 * onCreateView inflates the layout and, after recreation, gets the child back from saved state.
 * onViewCreated adds the child if it is not already added, then looks up the buttons and wires
 * their listeners. setupViews sets the button texts and colours for the given mode,
 * enableActionButton later turns the action button on, and a click on the action button is
 * forwarded to the audio view's handler.
 */
package com.zenvozo.audio.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zenvozo.audio.AudioContract.AudioMode
import com.zenvozo.audio.AudioContract.IAudioDialog
import com.zenvozo.audio.AudioContract.IAudioMainView
import com.zenvozo.audio.AudioContract.IDialogData
import com.zenvozo.audio.R
import java.lang.ref.WeakReference

class AudioDialog : DialogFragment(), IAudioDialog {

    private var dialogFragmentView: View? = null

    private var cancelTextView: TextView? = null
    private var actionTextView: TextView? = null

    /**
     * The reference is weak, so the dialog does not keep the audio view alive. It must be set, and
     * point to a Fragment, before the view is created, because onViewCreated and
     * onSaveInstanceState cast it to Fragment.
     */
    override var audioView: WeakReference<IAudioMainView>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only a touch outside the dialog is blocked from closing it; this call does not affect
        // other ways of cancelling.
        dialog?.setCanceledOnTouchOutside(false)

        // Gets back the child fragment stored by onSaveInstanceState under the same saveStateTag
        // key.
        if(savedInstanceState != null){
            audioView = WeakReference(childFragmentManager.getFragment(savedInstanceState, saveStateTag) as IAudioMainView)
        }

        // A transparent window background means only the inflated layout's own background is
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogFragmentView = inflater.inflate(R.layout.dlg_attachment, container, false)

        return dialogFragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The isAdded check stops the child from being added twice. commitNow runs the transaction
        // right away instead of posting it for later.
        if(!(audioView?.get() as Fragment).isAdded) {
            childFragmentManager
                .beginTransaction()
                .add(R.id.frg_attachment_container, audioView?.get() as Fragment)
                .commitNow()
        }
        findViews()
        setViewListeners()
    }

    /**
     * The button fields stay null until this runs from onViewCreated. Because every later use goes
     * through safe calls, a setupViews call before that point changes nothing.
     */
    private fun findViews() {
        cancelTextView = dialogFragmentView?.findViewById(R.id.cancel_tv)
        actionTextView = dialogFragmentView?.findViewById(R.id.action_tv)
    }

    /**
     * For example, RecorderAndPlayerMode makes the action button grey and disabled until
     * enableActionButton is called, while PlayerMode turns it blue but leaves its enabled state as
     * it was. Any other mode sets only the texts and the cancel colour.
     */
    override fun setupViews(dialogData: IDialogData) {
        val dialogDataResourceProvider = dialogData.dialogDataResourceProvider
        cancelTextView?.text = this.resources.getText(dialogDataResourceProvider.dialogCancelText)
        actionTextView?.text = this.resources.getText(dialogDataResourceProvider.dialogActionText)
        cancelTextView?.setTextColor(this.resources.getColor(R.color.audio_button_blue))

        if (dialogData.dialogDataMode is AudioMode.RecorderAndPlayerMode) {
            actionTextView?.setTextColor(this.resources.getColor(R.color.audio_button_grey))
            actionTextView?.isEnabled = false
        }

        if (dialogData.dialogDataMode is AudioMode.PlayerMode) {
            actionTextView?.setTextColor(this.resources.getColor(R.color.audio_button_blue))
        }
    }

    private fun setViewListeners(){
        cancelTextView?.setOnClickListener{
            dialog?.dismiss()
        }
        actionTextView?.setOnClickListener{
            // The click does nothing if the weak reference has been cleared or the view's handler
            // is null.
            audioView?.get()?.handler?.audioViewActionDidClick()
        }
    }

    override fun showDialog(fragmentManager: FragmentManager){
        show(fragmentManager, Companion.tag)
    }

    override fun dismissDialog(){
        dismiss()
    }

    override fun enableActionButton(){
        actionTextView?.setTextColor(this.resources.getColor(R.color.audio_button_blue))
        actionTextView?.isEnabled = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores a reference to the child in the bundle so that onCreateView can restore audioView
        // after recreation.
        childFragmentManager.putFragment(outState, saveStateTag, audioView?.get() as Fragment )
    }

    companion object {
        /**
         * saveStateTag is the bundle key for the child fragment, and tag is the name the dialog is
         * shown under in the fragment manager.
         */
        private const val saveStateTag = "STATE"

        val tag: String
            get() = "ATTACHMENT_DLG"
    }
}
