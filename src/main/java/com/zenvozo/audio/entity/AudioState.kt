/*
 * Holds one audio dialog's state: the initial data, the file to play or record into, and the play
 * position in milliseconds. It also serves the resource provider and mode as dialog data.
 */
package com.zenvozo.audio.entity

import android.content.Context
import com.zenvozo.ade.core.ADE
import com.zenvozo.audio.AudioContract
import java.io.File
import java.io.Serializable
import java.util.Calendar

class AudioState(val initialData: InitialData) : AudioContract.IDialogData, Serializable {

    private var _file: File? = initialData.playFile
    val file: File
        get() {
            var current = _file
            // If the initial data gives no file, a new one is created on first access and cached
            // in _file, so later reads return the same file.
            if (current == null) {
                current = initialData.playFile
                if (current == null) {
                    val context = ADE.getContext()
                    current = createFile(context)
                    _file = current
                }
            }
            return current
        }

    var playTimeMS: Long = 0

    private fun createFile(context: Context): File {
        // Calendar.MONTH counts from zero, hence the +1. Fields are not zero padded, and the name
        // only goes down to seconds.
        val data = Calendar.getInstance()
        val formattedDate = String.format("%s_%s_%s_%s-%s-%s",
            data[Calendar.YEAR],
            data[Calendar.MONTH] + 1,
            data[Calendar.DATE],
            data[Calendar.HOUR_OF_DAY],
            data[Calendar.MINUTE],
            data[Calendar.SECOND])
        val filename = "audio_$formattedDate.m4a"
        return File(context.cacheDir, filename)
    }

    override val dialogDataResourceProvider: AudioResourceProvider
        get() = initialData.resourceProvider

    override val dialogDataMode: AudioContract.AudioMode
        get() = initialData.mode
}
