package com.zenvozo.carrymap.controls.core.explorer2

import android.content.Context
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource

/**
 * Remembers the modification time of a downloaded file at its last synchronisation with the
 * cloud, keyed by the source uid.
 */
class VersionManager(private val source: FileSource) {

    /**
     * Looked up on each access rather than held.
     */
    private val preferences
        get() = ADE.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** Called once the local file matches the remote one. */
    fun onSynchronized() {
        // lastModified() is 0 for a missing file; apply() writes to disk in the background.
        preferences.edit().putLong(source.uid, source.file.lastModified()).apply()
    }

    private companion object {
        const val PREFERENCES = "explorer_versions"
    }
}
