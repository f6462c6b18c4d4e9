/*
 * Declares the contracts of an audio recording and playback screen, along with the value types
 * shared between them. A view handler takes clicks, seeker moves and lifecycle calls. An
 * interactor carries out record and playback commands and answers through a listener. A view
 * interface receives state changes, times and seeker positions. The dialog holds its main view
 * only weakly, and that view exposes its handler.
 */
package com.zenvozo.audio

import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import com.zenvozo.ade.core.util.file.FileInput
import com.zenvozo.audio.entity.AudioResourceProvider
import com.zenvozo.audio.entity.AudioState
import com.zenvozo.audio.entity.AudioTime
import kotlinx.parcelize.Parcelize
import java.io.Serializable
import java.lang.ref.WeakReference

interface AudioContract {

    interface IInteractorListener {
        fun interactorListenerNotifyError(error: ErrorType)
        /**
         * Reports the prepared audio length in milliseconds, the same unit that seeking takes.
         */
        fun interactorListenerNotifyPlayerPrepared(durationMS: Long)
        fun interactorListenerNotifyAudioStarted()
        fun interactorListenerNotifyAudioCompleted()
    }

    interface IAudioInteractor {
        fun audioInteractorStartRecording()
        fun audioInteractorPauseRecording()
        fun audioInteractorResumeRecording()
        fun audioInteractorStopRecording()

        fun audioInteractorPlayAudio()
        fun audioInteractorPreparePlayer()
        fun audioInteractorSeekOnAudio(milliseconds: Long)
        fun audioInteractorPauseAudio()
        fun audioInteractorResumeAudio()
        fun audioInteractorReleasePlayer()
    }

    interface IAudioViewHandler {
        val audioState: AudioState
        fun audioViewOnViewSetUp()
        fun audioViewOnViewStarted()
        fun audioViewOnViewStopped()

        fun audioViewActionDidClick()
        fun audioViewStartStopAudioDidClick()
        fun audioViewMicDidClick()
        fun audioViewDeleteAudioDidClick()

        /**
         * Called repeatedly while the seeker is dragged; the end variant is called once the drag
         * finishes, with the final progress.
         */
        fun audioViewSeekerDidMove(newProgress: Float)
        fun audioViewSeekerMoveEnded(newProgress: Float)

        fun audioViewDestroyed()
        fun audioViewOnPermissionDenied()
    }

    interface IAudioView {
        fun audioAttachmentViewStartRecording()
        fun audioAttachmentViewDeleteRecord()

        fun audioAttachmentViewStartPlaying()
        fun audioAttachmentViewPausePlaying()
        fun audioAttachmentViewStopPlaying(audioTime: AudioTime)
        fun audioAttachmentViewSetSeekerPosition(seekerPercentage: Float)

        fun audioAttachmentViewSetTime(audioTime: AudioTime)
        fun audioAttachmentViewSetPlayedTime(audioTimePlayed: AudioTime)
        fun audioAttachmentViewSetUnplayedTime(audioTimeUnplayed: AudioTime)

        fun audioAttachmentViewShowPlayer(audioTime: AudioTime)

        fun audioViewDismiss()
    }

    interface IAudioMainView {
        val handler: IAudioViewHandler
    }

    interface IAudioDialog {
        /**
         * Held through a WeakReference so the dialog does not keep the main view from being
         * garbage collected; it may be null or cleared.
         */
        var audioView: WeakReference<IAudioMainView>?
        fun showDialog(manager: FragmentManager)
        fun dismissDialog()
        fun enableActionButton()
        fun setupViews(dialogData: IDialogData)
    }

    /**
     * Outcome of a recording: either the produced file or the error type explaining the failure.
     */
    sealed class AudioResult {
        class Success(val audioFile: FileInput) : AudioResult()
        class Failed(val errorType: ErrorType) : AudioResult()
    }

    @Parcelize
    sealed class AudioMode : Parcelable, Serializable {
        @Parcelize
        object RecorderAndPlayerMode : AudioMode() {
            private fun readResolve(): Any = RecorderAndPlayerMode
        }

        @Parcelize
        object PlayerMode : AudioMode() {
            private fun readResolve(): Any = PlayerMode
        }
    }

    enum class ErrorType {
        PREPARING_RECORD_ERROR, RECORDING_ERROR,
        PREPARING_PLAYER_ERROR, PLAYING_ERROR,
        FILE_CORRUPTED, FILE_DELETION_ERROR,
        RECORD_PERMISSION_NOT_GRANTED
    }

    /**
     * Serializable so that dialog data can be stored and restored with the dialog; AudioState
     * implements it.
     */
    interface IDialogData: Serializable {
        val dialogDataResourceProvider: AudioResourceProvider
        val dialogDataMode: AudioMode
    }
}
