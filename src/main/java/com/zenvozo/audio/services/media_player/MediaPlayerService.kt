/*
 * Plays one audio file through a single Android MediaPlayer and reports every outcome to
 * registered observers as PlayerEvent values, so callers receive events rather than exceptions.
 * Two flags track the player's state: isDataSourceSet makes sure the file is attached only once,
 * and isPrepared makes sure prepare runs only when it is needed. Both preparePlayer and seek
 * attach the file and prepare the player lazily, so either of them can come before startPlaying.
 * stopPlaying clears only the prepared flag, so the next prepare reuses the same data source,
 * while releasePlayer clears both flags.
 */
package com.zenvozo.audio.services.media_player

import android.media.MediaPlayer
import android.util.Log
import java.io.File
import java.io.IOException

internal class MediaPlayerService(private val audioFile: File) {

    private val LOG_TAG = "MediaPlayerService"
    private val player = MediaPlayer()
    /**
     * Attaching a data source to a MediaPlayer that already has one throws, so this flag guards
     * every setDataSource call.
     */
    private var isDataSourceSet = false
    private var isPrepared = false

    /**
     * Observers are notified in the order they were added. An observer added twice gets each event
     * twice, and removeObserver drops only one of those entries.
     */
    private val mObservers = ArrayList<IMediaPlayerObserver>()
    private fun notifyObservers(event: PlayerEvent) {
        mObservers.forEach { it.notify(event) }
    }

    fun addObserver(observer: IMediaPlayerObserver) {
        mObservers.add(observer)
    }

    fun removeObserver(observer: IMediaPlayerObserver) {
        mObservers.remove(observer)
    }

    fun preparePlayer(){
        try {
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener after an error.
            player.setOnErrorListener { _, _, _ ->
                notifyObservers(PlayerEvent.PlayingError)
                true
            }
            player.setOnCompletionListener {
                notifyObservers(PlayerEvent.AudioCompleted)
            }
            if(!isDataSourceSet) {
                player.setDataSource(audioFile.absolutePath)
                isDataSourceSet = true
            }
            // prepare() catches its own failures and reports them, so isPrepared stays false and
            // PlayerPrepared is not sent after a failed prepare.
            if (!isPrepared) {
                prepare()
                if (!isPrepared) return
            }
            notifyObservers(PlayerEvent.PlayerPrepared)
        } catch (e: IOException) {
            Log.e(LOG_TAG, e.message.toString())
            notifyObservers(PlayerEvent.PrepareError)
        }
    }

    fun startPlaying() {
        try {
            // Starting a player in the wrong state throws IllegalStateException, for example
            // before it is prepared or after it is stopped; that case reaches observers as
            // PlayingError.
            player.start()
            notifyObservers(PlayerEvent.AudioStarted)
        } catch (e: IllegalStateException) {
            Log.e(LOG_TAG, e.message.toString())
            notifyObservers(PlayerEvent.PlayingError)
        }
    }

    /**
     * Sets isPrepared only after a successful prepare. An IllegalStateException becomes
     * PrepareError and an IOException becomes FileCorrupted.
     */
    private fun prepare(){
        try {
            player.prepare()
            isPrepared = true
        } catch (e: IllegalStateException) {
            notifyObservers(PlayerEvent.PrepareError)
        } catch (e: IOException) {
            notifyObservers(PlayerEvent.FileCorrupted)
        }
    }

    fun getDurationMillis() = player.duration

    fun resumePlaying() {
        player.start()
        notifyObservers(PlayerEvent.AudioStarted)
    }

    /**
     * Unlike preparePlayer, this method does not send PlayerPrepared, and an IOException from
     * setDataSource here is not caught and reaches the caller.
     */
    fun seek(millis: Int){
        // Seeking needs a prepared player, so set it up lazily first
        if(!isDataSourceSet) {
            player.setDataSource(audioFile.absolutePath)
            isDataSourceSet = true
        }
        if(!isPrepared) {
            prepare()
            // When prepare fails, observers have already received its error event, so the method
            // skips the seek.
            if (!isPrepared) return
        }
        player.seekTo(millis)
    }

    fun stopPlaying() {
        player.stop()
        // A stopped MediaPlayer must be prepared again before it can start, and clearing this flag
        // makes the next preparePlayer or seek do that.
        isPrepared = false
        Log.i(LOG_TAG, "Stopped")
    }

    fun releasePlayer() {
        player.release()
        isDataSourceSet = false
        isPrepared = false
    }

    fun pausePlaying() {
        player.pause()
    }
}
