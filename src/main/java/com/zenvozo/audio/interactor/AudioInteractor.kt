/*
 * Records microphone audio into one file and plays that file back, reporting every outcome to the
 * listener as a contract call or error type. The recorder and the player each live in one nullable
 * field. Starting a recording first releases the player and any running recorder. The player is
 * made on first use and observed, and notify maps its events to listener calls. Stopping or
 * releasing clears the field before the object is released, so a second call does nothing.
 */
package com.zenvozo.audio.interactor

import android.media.MediaRecorder
import android.os.Build
import com.zenvozo.audio.AudioContract
import com.zenvozo.audio.services.media_player.IMediaPlayerObserver
import com.zenvozo.audio.services.media_player.MediaPlayerService
import com.zenvozo.audio.services.media_player.PlayerEvent
import com.zenvozo.audio.services.media_recorder.RecorderError
import java.io.File
import java.io.IOException

/**
 * Records into the session's file with the microphone and plays it back; every outcome goes to
 * the listener.
 */
internal class AudioInteractor(
    private val file: File,
    private val listener: AudioContract.IInteractorListener
) : AudioContract.IAudioInteractor, IMediaPlayerObserver {

    /**
     * Set only after prepare and start both succeed; null otherwise.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Made by player() and cleared by audioInteractorReleasePlayer.
     */
    private var player: MediaPlayerService? = null

    /**
     * The interactor observes the new player before storing it, so notify gets the player's events
     * from the start.
     */
    private fun player(): MediaPlayerService =
        player ?: MediaPlayerService(file).also {
            it.addObserver(this)
            player = it
        }

    // ===========================================================================================
    // Recording

    @Suppress("DEPRECATION")
    override fun audioInteractorStartRecording() {
        // After these two calls, no player and no earlier recorder remain when the new recorder is
        // made.
        audioInteractorReleasePlayer()
        stopRecorder()
        file.parentFile?.mkdirs()
        // The old recording is removed, so a failed start leaves no stale file to play.
        if (file.exists()) file.delete()
        val recorder = MediaRecorder()
        // An IOException from prepare becomes PrepareError and an IllegalStateException from
        // prepare or start becomes StartError. Any other RuntimeException, from the setters or
        // from prepare and start, reaches the outer catch.
        val error: RecorderError? = try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setOutputFile(file.path)
            try {
                recorder.prepare()
                recorder.start()
                null
            } catch (e: IOException) {
                RecorderError.PrepareError
            } catch (e: IllegalStateException) {
                RecorderError.StartError
            }
        } catch (e: RuntimeException) {
            // The audio source can't be set without the microphone permission.
            RecorderError.MicPermissionNotGranted
        }
        if (error != null) {
            // On failure, the half-set recorder is released and the field stays null.
            recorder.release()
            listener.interactorListenerNotifyError(error.toErrorType())
        } else {
            this.recorder = recorder
        }
    }

    override fun audioInteractorPauseRecording() {
        // Pausing and resuming exist from API level N; below it, these calls do nothing and report
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                recorder?.pause()
            } catch (e: IllegalStateException) {
                listener.interactorListenerNotifyError(AudioContract.ErrorType.RECORDING_ERROR)
            }
        }
    }

    override fun audioInteractorResumeRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                recorder?.resume()
            } catch (e: IllegalStateException) {
                listener.interactorListenerNotifyError(AudioContract.ErrorType.RECORDING_ERROR)
            }
        }
    }

    override fun audioInteractorStopRecording() {
        // With no recorder, stopRecorder returns true, so a second stop reports no error.
        if (!stopRecorder()) {
            listener.interactorListenerNotifyError(AudioContract.ErrorType.RECORDING_ERROR)
        }
    }

    /**
     * False when a recording was running and could not be finished; a recording stopped at once
     * after its start has no data.
     */
    private fun stopRecorder(): Boolean {
        val recorder = recorder ?: return true
        // The field is cleared before stop, and finally releases the recorder whether stop
        // succeeds or throws.
        this.recorder = null
        return try {
            recorder.stop()
            true
        } catch (e: RuntimeException) {
            // Once the file is deleted, a later audioInteractorPlayAudio reports FILE_CORRUPTED
            // instead of playing.
            file.delete()
            false
        } finally {
            recorder.release()
        }
    }

    private fun RecorderError.toErrorType(): AudioContract.ErrorType = when (this) {
        RecorderError.StartError -> AudioContract.ErrorType.RECORDING_ERROR
        RecorderError.PrepareError -> AudioContract.ErrorType.PREPARING_RECORD_ERROR
        RecorderError.MicPermissionNotGranted -> AudioContract.ErrorType.RECORD_PERMISSION_NOT_GRANTED
    }

    // ===========================================================================================
    // Playing

    /**
     * Nothing is prepared while there is no recording yet.
     */
    override fun audioInteractorPreparePlayer() {
        // A file that exists but is empty is not prepared either.
        if (!file.exists() || file.length() == 0L) return
        player().preparePlayer()
    }

    override fun audioInteractorPlayAudio() {
        // Only existence is checked here, so an empty file goes on to the player.
        if (!file.exists()) {
            listener.interactorListenerNotifyError(AudioContract.ErrorType.FILE_CORRUPTED)
            return
        }
        player().startPlaying()
    }

    override fun audioInteractorSeekOnAudio(milliseconds: Long) {
        try {
            // The player is created here if needed. toInt keeps the low 32 bits, so values above
            // Int.MAX_VALUE wrap. Any exception becomes PLAYING_ERROR.
            player().seek(milliseconds.toInt())
        } catch (e: Exception) {
            listener.interactorListenerNotifyError(AudioContract.ErrorType.PLAYING_ERROR)
        }
    }

    override fun audioInteractorPauseAudio() {
        try {
            // Pause and resume never create a player; without one, they do nothing.
            player?.pausePlaying()
        } catch (e: IllegalStateException) {
            listener.interactorListenerNotifyError(AudioContract.ErrorType.PLAYING_ERROR)
        }
    }

    override fun audioInteractorResumeAudio() {
        try {
            player?.resumePlaying()
        } catch (e: IllegalStateException) {
            listener.interactorListenerNotifyError(AudioContract.ErrorType.PLAYING_ERROR)
        }
    }

    override fun audioInteractorReleasePlayer() {
        val player = player ?: return
        // The player is cleared and unobserved before its release, so notify hears nothing more
        // from it.
        this.player = null
        player.removeObserver(this)
        player.releasePlayer()
    }

    override fun notify(event: PlayerEvent) {
        when (event) {
            PlayerEvent.PlayerPrepared ->
                listener.interactorListenerNotifyPlayerPrepared(player?.getDurationMillis()?.toLong() ?: 0L)
            PlayerEvent.AudioStarted -> listener.interactorListenerNotifyAudioStarted()
            PlayerEvent.AudioCompleted -> listener.interactorListenerNotifyAudioCompleted()
            PlayerEvent.PlayingError -> listener.interactorListenerNotifyError(AudioContract.ErrorType.PLAYING_ERROR)
            PlayerEvent.PrepareError -> listener.interactorListenerNotifyError(AudioContract.ErrorType.PREPARING_PLAYER_ERROR)
            PlayerEvent.FileCorrupted -> listener.interactorListenerNotifyError(AudioContract.ErrorType.FILE_CORRUPTED)
        }
    }
}
