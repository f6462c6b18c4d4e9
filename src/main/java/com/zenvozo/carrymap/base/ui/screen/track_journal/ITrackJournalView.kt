/*
 * Display side of the track journal screen: it renders the row list, hands back a chosen record as
 * the screen's result, hides the bottom bar, reflects the checked state, and shows one row's
 * actions anchored to a view.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal

import android.view.View
import com.zenvozo.carrymap.base.ui.screen.track_journal.model.CheckedItemsState
import com.zenvozo.carrymap.base.ui.screen.track_journal.model.TrackJournalData
import com.zenvozo.carrymap.controls.core.action.Actions
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageOutput

interface ITrackJournalView {
    fun updateItems(items: List<TrackJournalData>)
    fun setResult(result: StorageOutput)
    fun hideBottomBar()
    fun updateCheckedItemsState(state: CheckedItemsState)
    fun showMore(
        item: TrackJournalData,
        anchor: View,
        actions: Actions,
    )
}
