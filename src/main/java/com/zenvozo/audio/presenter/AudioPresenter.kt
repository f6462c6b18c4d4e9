/*
 * Runs an audio record-and-play screen as a state machine. View callbacks (mic, start/stop, seek,
 * delete, lifecycle) move audioLifeCycleState and send commands to the interactor, and interactor
 * callbacks report the duration, the start, completion and errors. Two self-reposting runnables on
 * a main-looper Handler tick every 50 ms to push recording time or played time to the view, which
 * is held weakly. initPresenter must run first, because the state starts as null and null matches
 * only the no-op branches. Results and errors reach the caller through the completion callback of
 * the initial data.
 */
package com.zenvozo.audio.presenter

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.zenvozo.ade.core.util.file.FileInput
import com.zenvozo.audio.AudioContract
import com.zenvozo.audio.entity.AudioState
import com.zenvozo.audio.entity.AudioTime
import com.zenvozo.audio.entity.InitialData
import java.lang.ref.WeakReference

class AudioPresenter(private val state: AudioState) : AudioContract.IAudioViewHandler, AudioContract.IInteractorListener {

    /**
     * Wraps the initial data in a fresh AudioState.
     */
    constructor(initialData: InitialData) : this(AudioState(initialData))

    var interactor: AudioContract.IAudioInteractor? = null
    /**
     * Assigned from outside; while it is null or cleared, every view call is skipped.
     */
    var wview: WeakReference<AudioContract.IAudioView>? = null

    private val view get() = wview?.get()

    /**
     * Tick period in ms. updatePlayedTime adds exactly this much per tick rather than measuring
     * real elapsed time.
     */
    private val PLAYER_DELAY = 50
    private val RECORDER_DELAY = 50
    private val handler = Handler(Looper.getMainLooper())
    private var startRecordTimeMillis = 0L
    /**
     * Length of the current recording segment since the last start or resume;
     * totalRecordedTimeMsec sums all segments.
     */
    private var recordedTimeMsec = 0L
    private var totalRecordedTimeMsec = 0L
    /**
     * Zero until interactorListenerNotifyPlayerPrepared reports the duration.
     */
    private var audioDurationMsec = 0L
    private var playedTimeMsec = 0L
    private var audioLifeCycleState: AudioLifeCycleState? = null

    private enum class AudioLifeCycleState {
        RECORDER_OPENED,
        RECORDING,
        RECORDING_PAUSED,
        PLAYER_OPENED,
        PLAYING_PAUSED,
        PLAYING,
        PLAYER_STOPPED
    }


    override val audioState: AudioState
        get() = state

    /**
     * Chooses the first state from the mode: recorder modes start at RECORDER_OPENED, player-only
     * mode at PLAYER_OPENED.
     */
    fun initPresenter() {
        when (audioState.initialData.mode) {
            is AudioContract.AudioMode.RecorderAndPlayerMode ->
                audioLifeCycleState = AudioLifeCycleState.RECORDER_OPENED
            is AudioContract.AudioMode.PlayerMode -> {
                audioLifeCycleState = AudioLifeCycleState.PLAYER_OPENED
            }
        }
    }

    override fun audioViewMicDidClick() {
        Log.i("State", audioLifeCycleState?.name ?: "")
        when (audioLifeCycleState) {
            AudioLifeCycleState.RECORDER_OPENED ->
                startRecording()
            AudioLifeCycleState.RECORDING ->
                stopRecording()
            else -> {}
        }
    }

    override fun audioViewActionDidClick() {
        // The success result always points at the state's file path, whatever state the presenter
        // is in.
        val absolutePath = audioState.file.absolutePath
        val audioInput: FileInput = FileInput.FromFilePath(absolutePath)
        val successResult = AudioContract.AudioResult.Success(audioInput)
        audioState.initialData.completion?.invoke(successResult, this.view)
    }

    override fun audioViewOnPermissionDenied() {
        val errorResult = AudioContract.AudioResult.Failed(AudioContract.ErrorType.RECORD_PERMISSION_NOT_GRANTED)
        audioState.initialData.completion?.invoke(errorResult, this.view)
    }

    override fun audioViewStartStopAudioDidClick() {
        when (audioLifeCycleState) {
            AudioLifeCycleState.PLAYING_PAUSED -> {
                audioLifeCycleState = AudioLifeCycleState.PLAYING
                interactor?.audioInteractorResumeAudio()
                view?.audioAttachmentViewStartPlaying()
            }
            // From a stopped or newly opened player, the player is prepared again before play. The
            // timer starts only when the interactor reports that audio has started.
            AudioLifeCycleState.PLAYER_STOPPED, AudioLifeCycleState.PLAYER_OPENED -> {
                audioLifeCycleState = AudioLifeCycleState.PLAYING
                interactor?.audioInteractorPreparePlayer()
                interactor?.audioInteractorPlayAudio()
                view?.audioAttachmentViewStartPlaying()
            }
            AudioLifeCycleState.PLAYING -> {
                audioLifeCycleState = AudioLifeCycleState.PLAYING_PAUSED
                // The timer is removed before pausing, so the shown time freezes at the pause
                // point.
                handler.removeCallbacks(playTimerUpdater)
                interactor?.audioInteractorPauseAudio()
                view?.audioAttachmentViewPausePlaying()
            }
            else -> {}
        }
    }

