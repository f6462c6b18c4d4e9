/*
 * Validates coordinate input typed into the two linked edit fields of a search bar. Filter builds
 * the text the pair of fields would hold after an edit, check hands it to Location.create to parse
 * into up to two values, and the filter drops the edit when neither value parses. getValue accepts
 * a lone sign or a number. When the text has both commas and dots, check returns a rewritten "x y"
 * string, which the filter pushes back to the bar through applyXYText.
 */
package com.zenvozo.carrymap.base.ui.screen.search.entity

import android.text.InputFilter
import android.text.Spanned
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DEInputFilter
import com.zenvozo.carrymap.base.ui.screen.search.view.MultiInputSearchBar
import java.lang.ref.WeakReference

class XY {
    companion object {
        fun check(text: String): DEInputFilter.CheckResult {
            var newText = text
            var withT = false
            // With both a comma and a dot present, commas are read as the split between x and y,
            // so "12.5,3.1" is checked as "12.5 3.1" and withT asks for that rewritten text to be
            // returned.
            if (text.contains(",") && text.contains(".")) {
                withT = true
                newText = text.replace(",", " ")
            }

            val elements = newText.split(" ").filter { it != "" }
            // Blank input is accepted so a field can be cleared.
            if (elements.isEmpty()) {
                return DEInputFilter.CheckResult(true, null)
            }
            val location = Location.create(newText)

            val x = location.x
            val y = location.y

            // The check fails only when neither coordinate parses, so "-" alone passes as an x
            // Sign, while "abc" or three tokens fail.
            return when {
                x == null || y == null -> {
                    if (x == null && y == null) {
                        DEInputFilter.CheckResult(false, null)
                    } else {
                        DEInputFilter.CheckResult(true, null)
                    }
                }
                else -> DEInputFilter.CheckResult(true, if (withT) x.text + " " + y.text else null)
            }
        }

        fun getValue(text: String): Location.Coordinate.IValue? {
            // A bare "+" or "-" is kept as a Sign, so a number can still be typed after it.
            Location.Coordinate.Sign.create(text)?.let{
                return it
            }
            val value = (if(text.firstOrNull() == "+".toCharArray().firstOrNull()) text.removeFirst() else text).fixSeparator(".").toDoubleOrNull()
            return value?.let{
                return Location.Coordinate.DoubleValue(it)
            }
        }
    }

    class Location(var x: Coordinate?, var y: Coordinate?) {
        class Coordinate(var value: IValue, var text: String) {
            interface IValue {
                val number: Double?
            }

            class DoubleValue(override val number: Double?): IValue

            /**
             * Sign stands for a value that has only its sign so far, so number is always null.
             */
            class Sign(var positive: Boolean): IValue {
                override val number: Double?
                    get() = null

                companion object {
                    fun create(text: String): Sign? {
                        if (arrayListOf("+", "-").contains(text).not()) return null
                        return Sign(text == "+")
                    }
                }

            }
        }

        companion object {
            fun create(text: String): Location {
                val elements = text.split(" ").filter { it != "" }
                return when {
                    // More than two tokens gives no coordinate at all.
                    elements.size > 2 -> Location(null, null)
                    elements.size == 2 -> {
                        val sx = elements[0]
                        val sy = elements[1]
                        val valueX = getValue(sx)
                        val valueY = getValue(sy)
                        // Both tokens must parse, so "1 x" yields no coordinates instead of just
                        // x.
                        if (valueX != null && valueY != null) {
                            return Location(Coordinate(valueX, sx), Coordinate(valueY, sy))
                        }
                        Location(null, null)
                    }
                    else -> {
                        val s = elements.firstOrNull() ?: ""
                        val value = getValue(s)
                        return value?.let{
                            val coordinate = Coordinate(it, s)
                            // a leading space means only the Y value was entered
                            if(text.firstOrNull() == " ".toCharArray().firstOrNull()) {
                                Location(null, coordinate)
                            } else {
                                Location(coordinate, null)
                            }
                        } ?: Location(null, null)
                    }
                }
            }
        }
    }

    /**
     * Each field gets its own instance, and isX tells which field it guards. Through bar it reads
     * the other field's text.
     */
    class Filter(val isX: Boolean): InputFilter {
        public var bar: WeakReference<MultiInputSearchBar>? = null
        var didUpdate = false

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Exactly one call is skipped: the one caused by this filter's own applyXYText, so the
            // rewrite is not checked again.
            if (didUpdate) {
                didUpdate = false
                return null
            }
            // A typed space is never inserted. In the x field it moves focus to the y field
            // instead.
            if(source == " ") {
                if (isX) {
                    bar?.get()?.xEditText?.clearFocus()
                    bar?.get()?.yEditText?.requestFocus()
                }
                return ""
            }
            // This is the field's text as it would be after the edit: what comes before dstart,
            // then source, then what comes after dend.
            var result = StringBuilder()
            result.append(dest.subSequence(0, dstart))
            result.append(source)
            result.append(dest.subSequence(dend, dest.length))

            val oldX = bar?.get()?.xEditText?.text.toString()
            val oldY = bar?.get()?.yEditText?.text.toString()
            // The other field's text is joined on so that check sees the whole pair. For example,
            // typing "5" into an empty x while y holds "3" checks "5 3".
            if (oldX.isNotEmpty() || oldY.isNotEmpty()) {
                if (isX) {
                    if(oldY.isNotEmpty()) {
                        result.append(" ")
                        result.append(oldY)
                    }
                } else {
                    if(oldX.isNotEmpty()) {
                        result.insert(0, " ")
                        result.insert(0, oldX)
                    }
                }
            }

            val checked = check(result.toString())
            // Returning "" drops the edit, and returning null keeps it as typed.
            if (checked.success.not()) return ""
            else {
                // A rewritten pair, such as the result of pasting "1.5,2.5", is handed to the bar
                // as a whole.
                checked.new?.let { text ->
                    didUpdate = true
                    bar?.get()?.applyXYText(text, true)
                }
                return null
            }
        }
    }
}
