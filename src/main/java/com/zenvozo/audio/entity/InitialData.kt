package com.zenvozo.audio.entity

import com.zenvozo.audio.AudioContract
import java.io.File
import java.io.Serializable

/**
 * The completion callback lives in the companion, so every InitialData instance shares one
 * callback and the latest setter wins.
 */
data class InitialData(
        val mode: AudioContract.AudioMode,
        val resourceProvider: AudioResourceProvider,
        val playFile: File?
) : Serializable {

    // Backed by a shared static field so the callback is not serialized with the data
    var completion: ((result: AudioContract.AudioResult, view: AudioContract.IAudioView?) -> Unit)?
        get() = _completion
        set(value) {
            _completion = value
        }

    companion object {
        private var _completion: ((result: AudioContract.AudioResult, view: AudioContract.IAudioView?) -> Unit)? =
                null
    }
}
