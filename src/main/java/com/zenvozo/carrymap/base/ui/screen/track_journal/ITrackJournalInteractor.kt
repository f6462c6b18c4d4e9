/*
 * Contract the track journal screen uses to observe the list of stored tracks, delete one by key,
 * and fetch one full stored record through an asynchronous callback.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal

import com.zenvozo.carrymap.base.ui.screen.track_journal.model.TrackJournalData
import com.zenvozo.carrymap.sdk.IObservable
import com.zenvozo.carrymap.sdk.IObserver
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageOutput

interface ITrackJournalInteractor {
    fun subscribeAllItems(observer: IObserver<Array<TrackJournalData>>): IObservable.ISubscription
    fun removeItem(key: String)
    fun getItem(guid: String, onItemReceived: (Result<StorageOutput>) -> Unit)
}
