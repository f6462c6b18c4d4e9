/*
 * A search bar view that inflates its layout, binds its child views and forwards focus, editor,
 * text and button events to a weakly held listener. Callers drive its look through setupVisibility
 * and applyViewType, which set visibility, hint and left icon from the view type and search mode.
 * Text set by applyText or clearText is flagged as programmatic, so listeners can tell it from
 * typing. Overrides of the open hooks must call super.
 */
package com.zenvozo.carrymap.base.ui.screen.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.CallSuper
import androidx.appcompat.widget.AppCompatImageView
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.DefaultIcons
import com.zenvozo.carrymap.base.core.IconSize
import com.zenvozo.carrymap.controls.DEImageSource
import java.lang.ref.WeakReference

open class SearchBar : RelativeLayout {

    interface ISearchBarViewListener {
        fun searchBarViewDidBecomeFocused()
        fun searchBarViewDidEnter(text: CharSequence?)
        fun searchBarViewDidChange(text: CharSequence?, showKeyboard: Boolean)
        fun searchBarViewCloseDidTap()
        fun searchBarViewModeButtonDidClick()
        fun searchBarViewLeftButtonDidTap()
    }

    /**
     * Held weakly, so the bar does not keep its listener alive; callbacks are dropped once it is
     * collected or unset.
     */
    var listener: WeakReference<ISearchBarViewListener>? = null
    /**
     * False only while changeTextProgrammatically runs; passed to searchBarViewDidChange as
     * showKeyboard.
     */
    private var setTextByUser = true

    var mainLayout: View? = null
    var editText: EditText? = null
    var closeButton: AppCompatImageView? = null
    var leftButton: ImageButton? = null
    var modeButton: View? = null

    /**
     * Binds views and installs listeners; the attribute-set constructor below binds views but does
     * not install listeners.
     */
    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.frg_search_bar, this)
        readArguments()
        onSetListeners()
    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        inflate(getContext(), R.layout.frg_search_bar, this)
        readArguments()
    }

    /**
     * Only closed hides the main layout; every other type shows it.
     */
    fun setupVisibility(viewType: Search.UIData.ViewType) {
        when(viewType) {
            Search.UIData.ViewType.closed ->
                this.mainLayout?.visibility = View.GONE
            Search.UIData.ViewType.suggestions ->
                this.mainLayout?.visibility = View.VISIBLE
            Search.UIData.ViewType.results ->
                this.mainLayout?.visibility = View.VISIBLE
            Search.UIData.ViewType.presented ->
                this.mainLayout?.visibility = View.VISIBLE
        }
    }

    @CallSuper
    open fun changeFocus(focused: Boolean, mode: Search.UIData.SearchMode) {
        if (focused) {
            editText?.requestFocus()
        } else {
            editText?.clearFocus()
        }
    }

    @CallSuper
    open fun applyText(text: String, mode: Search.UIData.SearchMode) {
        changeTextProgrammatically(text)
        try {
            // Moves the cursor to the end of the new text; exceptions are only printed.
            val length = editText?.text?.length ?: 0
            editText?.setSelection(length)
        } catch (e: Exception) {
            print(e.localizedMessage)
        }
    }

    @CallSuper
    open fun clearText() {
        changeTextProgrammatically("")
    }

    @CallSuper
    open fun applyViewType(viewType: Search.UIData.ViewType, mode: Search.UIData.SearchMode) {
        editText?.hint = ADE.getString(mode.patternRID)
        mode.setupBar(this)

        // update search icon
        val drawable = when(viewType) {
            Search.UIData.ViewType.closed -> {
                modeButton?.visibility = View.VISIBLE
                mode.searchButtonImage
            }
            Search.UIData.ViewType.suggestions -> {
                modeButton?.visibility = View.VISIBLE
                mode.searchButtonImage
            }
            Search.UIData.ViewType.results -> {
                modeButton?.visibility = View.GONE
                ADE.getDrawable(R.drawable.img_search_back)
            }
            Search.UIData.ViewType.presented -> {
                modeButton?.visibility = View.GONE
                mode.searchButtonImage
            }
        }

        leftButton?.setImageDrawable(drawable)
        leftButton?.apply {
            val params = layoutParams as RelativeLayout.LayoutParams
            // Centers the icon in a map-button-wide slot: (slot width − drawable minimum width) /
            // 2, so a 96 px slot and a 48 px drawable give a 24 px margin.
            params.leftMargin = ((DEImageSource.mmToPx(IconSize.MAP_BUTTON.mm).toFloat() - drawable.minimumWidth) / 2).toInt()
            layoutParams = params
        }
    }

    @CallSuper
    open fun readArguments() {
        editText = findViewById(R.id.frg_search_bar_edit_text)

        modeButton = findViewById(R.id.frg_search_bar_mode_button)
        if (modeButton is ImageView) {
            (modeButton as ImageView).setImageDrawable(DefaultIcons.switcher())
        }

        // The as? casts leave these fields null if the views are absent or of another type, making
        // later calls on them no-ops.
        closeButton = findViewById<View>(R.id.frg_search_bar_close_button) as? AppCompatImageView
        leftButton = findViewById<View>(R.id.frg_search_bar_left_button) as? ImageButton
        leftButton?.setImageDrawable(Search.UIData.SearchMode.default_.searchButtonImage)
        mainLayout = findViewById(R.id.frg_search_bar_main_layout)
    }

    @CallSuper
    open fun onSetListeners() {
        editText?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                listener?.get()?.searchBarViewDidBecomeFocused()
            }
        }

        // Only Done notifies the listener, yet returning true consumes every editor action.
        editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                listener?.get()?.searchBarViewDidEnter(editText?.text)
            }
            true
        }

        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Passes the whole current text, not the changed range, on each change.
                listener?.get()?.searchBarViewDidChange(editText?.text, setTextByUser)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        modeButton?.setOnClickListener {
            listener?.get()?.searchBarViewModeButtonDidClick()
        }

        closeButton?.setOnClickListener {
            listener?.get()?.searchBarViewCloseDidTap()
        }

        leftButton?.setOnClickListener {
            listener?.get()?.searchBarViewLeftButtonDidTap()
        }
    }

    /**
     * TextWatcher fires synchronously inside setText, so the flag reads false for exactly this
     * change.
     */
    private fun changeTextProgrammatically(text: String) {
        setTextByUser = false
        editText?.setText(text)
        setTextByUser = true
    }
}
