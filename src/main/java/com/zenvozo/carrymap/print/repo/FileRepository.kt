package com.zenvozo.carrymap.print.repo

import android.content.Context
import java.io.File

/**
 * Where printed documents are written before they are shared.
 */
class FileRepository(context: Context) {

    /**
     * Holds the application context so a long-lived repository does not keep an activity alive.
     * Falls back to the given context when it has none.
     */
    private val context: Context = context.applicationContext ?: context

    /**
     * The app's temporary folder on external storage, or in its cache when there is no external
     * storage; null when neither can be had.
     */
    fun getTempFolder(): File? =
        context.getExternalFilesDir(TEMP_FOLDER) ?: context.cacheDir?.let { File(it, TEMP_FOLDER) }

    companion object {
        private const val TEMP_FOLDER = "temp"
    }
}
