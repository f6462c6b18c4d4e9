package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity

import android.text.InputFilter
import android.text.Spanned
import android.widget.EditText
import java.lang.ref.WeakReference

/**
 * Checks the text a keystroke would give: a rejected text keeps the keystroke out, and a checked
 * text may come back fixed, which then replaces the text of the field.
 */
abstract class DEInputFilter : InputFilter {

    /**
     * success tells whether the text is accepted; new is the fixed text to show instead, null to
     * keep it as typed.
     */
    class CheckResult(val success: Boolean, val new: String?)

    /** The field to put a fixed text in; held weakly so the filter does not keep it alive. */
    var editText: WeakReference<EditText>? = null

    /** Set while the field takes a fixed text, so that change is not checked again. */
    private var didUpdate = false

    abstract fun check(text: String): CheckResult

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        if (didUpdate) return null
        // The text the field would hold after the keystroke. For example, dest "12" with dstart =
        // dend = 2 and source "3" gives "123"; a selection between dstart and dend is replaced.
        val result = StringBuilder()
            .append(dest.subSequence(0, dstart))
            .append(source.subSequence(start, end))
            .append(dest.subSequence(dend, dest.length))
            .toString()
        val checked = check(result)
        // "" drops the keystroke, null keeps it as typed.
        if (!checked.success) return ""
        val fixed = checked.new ?: return null
        val field = editText?.get() ?: return null
        // The keystroke is first let through as typed, and the fixed text replaces it later.
        // setText is posted rather than called here because it would run the filters again from
        // inside filter.
        field.post {
            didUpdate = true
            field.setText(fixed)
            // The cursor goes to the end of the fixed text.
            field.setSelection(fixed.length)
            didUpdate = false
        }
        return null
    }
}
