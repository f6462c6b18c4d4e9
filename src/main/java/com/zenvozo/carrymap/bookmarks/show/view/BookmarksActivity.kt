/*
 * Shows a searchable list of saved bookmarks and returns the one the user picks to the calling
 * activity. In onCreate, readArguments takes the BookmarkType from the intent, and that choice
 * selects a repository. The repository feeds a BookmarksStoreInteractor, which feeds the
 * presenter, which feeds the adapter. The activity implements IBookmarkListView and hands itself
 * to the presenter between onResume and onPause; its overridden view methods update the list,
 * dialogs and result. Layout ids, texts, icons and the bookmark directory all come from the shared
 * RIDContainer, and every view call tolerates that container being unset.
 */
package com.zenvozo.carrymap.bookmarks.show.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.carrymap.bookmarks.R
import com.zenvozo.carrymap.bookmarks.create.model.IBookmark
import com.zenvozo.carrymap.bookmarks.create.repository.BookmarkRepository
import com.zenvozo.carrymap.bookmarks.create.repository.ExtentBookmarkRepository
import com.zenvozo.carrymap.bookmarks.create.repository.FeatureBookmarksRepository
import com.zenvozo.carrymap.bookmarks.create.repository.IBookmarkRepository
import com.zenvozo.carrymap.bookmarks.create.view.BookmarksView
import com.zenvozo.carrymap.bookmarks.show.RIDContainer
import com.zenvozo.carrymap.bookmarks.show.interactor.BookmarksStoreInteractor
import com.zenvozo.carrymap.bookmarks.show.presenter.BookmarkListPresenter
import com.zenvozo.iservices.ILog
import com.zenvozo.repo.resources.ResourceRepository
import com.zenvozo.threading.BackgroundThread
import com.zenvozo.threading.IBackgroundThread
import com.zenvozo.threading.IMainThread
import com.zenvozo.threading.MainThread

import java.io.File