    override fun audioViewDeleteAudioDidClick() {
        when (audioLifeCycleState) {
            AudioLifeCycleState.PLAYING_PAUSED,
            AudioLifeCycleState.PLAYER_STOPPED,
            AudioLifeCycleState.PLAYER_OPENED,
            AudioLifeCycleState.PLAYING -> {
                view?.audioAttachmentViewDeleteRecord()
            }
            else -> {

            }
        }
    }

    override fun audioViewSeekerDidMove(percentage: Float) {
        // Playback is paused during the drag, but the state stays PLAYING so
        // audioViewSeekerMoveEnded knows to resume.
        if(audioLifeCycleState == AudioLifeCycleState.PLAYING) {
            interactor?.audioInteractorPauseAudio()
        }
        when (audioLifeCycleState) {
            AudioLifeCycleState.PLAYING_PAUSED,
            AudioLifeCycleState.PLAYER_STOPPED,
            AudioLifeCycleState.PLAYER_OPENED,
            AudioLifeCycleState.PLAYING -> {
                handler.removeCallbacks(playTimerUpdater)
                // Whole seconds. For example, 0.25 × 10000 ms gives 2 s played and 10 − 2 = 8 s
                // left.
                val time_played = (percentage * audioDurationMsec).toLong() / 1000
                val time_left = (audioDurationMsec) / 1000 - time_played
                val audioTime_played = AudioTime.buildFromSeconds(time_played.toInt())
                val audioTime_left = AudioTime.buildFromSeconds(time_left.toInt())
                view?.audioAttachmentViewSetPlayedTime(audioTime_played)
                view?.audioAttachmentViewSetUnplayedTime(audioTime_left)
            }
            else -> {}
        }
    }

    override fun audioViewSeekerMoveEnded(percentage: Float) {
        // For example, 0.5 × 8000 ms gives 4000 ms. The seek is sent in every state, but only
        // PLAYING restarts the timer and resumes.
        playedTimeMsec = (percentage * audioDurationMsec).toLong()
        interactor?.audioInteractorSeekOnAudio(playedTimeMsec)
        if (audioLifeCycleState == AudioLifeCycleState.PLAYING) {
            handler.removeCallbacks(playTimerUpdater)
            handler.postDelayed(playTimerUpdater, PLAYER_DELAY.toLong())
            interactor?.audioInteractorResumeAudio()
        }
    }

    override fun interactorListenerNotifyError(error: AudioContract.ErrorType) {
        audioState.initialData.completion?.invoke(AudioContract.AudioResult.Failed(error), view)
    }

    /**
     * Each new recording resets the running total. The timestamp is taken after the recorder start
     * call.
     */
    private fun startRecording() {
        audioLifeCycleState = AudioLifeCycleState.RECORDING
        handler.removeCallbacks(recordTimerUpdater)
        interactor?.audioInteractorStartRecording()
        startRecordTimeMillis = System.currentTimeMillis()
        totalRecordedTimeMsec = 0
        handler.postDelayed(recordTimerUpdater, RECORDER_DELAY.toLong())
        view?.audioAttachmentViewStartRecording()
    }

    private fun stopRecording() {
        // Goes straight to PLAYER_OPENED, so the prepared callback that follows shows the player.
        audioLifeCycleState = AudioLifeCycleState.PLAYER_OPENED
        handler.removeCallbacks(recordTimerUpdater)
        interactor?.audioInteractorStopRecording()
        interactor?.audioInteractorPreparePlayer()
    }

    private fun pauseRecording() {
        audioLifeCycleState = AudioLifeCycleState.RECORDING_PAUSED
        handler.removeCallbacks(recordTimerUpdater)
        interactor?.audioInteractorPauseRecording()
        // Zeroed so that the first tick after a resume adds the whole new segment to the total.
        recordedTimeMsec = 0
    }

    private fun resumeRecording() {
        audioLifeCycleState = AudioLifeCycleState.RECORDING
        interactor?.audioInteractorResumeRecording()
        startRecordTimeMillis = System.currentTimeMillis()
        handler.postDelayed(recordTimerUpdater, RECORDER_DELAY.toLong())
    }

    private val recordTimerUpdater = object : Runnable {
        override fun run() {
            // Reposts before doing its work, so it keeps ticking until removeCallbacks is called.
            handler.postDelayed(this, RECORDER_DELAY.toLong())
            updateRecordTimer()
        }
    }

    private val playTimerUpdater = object : Runnable {
        override fun run() {
            handler.postDelayed(this, PLAYER_DELAY.toLong())
            updatePlayedTime(PLAYER_DELAY)
        }
    }

