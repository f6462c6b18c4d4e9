/*
 * A search bar that, in the xy search mode, swaps its single text field for two fields and reports
 * their combined text to the bar's listener. Typing in either field reaches that field's text
 * watcher, which calls getXyText and passes the joined value to searchBarViewDidChange, along with
 * a flag saying whether the user typed it. Text set from code goes through applyText or
 * applyXYText, which split it with XY.Location.create and write each field. These writes go
 * through helpers that lower the matching flag for the duration of setText. Listeners are attached
 * only if readArguments has already found both fields.
 */
package com.zenvozo.carrymap.base.ui.screen.search.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.screen.search.Search
import com.zenvozo.carrymap.base.ui.screen.search.SearchBar
import com.zenvozo.carrymap.base.ui.screen.search.entity.XY

open class MultiInputSearchBar: SearchBar{
    var xEditText: EditText? = null
    var yEditText: EditText? = null
    var xyLayout: View? = null
    // False while the field text is being set by code rather than typed by the user
    var setXByUser = true
    var setYByUser = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Joins the fields with one space and drops the space when either is empty: X "12" with Y ""
     * gives "12", X "12" with Y "34" gives "12 34", and both empty gives "".
     */
    fun getXyText():String{
        val textX = xEditText?.text?:""
        val textY = yEditText?.text?:""
        if (textX.isEmpty()) {
            return textY.toString()
        }
        if (textY.isEmpty()) {
            return textX.toString()
        }
        return "$textX $textY"
    }
    override fun readArguments() {
        super.readArguments()
        xEditText = findViewById(R.id.frg_search_bar_edit_text_x)
        yEditText = findViewById(R.id.frg_search_bar_edit_text_y)
        xyLayout = findViewById(R.id.frg_search_bar_xy_layout)
        // Both fields share the hint string of the xy search mode.
        xEditText?.hint = ADE.getString(Search.UIData.SearchMode.xy.patternRID)
        yEditText?.hint = ADE.getString(Search.UIData.SearchMode.xy.patternRID)
    }

    override fun onSetListeners() {
        super.onSetListeners()
        if (xEditText == null || yEditText == null) return
        val bar = this
        // The check above guarantees both fields are non-null here, so the listeners below can
        // capture these locals without checking again.
        val xEditText = this.xEditText!!
        val yEditText = this.yEditText!!
        for (editText in arrayOf(xEditText, yEditText)) {
            editText.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        bar.listener?.get()?.searchBarViewDidBecomeFocused()
                    }
                }
            }

            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Comparing against the captured local tells the watcher which field changed,
                    // so it can pass that field's flag; the text reported is always both fields
                    // combined.
                    if (editText == xEditText) {
                        bar.listener?.get()
                            ?.searchBarViewDidChange(getXyText(), setXByUser)
                    } else {
                        bar.listener?.get()
                            ?.searchBarViewDidChange(getXyText(), setYByUser)
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })

            editText.setOnEditorActionListener { view, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    bar.listener?.get()?.searchBarViewDidEnter(getXyText())
                }
                // Returning true consumes every editor action, not only Done.
                true
            }
        }

        // Deleting in an empty Y field moves the cursor back to the end of the X field
        yEditText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if ((this.yEditText?.text?.toString()?:"").isEmpty()) {
                    this.yEditText?.clearFocus()
                    this.xEditText?.requestFocus()
                    this.xEditText?.setSelection(this.xEditText?.text?.length?:0)
                }
            }
            // Returning false lets the delete key still reach the field's default handling.
            false
        }
    }

    fun applyXYText(xyText: String, byUser: Boolean) {
        val xy = XY.Location.create(xyText)
        val textX = xy.x
        val textY = xy.y

        // When the text yields neither part, both fields keep their current text.
        if (textX == null && textY == null) return

        // A missing X part clears the X field; on the by-user path setText is called directly, so
        // the watcher reports the change as typed.
        if (textX != null) {
            if (byUser) {
                xEditText?.setText(textX.text)
            }else{
                changeXTextProgrammatically(textX.text)
            }
        } else if (byUser) {
            xEditText?.setText("")
        }
        else {
            changeXTextProgrammatically("")
        }
        if (textY != null) {
            if (byUser) {
                yEditText?.setText(textY.text)
            } else {
                changeYTextProgrammatically(textY.text)
            }
            // The cursor ends at the end of Y when a Y part exists, otherwise at the end of X.
            yEditText?.setSelection(yEditText?.text?.length?:0)
        } else {
            if (byUser) {
                yEditText?.setText("")
            }
            else {
                changeYTextProgrammatically("")
            }
            xEditText?.setSelection(xEditText?.text?.length?:0)
        }
    }

    override fun applyText(text: String, mode: Search.UIData.SearchMode) {
        if (mode == Search.UIData.SearchMode.xy) {
            val parts = text.split(" ").filter {
                it.isNotEmpty()
            }
            // Text with no non-empty tokens, such as "   ", clears both fields here; applyXYText
            // still runs afterwards.
            if (parts.isEmpty()) {
                changeXTextProgrammatically("")
                changeYTextProgrammatically("")
            }
            applyXYText(text, false)
        } else {
            super.applyText(text, mode)
        }
    }

    override fun clearText() {
        super.clearText()
        changeXTextProgrammatically("")
        changeYTextProgrammatically("")
    }

    override fun applyViewType(viewType: Search.UIData.ViewType,mode: Search.UIData.SearchMode) {
        super.applyViewType(viewType,mode)
        if (mode==Search.UIData.SearchMode.xy){
            // In xy mode the single base field is hidden and the two-field layout is shown; every
            // other mode does the reverse.
            editText?.visibility = View.GONE
            xyLayout?.visibility = View.VISIBLE
        }else{
            editText?.visibility = View.VISIBLE
            xyLayout?.visibility = View.GONE
        }
    }

    override fun changeFocus(focused: Boolean, mode: Search.UIData.SearchMode) {
        if (mode == Search.UIData.SearchMode.xy) {
            // Focus goes to X while X is empty, otherwise to Y, so entry resumes at the field
            // still to be filled.
            if (focused) {
                val textX = xEditText?.text?.toString() ?: ""
                if (textX.isEmpty()) {
                    xEditText?.requestFocus()
                } else {
                    yEditText?.requestFocus()
                }
            } else {
                xEditText?.clearFocus()
                yEditText?.clearFocus()
            }
        } else {
            super.changeFocus(focused, mode)
        }
    }

    private fun changeXTextProgrammatically(text: String) {
        // The flag is lowered only around setText, because the text watcher fires inside that call
        // and reads the flag there; restoring it afterwards makes later typing count as the
        // user's.
        setXByUser = false
        xEditText?.setText(text)
        setXByUser = true
    }

    private fun changeYTextProgrammatically(text: String) {
        setYByUser = false
        yEditText?.setText(text)
        setYByUser = true
    }
}
