/*
 * Runs a track journal screen: a searchable list of tracks, a selection mode for deleting many
 * tracks at once, and a per-item action menu. The fragment builds a TrackJournalPresenter as its
 * view handler and forwards search text, menu actions, cancel and delete clicks to it. The
 * presenter reports back through the ITrackJournalView methods, such as updateItems,
 * updateCheckedItemsState, showMore and setResult. The presenter must exist before onViewCreated,
 * because the list adapter keeps a weak reference to it. Selection mode is saved in the instance
 * state and switched back on in onViewCreated.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.MapIconName
import com.zenvozo.carrymap.base.core.SimpleIconName
import com.zenvozo.carrymap.base.ui.DeleteAction
import com.zenvozo.carrymap.base.ui.Fragment
import com.zenvozo.carrymap.base.ui.screen.track_journal.ITrackJournalView
import com.zenvozo.carrymap.base.ui.screen.track_journal.ITrackJournalViewHandler
import com.zenvozo.carrymap.base.ui.screen.track_journal.model.CheckedItemsState
import com.zenvozo.carrymap.base.ui.screen.track_journal.model.TrackJournalData
import com.zenvozo.carrymap.base.ui.screen.track_journal.presenter.TrackJournalPresenter
import com.zenvozo.carrymap.controls.core.action.Actions
import com.zenvozo.carrymap.controls.ui.action.ActionMenu
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageOutput

import java.lang.ref.WeakReference

@Layout(layoutName = "frg_tracks_journal", optionsMenuName = "act_tracks_journal")
class TrackJournalFragment : Fragment<TrackJournalActivity>(), ITrackJournalView {

    companion object {
        val TAG: String = TrackJournalFragment::class.java.name
        /**
         * Boolean written in onSaveInstanceState and read in onViewCreated to bring selection mode
         * back after recreation.
         */
        private const val KEY_SELECTION_MODE = "selection_mode_key"
        /**
         * Extra key under which setResult puts the chosen StorageOutput; the class-name prefix
         * keeps it apart from other extras.
         */
        @JvmStatic
        val KEY_INTENT_OUTPUT: String = "$TAG.key_intent_output"
    }

    /**
     * Nullable so that calls made before onCreate do nothing; every use goes through a safe call.
     */
    private var viewHandler : ITrackJournalViewHandler? = null
    private val actionMenu = ActionMenu<TrackJournalData>()

    /**
     * These views stay null until onViewCreated, and the menu items until onCreateOptionsMenu, so
     * every access uses a safe call.
     */
    private var contentRecyclerView: RecyclerView? = null
    private var contentAdapter: TrackJournalAdapter? = null
    private var nothingFound: TextView? = null
    private var searchView: SearchView? = null
    private var searchMenuItem: MenuItem? = null
    private var selectBar: ConstraintLayout? = null
    private var cancelSelect: TextView? = null
    private var selectAll: ImageView? = null
    private var deleteSelected: ImageView? = null
    private var select: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter gets the saved bundle so it can restore the state it wrote in
        // onSaveInstanceState, and only a weak reference back to this fragment.
        viewHandler = TrackJournalPresenter(WeakReference(this), castActivity, savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Get the select mode menu item
        select = menu.findItem(R.id.menu_select)
        select?.setIcon(SimpleIconName.img_catalog_selection.action())

        // Get the search menu item and apply the icon to it
        searchMenuItem = menu.findItem(R.id.menu_search).also {
            // Add the icon to the action
            it?.setIcon(MapIconName.img_search_button.action())
        }
        setupSearch(searchMenuItem)

        // Called after select and searchMenuItem are assigned, so any view update it triggers can
        // find the menu items.
        viewHandler?.onOptionsMenuCreated()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the select item is handled here; the super result is returned even in that
            // case.
            R.id.menu_select -> setSelectionMode(true)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        contentRecyclerView = view.findViewById(R.id.frg_tracks_journal_list)
        setupRecyclerView()

        nothingFound = view.findViewById(R.id.frg_tracks_journal_nothing_found)
        selectBar = view.findViewById(R.id.frg_tracks_journal_select_bar)
        cancelSelect = view.findViewById(R.id.frg_tracks_journal_cancel)

        selectAll = view.findViewById(R.id.frg_tracks_journal_select_all)
        selectAll?.setImageDrawable(SimpleIconName.img_action_select.action())
        deleteSelected = view.findViewById(R.id.frg_tracks_journal_delete)
        deleteSelected?.setImageDrawable(SimpleIconName.img_action_delete.system_bar())
        // The base class sets the listeners, so it runs once the views they go on are found.
        super.onViewCreated(view, savedInstanceState)
        // This runs after the listeners are set, so a restored selection mode starts with its bar
        // and buttons already wired.
        savedInstanceState?.let {
            setSelectionMode(it.getBoolean(KEY_SELECTION_MODE))
        }
    }

    private fun setupRecyclerView() {
        // Captures viewHandler at this moment, so it relies on onCreate having built the presenter
        // first.
        contentAdapter = TrackJournalAdapter(WeakReference(viewHandler))
        contentRecyclerView?.adapter = contentAdapter
        contentRecyclerView?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
    }

    private fun setupSearch(searchMenuItem: MenuItem?) {
        searchView = (searchMenuItem?.actionView as? SearchView)?.also {
            // Removes the magnifier icon so the search field starts at the left edge.
            it.removeView(it.findViewById(androidx.appcompat.R.id.search_mag_icon))
        }
        // Get the magnifier icon and detach it from its parent
        val searchIcon = searchView?.findViewById<ImageView>(androidx.appcompat.R.id.search_mag_icon)
        (searchIcon?.parent as? ViewGroup)?.removeView(searchIcon)
        // Clear the icon image
        searchIcon?.setImageDrawable(null)
        // Add hint and configure the search field
        searchView?.run {
            queryHint = getString(R.string.menu_btn_search)
            // Stops the keyboard from opening its full-screen extract editor in landscape.
            imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
            val searchEditText: EditText? = findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
            searchEditText?.setHintTextColor(getColor(R.color.text_black_light))
            // Both calls keep the field expanded, so the search text box shows as soon as the menu
            // item opens.
            setIconifiedByDefault(false)
            isIconified = false
            maxWidth = Int.MAX_VALUE
            // Collapses the search item when it loses focus with an empty query, but a query with
            // text stays open.
            setOnQueryTextFocusChangeListener { _, hasFocus ->
                if (!hasFocus && searchView?.query.toString().isEmpty())
                    searchMenuItem?.collapseActionView()
            }
            setOnQueryTextListener(queryTextListener)
        }
    }

    private val queryTextListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            // Any exception from the search call or from hiding the keyboard is ignored, and the
            // submit is still reported as handled.
            try {
                viewHandler?.onSearch(query)
                val imm: InputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchView?.windowToken, 0)
            } catch (e: java.lang.Exception) {
            }
            return true
        }

        override fun onQueryTextChange(newText: String): Boolean {
            // Each keystroke filters the list, so a submit repeats the last query; its only added
            // effect is hiding the keyboard.
            viewHandler?.onSearch(newText)
            return true
        }
    }

    override fun onSetListeners() {
        // Delete actions are logged before being forwarded; every action, delete or not, still
        // goes to the presenter.
        actionMenu.setActionListener { item, action ->
            if (action is DeleteAction) {
                logEvent("delete_track_from_log")
            }
            viewHandler?.onActionClicked(item, action)
        }
        activityToolbar?.setNavigationOnClickListener { finish() }
        // The presenter clears its checks first, then the view leaves selection mode.
        cancelSelect?.setOnClickListener {
            viewHandler?.onCancelCheck()
            setSelectionMode(false)
        }
        selectAll?.setOnClickListener { contentAdapter?.setSelection(true) }
        deleteSelected?.setOnClickListener { viewHandler?.onDeleteSelected() }
    }

    private fun setSelectionMode(modeOn: Boolean) {
        contentAdapter?.setSelectMode(modeOn)
        // On: the bar shows, and the list's bottom margin becomes the bar height, so a 120 px bar
        // gives a 120 px margin and the last row is not covered. Off: the margin is 0, and the bar
        // is set INVISIBLE rather than GONE, which keeps it measured for next time. updateItems
        // also checks for INVISIBLE to tell that the mode is off.
        val marginPixels = if (modeOn) {
            selectBar?.visibility = View.VISIBLE
            select?.isVisible = false
            selectBar?.measuredHeight
        } else {
            contentAdapter?.setSelection(false)
            deleteSelected?.visibility = View.GONE
            selectBar?.visibility = View.INVISIBLE
            select?.isVisible = true
            0
        }
        // The margin is null only when selectBar is missing, and then the margin is left
        // unchanged.
        marginPixels?.let { setRecyclerViewBottomMargin(it) }
    }

    private fun setRecyclerViewBottomMargin(pixels: Int) {
        // The cast requires the list to sit directly in a ConstraintLayout; assigning layoutParams
        // again asks the view to lay out with the new margin.
        val layoutParams = contentRecyclerView?.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomMargin = pixels
        contentRecyclerView?.layoutParams = layoutParams
    }

    override fun showMore(item: TrackJournalData, anchor: View, actions: Actions) {
        actionMenu.show(castActivity, item, actions, anchor, false)
    }

    override fun updateItems(items: List<TrackJournalData>){
        // An empty list hides the search and select items too. A non-empty list brings back the
        // select item only when selection mode is off.
        if(items.isEmpty()) {
            contentRecyclerView?.visibility = View.GONE
            nothingFound?.visibility = View.VISIBLE
            searchMenuItem?.isVisible = false
            select?.isVisible = false
        } else {
            contentRecyclerView?.visibility = View.VISIBLE
            nothingFound?.visibility = View.GONE
            if (selectBar?.visibility == View.INVISIBLE) select?.isVisible = true
            searchMenuItem?.isVisible = true
        }
        // The adapter gets the items in reverse order: [a, b, c] is shown as c, b, a.
        contentAdapter?.updateItems(items.reversed())
    }

    /**
     * Delete shows whenever at least one item is checked. Select-all hides when everything is
     * already checked or there is nothing to check.
     */
    override fun updateCheckedItemsState(state: CheckedItemsState) {
        when (state) {
            CheckedItemsState.ALL -> {
                deleteSelected?.visibility = View.VISIBLE
                selectAll?.visibility = View.GONE
            }
            CheckedItemsState.SOME -> {
                deleteSelected?.visibility = View.VISIBLE
                selectAll?.visibility = View.VISIBLE
            }
            CheckedItemsState.NONE -> {
                deleteSelected?.visibility = View.GONE
                selectAll?.visibility = View.VISIBLE
            }
            CheckedItemsState.EMPTY_LIST -> {
                deleteSelected?.visibility = View.GONE
                selectAll?.visibility = View.GONE
            }
        }
    }

    override fun hideBottomBar() {
        setSelectionMode(false)
    }

    /**
     * Hands the result to the host activity with RESULT_OK, then closes the screen.
     */
    override fun setResult(result: StorageOutput) {
        val intent = Intent()
        intent.putExtra(KEY_INTENT_OUTPUT, result)
        castActivity.setResult(android.app.Activity.RESULT_OK, intent)
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The adapter is the source of the current mode; false is saved if it does not exist.
        outState.putBoolean(KEY_SELECTION_MODE, contentAdapter?.selectionModeOn ?: false)
        // The presenter writes its own state into the same bundle, and onCreate passes that bundle
        // back to it.
        viewHandler?.onSaveInstanceState(outState)
    }
}
