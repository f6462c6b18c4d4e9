/*
 * Joins label/value pairs into the newline-separated text shown in geometry info callouts.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.geometry_info_callout.utils

/**
 * 几何数据
 */
object GeometryData{
    /**
     * Pairs with an empty label print only their value. For example, ("Speed", "3.0 km/h") and
     * ("", "X") give "Speed: 3.0 km/h\nX".
     */
    fun asString(values: List<Pair<String, String>>): String {
        var stringValue = ""
        values.forEach { pair ->
            stringValue += if (pair.first.isNotEmpty()) "${pair.first}: ${pair.second}\n" else "${pair.second}\n"
        }
        // Removes the trailing newline; an empty list gives an empty string.
        return stringValue.dropLast(1)
    }

}