    private fun updateRecordTimer() {
        val currentRecordedTimeMsec = System.currentTimeMillis() - startRecordTimeMillis
        // Swaps the segment's previous value for its current one. For example, with a total of
        // 3000 after a pause, ticks at 50 and 1250 ms into the next segment give 3050 and then
        // 3050 − 50 + 1250 = 4250.
        totalRecordedTimeMsec = totalRecordedTimeMsec - recordedTimeMsec + currentRecordedTimeMsec
        recordedTimeMsec = currentRecordedTimeMsec
        val audioTime = AudioTime.buildFromSeconds(totalRecordedTimeMsec.toInt() / 1000)
        view?.audioAttachmentViewSetTime(audioTime)
    }

    private fun updatePlayedTime(deltaTime: Int) {
        playedTimeMsec += deltaTime
        val playedSeconds = playedTimeMsec.toInt() / 1000
        val audioTimePlayed = AudioTime.buildFromSeconds(playedSeconds)
        // Seconds left are the duration's seconds minus the played seconds, both truncated.
        val audioTimeLeft = AudioTime.buildFromSeconds(audioDurationMsec.toInt() / 1000 - playedSeconds)
        view?.audioAttachmentViewSetPlayedTime(audioTimePlayed)
        view?.audioAttachmentViewSetUnplayedTime(audioTimeLeft)
        // Guards against dividing by zero before the duration is known.
        if (audioDurationMsec != 0L) {
            val updatedSeekerPosition: Float = playedTimeMsec.toFloat() / audioDurationMsec.toFloat()
            view?.audioAttachmentViewSetSeekerPosition(updatedSeekerPosition)
        }
        // Playback reached the end: reset and stop the timer
        if (playedTimeMsec / PLAYER_DELAY == audioDurationMsec / PLAYER_DELAY) {
            // Integer division puts both values into 50 ms buckets. For example, 9950/50 and
            // 9980/50 are both 199. The state is not changed here;
            // interactorListenerNotifyAudioCompleted sets PLAYER_STOPPED.
            playedTimeMsec = 0
            handler.removeCallbacks(playTimerUpdater)
        }
    }

    /**
     * Any prepare call can land here. The player is shown only in PLAYER_OPENED, and the duration
     * is always stored.
     */
    override fun interactorListenerNotifyPlayerPrepared(millis: Long) {
        audioDurationMsec = millis
        val audioTime = AudioTime.buildFromSeconds(audioDurationMsec.toInt() / 1000)
        if (audioLifeCycleState == AudioLifeCycleState.PLAYER_OPENED) {
            view?.audioAttachmentViewShowPlayer(audioTime)
        }
    }

    override fun interactorListenerNotifyAudioCompleted() {
        // Resets the position to zero, so the next start plays from the beginning.
        audioLifeCycleState = AudioLifeCycleState.PLAYER_STOPPED
        playedTimeMsec = 0
        handler.removeCallbacks(playTimerUpdater)
        val audioTime = AudioTime.buildFromSeconds(audioDurationMsec.toInt() / 1000)
        view?.audioAttachmentViewStopPlaying(audioTime)
    }

    override fun interactorListenerNotifyAudioStarted() {
        // Removes before posting, so repeated start reports leave only one ticking runnable.
        handler.removeCallbacks(playTimerUpdater)
        handler.postDelayed(playTimerUpdater, PLAYER_DELAY.toLong())
    }

    /**
     * Releases the player or stops the recorder according to the state, then clears every pending
     * tick on the shared handler.
     */
    override fun audioViewDestroyed() {
        when (audioLifeCycleState) {
            AudioLifeCycleState.PLAYING_PAUSED,
            AudioLifeCycleState.PLAYER_STOPPED,
            AudioLifeCycleState.PLAYER_OPENED,
            AudioLifeCycleState.PLAYING -> interactor?.audioInteractorReleasePlayer()
            AudioLifeCycleState.RECORDING,
            AudioLifeCycleState.RECORDING_PAUSED -> interactor?.audioInteractorStopRecording()
            else -> {}
        }
        // Keeps the played position in the shared state.
        audioState.playTimeMS = playedTimeMsec
        handler.removeCallbacksAndMessages(null)
    }

    override fun audioViewOnViewStopped() {
        if (audioLifeCycleState == AudioLifeCycleState.RECORDING) {
            // Below API 24 (N), an active recording is stopped and becomes playable. From N on it
            // is paused and resumes when the view starts again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                stopRecording()
            } else {
                pauseRecording()
            }
        }
    }

    override fun audioViewOnViewStarted() {
        // Only a recording paused by audioViewOnViewStopped resumes here; the timer is posted
        // again from a new start time.
        if (audioLifeCycleState == AudioLifeCycleState.RECORDING_PAUSED) {
            resumeRecording()
        }
    }

    override fun audioViewOnViewSetUp() {
        // Preparing on setup lets the duration arrive and the player be shown in player-only mode.
        interactor?.audioInteractorPreparePlayer()
    }
}
