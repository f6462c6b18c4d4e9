package com.zenvozo.audio

import com.zenvozo.audio.entity.AudioState
import com.zenvozo.audio.entity.InitialData
import com.zenvozo.audio.interactor.AudioInteractor
import com.zenvozo.audio.presenter.AudioPresenter
import com.zenvozo.audio.view.AudioDialog
import com.zenvozo.audio.view.AudioFragment
import java.lang.ref.WeakReference

/**
 * Puts an audio session together: the dialog, the audio view inside it, the presenter and the
 * recorder and player. The result goes to the initial data's completion.
 */
class AudioBuilder(private val initialData: InitialData) {

    /**
     * A dialog ready to be shown, recording or playing as the initial data's mode says.
     */
    fun build(): AudioContract.IAudioDialog {
        val dialog = AudioDialog()
        val fragment = AudioFragment()
        fragment.parentDialog = dialog
        fragment.handler = createViewHandler(fragment, AudioState(initialData))
        // The dialog holds the fragment only weakly, so something else must keep a reference to
        // the fragment or it can be collected.
        dialog.audioView = WeakReference(fragment)
        return dialog
    }

    /**
     * A presenter for an audio view made again by the system, going on with the saved state.
     */
    fun createViewHandlerFromInstanceState(
        view: AudioContract.IAudioView,
        audioState: AudioState
    ): AudioContract.IAudioViewHandler = createViewHandler(view, audioState)

    private fun createViewHandler(view: AudioContract.IAudioView, state: AudioState): AudioPresenter {
        val presenter = AudioPresenter(state)
        // This is a weak reference, so the presenter does not keep a destroyed view alive.
        presenter.wview = WeakReference(view)
        presenter.interactor = AudioInteractor(state.file, presenter)
        // The interactor is set before initPresenter runs.
        presenter.initPresenter()
        return presenter
    }
}