class BookmarksActivity : AppCompatActivity(),
    IBookmarkListView {
    // region Constants

    companion object {
        /**
         * Both intent keys are built on this prefix, so the bookmark key reads
         * "BookmarksActivity.key_intent_map_bookmark".
         */
        private val TAG =
            "BookmarksActivity"
        @JvmField
        val KEY_INTENT_BOOKMARK =
            TAG + ".key_intent_map_bookmark"
        val KEY_INTENT_LOG_EVENT =
            TAG + ".key_intent_log_event"
    }

    // endregion

    // region Event Listeners

    private val queryTextListener: SearchView.OnQueryTextListener =
        object : SearchView.OnQueryTextListener {
            // Submitting runs the same search as typing and then hides the keyboard; any exception
            // from either the search or the keyboard call is swallowed.
            override fun onQueryTextSubmit(query: String): Boolean {
                try {
                    presenter?.onSearch(query)
                    val inputManager =
                        application.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(
                        searchView?.getWindowToken(),
                        0
                    )
                } catch (_: Exception) {
                }
                // Returning true marks the submit as handled, so SearchView does not start its
                // default search intent.
                return true
            }

            // Every text change filters the list, so clearing the field searches with an empty
            // string.
            override fun onQueryTextChange(newText: String): Boolean {
                presenter?.onSearch(newText)
                return true
            }
        }

    // endregion

    // region Variables

    var presenter: BookmarkListPresenter? = null
    private var contentRecyclerView: RecyclerView? = null
    private var contentAdapter: BookmarksAdapter? = null
    private var nothingFoundTextView: TextView? = null
    /**
     * Kept so hideDialog can close the input dialog that showDialog opened.
     */
    private var inputMaterialDialog: MaterialDialog? = null
    private var showAllMenuItem: MenuItem? = null
    private var filterByExtentMenuItem: MenuItem? = null
    private var searchView: SearchView? = null
    private var toolbar: Toolbar? = null

    /**
     * The setter keeps the filter menu item in step with the type, but only once the menu exists.
     * Before that the item is null, so onCreateOptionsMenu repeats the same visibility check.
     */
    var bookmarkType: BookmarkType? = null
        set(value) {
            field = value

            val visible = value is BookmarkType.EXTENT
            filterByExtentMenuItem?.setVisible(visible)
        }

    /**
     * Deserialized from the intent; when the extra is absent, every logging call is skipped
     * through the null-safe calls.
     */
    var logEvent: ILog? = null

    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup content view
        val ctx: Context = this
        // Without a shared container no layout is set, onFindViews finds nothing, and all view
        // fields stay null.
        val ids = RIDContainer.shared?.activityRIDs
        if (ids != null) setContentView(ids.activityLayoutRID)


        val repo = ResourceRepository(ctx)

        // The container's path wins; otherwise the repository's default directory is used. If both
        // are null, onCreate stops here with presenter still null, so bindView in onResume does
        // nothing.
        val resDirPath = RIDContainer.shared?.directoryPath
            ?: BookmarkRepository.getDirectory(ctx)?.path
            ?: return
        val resDir = File(resDirPath)

        // Read arguments
        readArguments()
        // readArguments must run before this line because it fills bookmarkType. A missing or
        // wrongly typed extra ends onCreate early.
        val type = bookmarkType ?: return
        // A FEATURE type gets a repository scoped by its mapId inside the directory; an EXTENT
        // type gets a repository over the same directory without an id.
        val bookmarksRepo: IBookmarkRepository =
            when (type) {
                is BookmarkType.FEATURE -> {
                    FeatureBookmarksRepository(type.mapId, resDir)
                }

                is BookmarkType.EXTENT -> {
                    ExtentBookmarkRepository(resDir)
                }
            }

        // Setup modules
        val mainThread: IMainThread = MainThread.getInstance()
        val bgThread: IBackgroundThread = BackgroundThread.getInstance()
        val storeInteractor =
            BookmarksStoreInteractor(
                mainThread,
                bgThread,
                bookmarksRepo
            )
        presenter =
            BookmarkListPresenter(
                repo,
                storeInteractor
            )
        // The adapter is given the same presenter instance that drives the list.
        contentAdapter =
            BookmarksAdapter(
                repo,
                presenter
            )
        contentAdapter?.bookmarkType = type

        // Additional setup for presenter
        when (type) {
            is BookmarkType.EXTENT -> {
                // Only extent lists hand their extent to the presenter, which filterByExtent can
                // then use.
                presenter?.mapExtent = type.extent
            }

            is BookmarkType.FEATURE -> {}
        }

        // Keep toolbar and list clear of the display cutout
        val toolbarViewRID = RIDContainer.shared?.activityRIDs?.toolbarViewRID
        if (toolbarViewRID != null) {
            val toolbar = findViewById<View>(toolbarViewRID)

            // The toolbar takes the cutout's left, top and right insets as padding, so a top
            // cutout of 80px gives 80px of top padding. Returning CONSUMED stops its children from
            // applying the insets again.
            ViewCompat.setOnApplyWindowInsetsListener(toolbar) { v: View, windowInsets: WindowInsetsCompat ->
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
                v.setPadding(insets.left, insets.top, insets.right, 0)
                WindowInsetsCompat.CONSUMED
            }
        }

        val recyclerViewRID = RIDContainer.shared?.activityRIDs?.recyclerViewRID
        if (recyclerViewRID != null) {
            val recyclerView = findViewById<View>(recyclerViewRID)

            // The list pads only its sides, because the toolbar above it already absorbs the top
            // inset.
            ViewCompat.setOnApplyWindowInsetsListener(recyclerView) { v: View, windowInsets: WindowInsetsCompat ->
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
                v.setPadding(insets.left, 0, insets.right, 0)
                WindowInsetsCompat.CONSUMED
            }
        }

        // Post view creation
        onFindViews()
        onPostFindViews()
    }

    /**
     * On SDK 33 and later the typed overload is used. Older versions use the untyped call with a
     * safe cast, so an extra of another type yields null instead of throwing.
     */
    fun readArguments() {
        bookmarkType =
            if (Build.VERSION.SDK_INT >= 33) {
                intent.getSerializableExtra(
                    KEY_INTENT_BOOKMARK,
                    BookmarkType::class.java
                )
            } else {
                intent.getSerializableExtra(KEY_INTENT_BOOKMARK) as? BookmarkType
            }

        logEvent = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra(
                KEY_INTENT_LOG_EVENT,
                ILog::class.java
            )
        } else {
            val tmp = intent.getSerializableExtra(KEY_INTENT_LOG_EVENT)
            if (tmp is ILog) tmp else null
        }

        // The logger is built against this activity before any event is logged.
        logEvent?.build(this)
        contentAdapter?.logEvent = logEvent
    }

    /**
     * Each lookup may return null; all later uses go through safe calls.
     */
    fun onFindViews() {
        val ids = RIDContainer.shared?.activityRIDs
        if (ids != null) {
            toolbar =
                findViewById<Toolbar?>(ids.toolbarViewRID)
            contentRecyclerView =
                findViewById<RecyclerView?>(ids.recyclerViewRID)
            nothingFoundTextView =
                findViewById<TextView?>(ids.nothingFoundViewRID)
        }
    }

    fun onPostFindViews() {
        // Toolbar
        setSupportActionBar(toolbar)
        // Enabling the home button produces the android.R.id.home item that onOptionsItemSelected
        // turns into a back press.
        getSupportActionBar()?.setHomeButtonEnabled(true)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)

        // Content Recycler View and Adapter
        contentRecyclerView?.setAdapter(contentAdapter)
        // A vertical, non-reversed linear layout with a divider drawn between rows.
        contentRecyclerView?.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))

        val dividerItemDecoration = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        contentRecyclerView?.addItemDecoration(dividerItemDecoration)
    }

    override fun onResume() {
        super.onResume()

        // The presenter talks to this view only while it is in the foreground.
        presenter?.bindView(this)
    }

    override fun onPause() {
        // Unbinding before super.onPause keeps the presenter from updating a view that is going
        // into the background.
        presenter?.unbindView()

        super.onPause()
    }

    /**
     * An empty list shows the nothing-found text and hides the RecyclerView without clearing the
     * adapter, so its previous rows stay in it while hidden.
     */
    override fun setContentList(bookmarks: List<IBookmark>) {
        if (bookmarks.isEmpty()) {
            nothingFoundTextView?.setVisibility(View.VISIBLE)
            contentRecyclerView?.setVisibility(View.GONE)
        } else {
            nothingFoundTextView?.setVisibility(View.GONE)
            contentRecyclerView?.setVisibility(View.VISIBLE)

            contentAdapter?.clearAndAddAll(bookmarks)
        }
    }

    override fun openBookmark(bookmark: IBookmark) {
        logEvent?.logEvent("show_bookmark")
        // The chosen bookmark goes back to the caller as a Serializable result extra.
        val i = Intent()
        i.putExtra(
            BookmarksView.KEY_INTENT_BOOKMARK,
            bookmark
        )
        // The caller receives RESULT_OK together with the bookmark under the key from
        // BookmarksView, not under this class's own key.
        setResult(RESULT_OK, i)
        finish()
    }

    /**
     * The dialog is not cancelable and autoDismiss is off, so neither button closes it. The
     * callback has to lead to hideDialog. The input field starts with defaultName, and the false
     * argument disallows empty input.
     */
    override fun showDialog(
        message: CharSequence?,
        defaultName: String,
        callback: IBookmarkListView.Callback
    ) {
        val builder = MaterialDialog.Builder(this)
            .positiveText(RIDContainer.shared?.texts?.bookmark_dlg_btn_ok ?: "")
            .negativeText(RIDContainer.shared?.texts?.bookmark_dlg_btn_cancel ?: "")
            .inputType(InputType.TYPE_CLASS_TEXT)
            .cancelable(false)
            .autoDismiss(false)
        if (message != null) builder.title(message)

        builder.input(
            null, defaultName,
            false
        ) { _, _ -> } // no-op
        // The entered text goes to the callback only when the dialog actually has an input field.
        builder.onPositive(MaterialDialog.SingleButtonCallback { dialog: MaterialDialog, _ ->
            val editText = dialog.getInputEditText()
            if (editText != null) callback.onPositiveButtonClicked(editText.getText().toString())
        })
        builder.onNegative(MaterialDialog.SingleButtonCallback { _, _ ->
            callback.onCancelButtonClicked()
        })
        inputMaterialDialog = builder.show()
    }

    /**
     * Dropping the reference means a later hideDialog call does nothing until showDialog stores a
     * new dialog.
     */
    override fun hideDialog() {
        inputMaterialDialog?.hide()
        inputMaterialDialog = null
    }

    /**
     * An informational dialog with one OK button. autoDismiss keeps its default here, so OK closes
     * it. A null header or message leaves that part out.
     */
    override fun showMessage(
        header: CharSequence?,
        message: CharSequence?
    ) {
        val builder = MaterialDialog.Builder(this)
            .positiveText(RIDContainer.shared?.texts?.bookmark_dlg_btn_ok ?: "")
        if (header != null) builder.title(header)
        if (message != null) builder.content(message)
        builder.show()
    }

    // region Options Menu

    /**
     * Create option menu
     *
     * @param menu : Menu
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)

        val menuInflater = getMenuInflater()
        menuInflater.inflate(
            R.menu.act_bookmarks,
            menu
        )

        // Visible only for extent lists, matching the bookmarkType setter. The show-all item keeps
        // its layout-defined visibility until the user toggles.
        filterByExtentMenuItem = menu?.findItem(R.id.menu_filter_by_extent)
        RIDContainer.shared?.let { rid ->
            filterByExtentMenuItem?.title = rid.texts.menu_btn_filter_by_extent
            filterByExtentMenuItem?.setIcon(rid.activityRIDs.filterByExtentImage)
        }
        filterByExtentMenuItem?.setVisible(bookmarkType is BookmarkType.EXTENT)


        showAllMenuItem = menu?.findItem(R.id.menu_show_all)
        RIDContainer.shared?.let { rid ->
            showAllMenuItem?.title = rid.texts.menu_btn_show_all
            showAllMenuItem?.setIcon(rid.activityRIDs.showAllImage)
        }

        val searchMenuItem = menu?.findItem(R.id.menu_search)
        RIDContainer.shared?.let { rid ->
            searchMenuItem?.title = rid.texts.menu_btn_search
            searchMenuItem?.setIcon(rid.activityRIDs.searchImage)
        }

        // The cast requires the search item to have a SearchView as its action view.
        searchView = searchMenuItem?.getActionView() as SearchView

        // remove the search icon from SearchView
        val imageView =
            searchView?.findViewById<ImageView>(androidx.appcompat.R.id.search_mag_icon)
        // The magnifier icon is detached from its parent so it takes up no room, and its drawable
        // is cleared.
        val parent = imageView?.getParent() as ViewGroup
        parent.removeView(imageView)
        imageView?.setImageDrawable(null)

        searchView?.queryHint = RIDContainer.shared?.texts?.hint_edit_text_search

        // This flag stops a landscape keyboard from opening its full-screen extract editor over
        // the activity.
        searchView?.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        val searchEditText =
            searchView?.findViewById<EditText>((androidx.appcompat.R.id.search_src_text))
        searchEditText?.setHintTextColor(
            getColor(
                R.color.text_bookmarks_search_hint
            )
        )
        // The search field starts expanded, and the unlimited maximum width lets it fill the
        // toolbar.
        searchView?.setIconifiedByDefault(false)
        searchView?.isIconified = false
        searchView?.maxWidth = Int.MAX_VALUE
        setOptionsMenuListeners(searchMenuItem)

        return true
    }

    /**
     * Leaving the search field with no query collapses the action view. A non-empty query keeps it
     * open so the filtered list stays visible.
     */
    private fun setOptionsMenuListeners(searchMenuItem: MenuItem?) {
        // Collapse the search item when it loses focus with an empty query
        searchView?.setOnQueryTextFocusChangeListener { _: View?, focused: Boolean ->
            if (!focused && searchView?.getQuery().toString().isEmpty()) {
                searchMenuItem?.collapseActionView()
            }
        }
        searchView?.setOnQueryTextListener(queryTextListener)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed()
            return true
        }

        // Filtering and show-all swap their menu items, so only the action that undoes the current
        // mode is offered.
        if (item.getItemId() == R.id.menu_filter_by_extent) {
            filterByExtentMenuItem?.setVisible(false)
            showAllMenuItem?.setVisible(true)
            presenter?.filterByExtent()
            return true
        } else if (item.getItemId() == R.id.menu_show_all) {
            filterByExtentMenuItem?.setVisible(true)
            showAllMenuItem?.setVisible(false)
            presenter?.showAll()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
