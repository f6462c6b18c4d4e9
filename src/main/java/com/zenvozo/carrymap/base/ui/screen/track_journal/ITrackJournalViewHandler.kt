/*
 * User events from the track journal screen: searching, clicking an item, checking one row or all
 * rows, deleting or cancelling the checked rows, opening and picking a row's extra actions,
 * options menu creation and state saving.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal

import android.os.Bundle
import android.view.View
import com.zenvozo.carrymap.base.ui.screen.track_journal.model.TrackJournalData
import com.zenvozo.carrymap.controls.core.action.Action

interface ITrackJournalViewHandler {
    fun onSearch(query: String)
    fun onItemClicked(itemId: String)
    fun onItemSelected(item: TrackJournalData, isSelected: Boolean)
    fun onSetAllSelected(items: List<TrackJournalData>, isSelected: Boolean)
    fun onDeleteSelected()
    fun onCancelCheck()
    fun onShowMore(item: TrackJournalData, anchor: View)
    fun onOptionsMenuCreated()
    fun onActionClicked(item: TrackJournalData, action: Action)
    fun onSaveInstanceState(outState: Bundle)
}
