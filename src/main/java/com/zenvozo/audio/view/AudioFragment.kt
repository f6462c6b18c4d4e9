/*
 * Shows a record-and-play or play-only audio screen inside a parent dialog and forwards every user
 * action to an IAudioViewHandler, which answers through the IAudioView callbacks below to swap
 * icons, update times and move the seek bar. When recreated from saved state, parentDialog and
 * handler are rebuilt from a serialized AudioState. Otherwise both lateinit fields must be
 * assigned before onCreateView runs. The handler's current mode decides which image views are
 * looked up and wired, and start, stop and view-destroy events are passed on to the handler.
 */
package com.zenvozo.audio.view

import android.Manifest.permission
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

import com.zenvozo.audio.AudioBuilder
import com.zenvozo.audio.AudioContract.AudioMode
import com.zenvozo.audio.AudioContract.IAudioDialog
import com.zenvozo.audio.AudioContract.IAudioMainView
import com.zenvozo.audio.AudioContract.IAudioView
import com.zenvozo.audio.AudioContract.IAudioViewHandler
import com.zenvozo.audio.R
import com.zenvozo.audio.entity.AudioResourceProvider
import com.zenvozo.audio.entity.AudioState
import com.zenvozo.audio.entity.AudioTime

/**
 * [Fragment] inside [AudioDialog] used for audio record manipulation.
 *
 * The recording/playing state is handled by [IAudioViewHandler].
 */
class AudioFragment : Fragment(), IAudioView, IAudioMainView {

    /**
     * Root returned by onCreateView; findViews searches inside it, so it must be set before
     * onViewCreated runs.
     */
    private var fragmentView: View? = null

    /**
     * Assigned by the creator, or in onCreateView from the parent fragment when restoring saved
     * state.
     */
    lateinit var parentDialog: IAudioDialog

    /**
     * Reading it before assignment or restore throws UninitializedPropertyAccessException, and
     * most members below read it.
     */
    override lateinit var handler: IAudioViewHandler

    /**
     * In player mode only startStopImageView is found, so the mic and trash views stay null and
     * the safe calls on them do nothing.
     */
    private var micImageView: ImageView? = null
    private var trashImageView: ImageView? = null
    private var startStopImageView: ImageView? = null
    private var seekBar: SeekBar? = null
    private var titleTextView: TextView? = null
    private var timeTextView: TextView? = null
    private var playedTimeTextView: TextView? = null
    private var unplayedTimeTextView: TextView? = null

    /**
     * Returns the resource provider from the handler's audio state
     */
    private val resourceProvider: AudioResourceProvider
        get() = handler.audioState.dialogDataResourceProvider

    /**
     * Read from the handler's state on each access rather than cached.
     */
    val mode: AudioMode
        get() = handler.audioState.dialogDataMode

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // get the saved state from savedInstanceState if any...
        if (savedInstanceState != null) {
            (savedInstanceState.getSerializable(saveStateTag) as? AudioState)?.let { audioState ->
                val dataBuilder = AudioBuilder(audioState.initialData)
                // The parent fragment must implement IAudioDialog, or this cast throws
                // ClassCastException.
                parentDialog = parentFragment as IAudioDialog
                // If the bundle holds no AudioState, this block is skipped and the previously
                // assigned parentDialog and handler are used.
                handler = dataBuilder.createViewHandlerFromInstanceState(
                    this,
                    audioState
                )
            }
        }

        // The parent dialog is configured from the handler state before this fragment's layout is
        // inflated.
        parentDialog.setupViews(handler.audioState)

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        fragmentView = inflater.inflate(R.layout.fragment_audio_recorder, container, false)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only record-and-play mode asks for microphone access, and only a refusal is reported to
        // the handler.
        if (mode is AudioMode.RecorderAndPlayerMode) {
            val requestPermissionLauncher = registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { isGranted ->
                if (!isGranted) handler.audioViewOnPermissionDenied()
            }

            //notify handler when the recording permission is denied
            requestPermissionLauncher.launch(
                permission.RECORD_AUDIO
            )
        }

