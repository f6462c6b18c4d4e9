package com.zenvozo.audio.services.media_player

/**
 * Told of every state change of a MediaPlayerService.
 */
internal interface IMediaPlayerObserver {
    fun notify(event: PlayerEvent)
}
