/*
 * Keeps the journal list in an observable and runs every repository call on one background thread.
 * Both construction and each removal reload the whole list from the repository and push a fresh
 * array to subscribers. The executor has a single thread, so tasks run in submission order and
 * each removal finishes before its reload starts.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal.interactor

import com.zenvozo.carrymap.base.ui.screen.track_journal.ITrackJournalInteractor
import com.zenvozo.carrymap.base.ui.screen.track_journal.ITrackJournalRepository
import com.zenvozo.carrymap.base.ui.screen.track_journal.model.TrackJournalData
import com.zenvozo.carrymap.base.ui.screen.track_journal.repository.TrackJournalRepository
import com.zenvozo.carrymap.sdk.IObservable
import com.zenvozo.carrymap.sdk.IObserver
import com.zenvozo.carrymap.sdk.SDKObservable
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageInput
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageOutput
import com.zenvozo.carrymap.sdk.subscribeAndCall
import java.util.concurrent.Executors

internal class TrackJournalInteractor(
    input: StorageInput
) : ITrackJournalInteractor {

    /**
     * Starts empty, so subscribers see an empty array until the first load completes.
     */
    private val allItems: SDKObservable<Array<TrackJournalData>> = SDKObservable(arrayOf())
    private val trackJournalRepository: ITrackJournalRepository =
        TrackJournalRepository(input)
    private val executor = Executors.newSingleThreadExecutor()

    init {
        executor.submit {
            loadItems()
        }
    }

    override fun removeItem(key: String) {
        executor.submit {
            trackJournalRepository.removeItem(key)
            loadItems()
        }
    }

    /**
     * The callback runs on the executor thread and fires only with a success value; when the
     * repository returns null it is never called.
     */
    override fun getItem(guid: String, onItemReceived: (Result<StorageOutput>) -> Unit) {
        executor.submit {
            trackJournalRepository.getStorageOutput(guid)?.let {
                onItemReceived(Result.success(it))
            }
        }
    }

    private fun loadItems() {
        trackJournalRepository.getAllItems().also {
            allItems.accept(it.toTypedArray())
        }
    }

    override fun subscribeAllItems(observer: IObserver<Array<TrackJournalData>>): IObservable.ISubscription =
        subscribeAndCall(allItems, observer)
}
