/*
 * Outcomes that MediaPlayerService sends to its observers, each one a stateless singleton.
 */
package com.zenvozo.audio.services.media_player

sealed interface PlayerEvent {
    object AudioStarted : PlayerEvent
    object PlayerPrepared : PlayerEvent
    object PlayingError : PlayerEvent
    object PrepareError : PlayerEvent
    object AudioCompleted : PlayerEvent
    object FileCorrupted : PlayerEvent
}
