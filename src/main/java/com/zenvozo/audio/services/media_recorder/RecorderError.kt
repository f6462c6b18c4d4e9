/*
 * Failure cases for recording, each one a stateless singleton object.
 */
package com.zenvozo.audio.services.media_recorder

sealed interface RecorderError {
    object StartError : RecorderError
    object MicPermissionNotGranted: RecorderError
    object PrepareError: RecorderError
}
