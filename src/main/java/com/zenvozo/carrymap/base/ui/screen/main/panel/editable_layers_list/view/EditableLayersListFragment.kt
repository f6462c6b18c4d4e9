/*
 * Shows the editable layers list in a RecyclerView and connects it to a handler built through
 * EditableLayersList.Builder once the views exist. The handler drives the screen. It receives the
 * load and back-tap events, and it calls back into editableLayersListReload and
 * editableLayersListViewSetProgressHidden. A reload copies accessory.uiData.items into the adapter
 * and, half a second later, focuses the adapter's text field and shows the keyboard on the main
 * thread. onStop hides the keyboard if that field still has focus.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.DefaultIcons
import com.zenvozo.carrymap.base.core.IconSize
import com.zenvozo.carrymap.base.ui.Fragment
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.EditableLayersList
import com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.presenter.IEditableLayersListViewHandler

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

@Layout(layoutName = "editable_layers_list")
class EditableLayersListFragment :
    Fragment<MainActivity>(), IEditableLayersListView {
    /**
     * Stays null until onPostFindViews assigns it, so the safe calls on it do nothing before then.
     */
    var handler: IEditableLayersListViewHandler? = null

    /**
     * Shared with the handler created in onPostFindViews, and reload reads uiData.items from it.
     */
    val accessory = EditableLayersList.Accessory()


    // View

    private var _listView: RecyclerView? = null
    /**
     * The adapter holds the handler and the current text field through weak references, so neither
     * is kept alive by the list.
     */
    private val _adapter = EditableLayersListAdapter()

    private var _progressDialog: MaterialDialog? = null
    /**
     * Holds the pending focus timer so that a new reload can cancel the previous one before
     * scheduling its own.
     */
    private var _keyboardTimer: Timer? = null


    // -----------------------------------------------------------------------
    // # region Override (Fragment)
    // -----------------------------------------------------------------------

    override fun onFindViews() {
        super.onFindViews()

        _listView = findViewById(R.id.editable_layers_list_table) as? RecyclerView

        val layoutManager = LinearLayoutManager(context)
        _listView?.layoutManager = layoutManager
        _listView?.adapter = _adapter
    }

    override fun onStop() {
        super.onStop()
        _adapter.textView?.get()?.also {
            if(castActivity.currentFocus == it) {
                castActivity.keyboardUtils.hide()
            }
        }
    }

    override fun onSetListeners() {
        super.onSetListeners()

        val backImageView = findViewById<View>(R.id.editable_layers_list_back)
        (backImageView as? ImageView)?.setImageDrawable(DefaultIcons.marked_arrow(true, IconSize.ACTION))
        backImageView.setOnClickListener {
            this.handler?.editableLayersListViewBackDidTap()
        }
    }

    override fun onPostFindViews(savedInstanceState: Bundle?) {
        super.onPostFindViews(savedInstanceState)
        // Built with this fragment as its view and with the shared accessory. The adapter only
        // gets the handler after this assignment.
        this.handler = EditableLayersList
            .Builder()
            .createViewHandler(
                castActivity.castApplication as Application,
                this,
                this.accessory
            )
        _adapter.handler = WeakReference(this.handler)
        // The load event is sent last, after the adapter has the handler, so any reload it
        // triggers finds the adapter wired.
        this.handler?.editableLayersListViewDidLoad()
    }

    // -----------------------------------------------------------------------
    // # region Override (IEditableLayersListView)
    // -----------------------------------------------------------------------

    override fun getEditableLayersListFragment(): Fragment<MainActivity> {
        return this
    }

    override fun editableLayersListReload() {

        // Clearing the field reference first means the delayed task only focuses a field bound
        // from the new items; if no item rebinds one, the task does nothing.
        _adapter.textView = null
        // toList copies the items, so later changes to uiData.items do not reach the adapter until
        // the next reload.
        _adapter.items = this.accessory.uiData.items.toList()
        _adapter.notifyDataSetChanged()

        // Cancelling means only the latest reload's focus task can still fire.
        _keyboardTimer?.cancel()

        // Focus the edit field and show the keyboard after a short delay
        val timer = Timer()
        _keyboardTimer = timer
        timer.schedule(object: TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's background thread, so focusing and showing the
                // keyboard are posted to the main looper.
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    _adapter.textView?.get()?.also {
                        it.requestFocus()
                        castActivity.keyboardUtils.show()
                    }
                }
            }
        }, 500) // 0.5초 후에 실행
    }

    override fun editableLayersListViewSetProgressHidden(progressHidden: Boolean) {
        // Hiding cancels the existing dialog; with no dialog yet it does nothing.
        if(progressHidden) {
            (_progressDialog)?.cancel()
        }
        else {
            // Without a context, for example when the fragment is detached, no dialog is shown.
            val progress = this.context ?: return
            // An earlier dialog is reused; otherwise an indeterminate, non-cancelable one is built
            // and shown at once.
            if(_progressDialog != null) {
                (_progressDialog)?.show()
            }
            else {
                _progressDialog = MaterialDialog.Builder(progress)
                    .progress(true, 0)
                    .progressIndeterminateStyle(true)
                    .cancelable(false)
                    .show()
            }
        }
    }

    // endregion
}