        findViews()
        setupViews()
        setViewListeners()
    }

    private fun findViews() {
        seekBar = fragmentView?.findViewById(R.id.seekBar)
        titleTextView = fragmentView?.findViewById(R.id.headerTextView)

        timeTextView = fragmentView?.findViewById(R.id.timeTextView)
        playedTimeTextView = fragmentView?.findViewById(R.id.playedTimeTextView)
        unplayedTimeTextView = fragmentView?.findViewById(R.id.unplayedTimeTextView)

        // The same layout serves both modes: record-and-play maps play/stop, mic and trash to the
        // left, centre and right slots, while player mode puts play/stop in the centre.
        when (mode) {
            is AudioMode.RecorderAndPlayerMode -> {
                startStopImageView = fragmentView?.findViewById(R.id.leftImageView)
                micImageView = fragmentView?.findViewById(R.id.centralImageView)
                trashImageView = fragmentView?.findViewById(R.id.rightImageView)
            }
            is AudioMode.PlayerMode -> startStopImageView =
                fragmentView?.findViewById(R.id.centralImageView)
        }
    }

    private fun setupViews() {
        titleTextView?.text =
            resources.getText(handler.audioState.dialogDataResourceProvider.audioTitle)

        // All clocks start at zero, and the remaining time is shown with a leading minus, as in
        // every later update.
        playedTimeTextView?.text = AudioTime(0, 0, 0).buildString()
        unplayedTimeTextView?.text = "-%s".format(AudioTime(0, 0, 0).buildString())
        timeTextView?.text = AudioTime(0, 0, 0).buildString()

        when (mode) {
            is AudioMode.PlayerMode -> {
                startStopImageView?.setImageDrawable(resourceProvider.playDrawable)
                seekBar?.visibility = View.VISIBLE
                playedTimeTextView?.visibility = View.VISIBLE
                unplayedTimeTextView?.visibility = View.VISIBLE

                // Only player mode tells the handler that the views are ready.
                with(handler) {
                    audioViewOnViewSetUp()
                }
            }

            is AudioMode.RecorderAndPlayerMode -> {
                // The playback controls stay hidden until audioAttachmentViewShowPlayer reveals
                // them.
                seekBar?.visibility = View.INVISIBLE
                playedTimeTextView?.visibility = View.INVISIBLE
                unplayedTimeTextView?.visibility = View.INVISIBLE

                micImageView?.setImageDrawable(resourceProvider.startRecordingDrawable)
                startStopImageView?.setImageDrawable(resourceProvider.disabledPlayDrawable)
                trashImageView?.setImageDrawable(resourceProvider.disabledDelete)
            }
        }
    }

    private fun setViewListeners() {

        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user are reported, so progress set by
                // audioAttachmentViewSetSeekerPosition does not echo back to the handler; progress
                // 250 is sent as 0.25.
                if (fromUser) {
                    //seekbar value is in permille
                    handler.audioViewSeekerDidMove(progress / 1000f)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // The final position is sent on the same scale, so progress 1000 becomes 1.0.
            override fun onStopTrackingTouch(seekBar: SeekBar) =
                handler.audioViewSeekerMoveEnded(seekBar.progress.toFloat() / 1000f)
        })

        startStopImageView?.setOnClickListener {
            handler.audioViewStartStopAudioDidClick()
        }

        // Mic and trash clicks exist only in record-and-play mode.
        if (mode is AudioMode.RecorderAndPlayerMode) {
            micImageView?.setOnClickListener {
                handler.audioViewMicDidClick()
            }

            trashImageView?.setOnClickListener {
                handler.audioViewDeleteAudioDidClick()
            }
        }
    }

    override fun audioAttachmentViewStartRecording() {
        micImageView?.setImageDrawable(resourceProvider.activeRecordingDrawable)
    }

    override fun audioAttachmentViewSetTime(audioTime: AudioTime) {
        timeTextView?.text = audioTime.buildString()
    }

    /**
     * Enables the parent's action button, disables the mic, enables play and delete, shows the
     * given duration as total and as negative remaining, and reveals the seek bar and both time
     * labels.
     */
    override fun audioAttachmentViewShowPlayer(audioTime: AudioTime) {
        parentDialog.enableActionButton()

        micImageView?.setImageDrawable(resourceProvider.disabledRecordingDrawable)
        startStopImageView?.setImageDrawable(resourceProvider.playDrawable)
        trashImageView?.setImageDrawable(resourceProvider.deleteDrawable)

        timeTextView?.text = audioTime.buildString()
        unplayedTimeTextView?.text = "-%s".format(audioTime.buildString())

        seekBar?.visibility = View.VISIBLE
        playedTimeTextView?.visibility = View.VISIBLE
        unplayedTimeTextView?.visibility = View.VISIBLE
    }

    override fun audioAttachmentViewStartPlaying() {
        startStopImageView?.setImageDrawable(resourceProvider.pauseDrawable)
    }

    override fun audioAttachmentViewPausePlaying() {
        startStopImageView?.setImageDrawable(resourceProvider.playDrawable)
    }

    /**
     * Resets the playback display to the start: played time 0, remaining time equal to the given
     * duration, and seek bar at 0.
     */
    override fun audioAttachmentViewStopPlaying(audioTime: AudioTime) {
        startStopImageView?.setImageDrawable(resourceProvider.playDrawable)
        unplayedTimeTextView?.text = "-%s".format(audioTime.buildString())
        playedTimeTextView?.text = AudioTime(0, 0, 0).buildString()
        seekBar?.progress = 0
    }

    override fun audioAttachmentViewSetPlayedTime(audioTime: AudioTime) {
        playedTimeTextView?.text = audioTime.buildString()
    }

    override fun audioAttachmentViewSetUnplayedTime(audioTime: AudioTime) {
        unplayedTimeTextView?.text = "-%s".format(audioTime.buildString())
    }

    /**
     * This is the inverse of the seek listener: 0.25 becomes progress 250, and any fraction of a
     * permille is truncated by toInt.
     */
    override fun audioAttachmentViewSetSeekerPosition(percentage: Float) {
        //percentage is in permille
        seekBar?.progress = (percentage * 1000f).toInt()
    }

    /**
     * The confirmation is shown as a child fragment, and the parent dialog window is only hidden,
     * so DeleteRecordDialog can later dismiss it or show it again.
     */
    override fun audioAttachmentViewDeleteRecord() {

        DeleteRecordDialog().apply {
            // Inside apply, this name resolves to the new dialog's property, not to this
            // fragment's getter.
            resourceProvider = handler.audioState.dialogDataResourceProvider

        }.show(childFragmentManager, "DELETE")
        (parentFragment as AudioDialog).dialog?.hide()
    }

    override fun audioViewDismiss() {
        parentDialog.dismissDialog()
    }

    override fun onDestroyView() {
        // The handler is notified before the framework tears the view down.
        handler.audioViewDestroyed()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // onCreateView reads this same AudioState back under saveStateTag.
        outState.putSerializable(
            saveStateTag,
            handler.audioState,
        )
    }

    override fun onStop() {
        super.onStop()
        handler.audioViewOnViewStopped()
    }

    override fun onStart() {
        super.onStart()
        handler.audioViewOnViewStarted()
    }

    companion object {
        /**
         * The key shared by onSaveInstanceState and onCreateView.
         */
        private const val saveStateTag = "STATE"
    }
}
