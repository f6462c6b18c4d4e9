/*
 * Synchronous storage access for the journal: list all rows, delete one by guid, and load one full
 * record, which may be null.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal

import com.zenvozo.carrymap.base.ui.screen.track_journal.model.TrackJournalData
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageOutput

internal interface ITrackJournalRepository {
    fun getAllItems(): List<TrackJournalData>
    fun removeItem(guid: String)
    fun getStorageOutput(guid: String): StorageOutput?
}
