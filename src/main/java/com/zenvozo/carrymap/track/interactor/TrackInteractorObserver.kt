package com.zenvozo.carrymap.track.interactor

/**
 * Told by the track interactor when the map gets connected to the track service and when the
 * service is gone (the track is finished).
 */
interface TrackInteractorObserver {
    fun notifyServiceConnected()

    /**
     * No service is left to bind to until a new track starts.
     */
    fun notifyServiceDisconnected()
}
