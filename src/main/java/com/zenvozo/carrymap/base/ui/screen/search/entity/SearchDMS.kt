/*
 * String helpers for DMS input: removing one end character, with empty text left unchanged, and
 * splitting text into components that keep their indices in the source.
 */
package com.zenvozo.carrymap.base.ui.screen.search.entity

fun String.removeLast(): String {
    return if (isNotEmpty()) substring(0, length - 1) else this
}

fun String.removeFirst(): String {
    return if (isNotEmpty()) substring(1, length) else this
}

fun String.getComps(separators: List<DMS.Separator>): ArrayList<DMS.Substring> {
    val substrings = arrayListOf<DMS.Substring>()
    var startCompIndex = 0
    for (i in indices) {
        val sep: DMS.Separator? = separators.find { it.char == this[i] }
        if (sep != null) {
            // A unit sign stays in the component, but a comma or space does not, and empty pieces
            // from repeated separators are dropped. For example, "55°30' N" gives "55°" at 0..3,
            // "30'" at 3..6 and "N" at 7..8.
            val endCompIndex = if (sep.isDimension) i + 1 else i
            val string = substring(startCompIndex, endCompIndex)
            if (string.isNotEmpty()) substrings.add(DMS.Substring(string, startCompIndex, endCompIndex))
            startCompIndex = i + 1
        } else {
            if (i == length - 1) {
                val string = substring(startCompIndex, length)
                if (string.isNotEmpty()) substrings.add(DMS.Substring(string, startCompIndex, length))
            }
        }
    }
    // When no component is found, even for empty text, the whole string is returned as one
    // component.
    return if (substrings.isEmpty()) arrayListOf(DMS.Substring(this, 0, length)) else substrings
}
