/*
 * Presenter for the track journal screen. It keeps a set of selected item guids and a search
 * query, both restored from and saved to a Bundle. Once the options menu exists it subscribes to
 * the interactor's item stream. Each update is filtered by the query, has its selection flags set
 * from the guid set, and is pushed to the view. The view is then told whether all, some, none or
 * no visible items are checked. Deletions, bulk or single, go through a router confirmation before
 * the interactor removes the items.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal.presenter

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.DeleteAction
import com.zenvozo.carrymap.base.ui.screen.track_journal.ITrackJournalInteractor
import com.zenvozo.carrymap.base.ui.screen.track_journal.ITrackJournalView
import com.zenvozo.carrymap.base.ui.screen.track_journal.ITrackJournalViewHandler
import com.zenvozo.carrymap.base.ui.screen.track_journal.interactor.TrackJournalInteractor
import com.zenvozo.carrymap.base.ui.screen.track_journal.model.CheckedItemsState
import com.zenvozo.carrymap.base.ui.screen.track_journal.model.TrackJournalData
import com.zenvozo.carrymap.base.ui.screen.track_journal.router.TrackJournalRouter
import com.zenvozo.carrymap.base.ui.screen.track_journal.util.TrackJournalUtils
import com.zenvozo.carrymap.controls.core.action.Action
import com.zenvozo.carrymap.controls.core.action.Actions
import com.zenvozo.carrymap.sdk.IObservable
import com.zenvozo.carrymap.sdk.IObserver
import java.lang.ref.WeakReference

class TrackJournalPresenter(
    private val wView: WeakReference<ITrackJournalView>,
    activity: Activity,
    savedState: Bundle?,
) : ITrackJournalViewHandler {

    companion object {
        const val SELECTED_IDS_KEY = "selected_ids_key"
        const val SEARCH_QUERY_KEY = "search_query_key"
    }

    private val router = TrackJournalRouter(WeakReference(activity))
    private val interactor: ITrackJournalInteractor =
        TrackJournalInteractor(TrackJournalUtils.getStorageInput(ADE.getContext() as Application))

    private val view: ITrackJournalView?
        get() = wView.get()

    /**
     * Holds guids, so a selection survives list reloads and filtering. It may contain items the
     * current filter hides; only the visible subset counts for the checked state and bulk delete.
     */
    private val selectedIDs: MutableSet<String> = mutableSetOf()
    private var allItemsList: List<TrackJournalData> = emptyList()
    /**
     * The last filtered list handed to the view. isVisible and updateCheckedState read it, so it
     * must be replaced before either runs.
     */
    private var visibleItemsList: List<TrackJournalData> = emptyList()

    private var query: String = ""

    private var allItemsSubscription: IObservable.ISubscription? = null

    /**
     * Restoring the query here means the first item update after subscribing is already filtered
     * by it.
     */
    init {
        query = savedState?.getString(SEARCH_QUERY_KEY) ?: ""
        selectedIDs.addAll(savedState?.getStringArrayList(SELECTED_IDS_KEY) ?: emptyList())
    }

    /**
     * Items arrive only after this call; until then both lists stay empty and the checked state
     * reports EMPTY_LIST.
     */
    override fun onOptionsMenuCreated() {
        allItemsSubscription = interactor.subscribeAllItems(object : IObserver<Array<TrackJournalData>> {
            override fun onNext(next: Array<TrackJournalData>, previous: Array<TrackJournalData>) {
                Handler(Looper.getMainLooper()).post {
                    onItemsLoaded(next.toList())
                    updateCheckedState()
                }
            }
        })
    }

    private fun onItemsLoaded(items: List<TrackJournalData>) {
        allItemsList = items
        val filtered = filterByQuery(query, items)
        // Writes the flag into the item objects themselves, so the view can render checkboxes from
        // the data it receives.
        filtered.forEach { it.isSelected = selectedIDs.contains(it.guid) }
        updateVisibleItems(filtered)
        // Checks the unfiltered list, so a query that matches nothing still leaves the bottom bar
        // visible.
        if (allItemsList.isEmpty())
            view?.hideBottomBar()
    }

    override fun onItemSelected(item: TrackJournalData, isSelected: Boolean) {
        if (isSelected) {
            selectedIDs.add(item.guid)
        } else {
            selectedIDs.remove(item.guid)
        }
        updateCheckedState()
    }

    override fun onSetAllSelected(items: List<TrackJournalData>, isSelected: Boolean) {
        if (isSelected) {
            selectedIDs.addAll(items.map { it.guid })
        } else {
            selectedIDs.removeAll(items.map({ it.guid }).toSet())
        }
        updateCheckedState()
    }

    /**
     * An empty query returns the full list without filtering, which gives the same result as
     * filterByQuery with "".
     */
    override fun onSearch(query: String) {
        this.query = query
        if (query.isEmpty()) {
            doAfterFiltration(allItemsList)
        } else {
            doAfterFiltration(filterByQuery(query, allItemsList))
        }
    }

    private fun doAfterFiltration(
        items: List<TrackJournalData>
    ) {
        items.forEach { it.isSelected = selectedIDs.contains(it.guid) }
        updateVisibleItems(items)
        updateCheckedState()
    }

    /**
     * A failed lookup is dropped silently; only a successful result reaches the view.
     */
    override fun onItemClicked(itemId: String) {
        interactor.getItem(itemId) { result ->
            Handler(Looper.getMainLooper()).post {
                result.getOrNull()?.let {
                    view?.setResult(it)
                }
            }
        }
    }

    /**
     * Only selected items that are currently visible are deleted. For example, with {a,b,c}
     * selected and only a and b visible, both are deleted, the question is worded for several
     * items because 2 > 1, and c stays selected.
     */
    override fun onDeleteSelected() {
        val visibleIDsSelected: MutableSet<String> = mutableSetOf()
        selectedIDs.forEach {
            if (isVisible(it)) {
                visibleIDsSelected.add(it)
            }
        }
        router.presentDeleteQuestion(visibleIDsSelected.size > 1) { accept ->
            if (accept) {
                deleteSelected(visibleIDsSelected)
            }
        }
    }

    /**
     * The field is set synchronously, so the updateCheckedState call that follows already sees the
     * new list, while the view update itself is posted to the main looper.
     */
    private fun updateVisibleItems(items: List<TrackJournalData>) {
        visibleItemsList = items
        Handler(Looper.getMainLooper()).post {
            view?.updateItems(items)
        }
    }

    /**
     * Case-insensitive substring match on the name: the query "rid" matches "Morning Ride". A null
     * list yields an empty result.
     */
    private fun filterByQuery(query: String, list: List<TrackJournalData>?): List<TrackJournalData> = list?.filter {
        it.name.uppercase()
            .contains(query.uppercase())
    } ?: emptyList()

    private fun deleteSelected(visibleSelectedIDs: Set<String>) {
        visibleSelectedIDs.forEach {
            interactor.removeItem(it)
        }
        // Neither list is changed here. visibleItemsList keeps the removed items until the next
        // onItemsLoaded replaces it.
        selectedIDs.removeAll(visibleSelectedIDs)
        updateCheckedState()
    }

    override fun onCancelCheck() {
        selectedIDs.clear()
        updateCheckedState()
    }

    override fun onShowMore(
        item: TrackJournalData,
        anchor: View
    ) {
        view?.showMore(item, anchor, actions)
    }

    override fun onActionClicked(item: TrackJournalData, action: Action) {
        action.perform(deleteActionHandler, item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArrayList(SELECTED_IDS_KEY, ArrayList(selectedIDs))
        outState.putString(SEARCH_QUERY_KEY, query)
    }

    private val actions = Actions(
        DeleteAction(R.string.action_delete_from_device)
    )

    /**
     * A single delete from the item's menu always uses the singular question and leaves
     * selectedIDs untouched.
     */
    private val deleteActionHandler = DeleteAction.Handler<TrackJournalData> { data ->
        router.presentDeleteQuestion(false) { accept ->
            if (accept) {
                deleteItem(data.guid)
            }
        }
    }

    internal fun deleteItem(itemId: String) {
        interactor.removeItem(itemId)
    }

    private fun isVisible(id: String): Boolean {
        val visibleIDs = visibleItemsList.map { it.guid }
        return visibleIDs.contains(id)
    }

    /**
     * For example, with 3 visible items: 3 visible selected gives ALL, 1 gives SOME, and 0 gives
     * NONE. Selected guids that are not visible are ignored.
     */
    private fun updateCheckedState() {

        val visibleCount = visibleItemsList.size
        val visibleIDs = visibleItemsList.map { it.guid }.toSet()
        val visibleSelectedIDs = selectedIDs.filter { visibleIDs.contains(it) }
        if (visibleCount == 0) {
            view?.updateCheckedItemsState(CheckedItemsState.EMPTY_LIST)
        } else {
            // Reached only when visibleCount is above zero, so an empty list can never be reported
            // as ALL.
            if (visibleSelectedIDs.size == visibleCount) {
                view?.updateCheckedItemsState(CheckedItemsState.ALL)
            } else if (visibleSelectedIDs.isNotEmpty()) {
                view?.updateCheckedItemsState(CheckedItemsState.SOME)
            } else {
                view?.updateCheckedItemsState(CheckedItemsState.NONE)
            }
        }
    }
}
