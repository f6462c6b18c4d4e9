/*
 * Replaces every dot, every comma and the default locale's decimal separator with the given
 * string, so decimal input ends up with one separator.
 */
package com.zenvozo.carrymap.base.ui.screen.search.entity

import java.text.DecimalFormatSymbols
import java.util.Locale

fun String.fixSeparator(new: String): String {
    val set = DecimalFormatSymbols(Locale.getDefault())
    val defaultSeparator = set.decimalSeparator
    val separators = if (".,".contains(defaultSeparator)) ".," else ".,$defaultSeparator"
    var fixed = this
    for (sep in separators.toCharArray()) {
        fixed = fixed.replace("$sep", new)
    }
    return fixed
}
