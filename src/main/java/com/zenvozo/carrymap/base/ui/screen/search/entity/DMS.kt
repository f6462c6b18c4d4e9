/*
 * Checks and completes coordinate text in degrees, minutes, seconds and direction, and parses a
 * full entry into latitude and longitude. Text is split into components at unit signs, commas and
 * spaces. The components are matched in order against the eight ValueType positions, whose
 * patterns and unit signs drive both checking and splitting. check inserts missing unit signs,
 * while Location.create needs all eight components and range-checks them.
 */
package com.zenvozo.carrymap.base.ui.screen.search.entity

import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DEInputFilter
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DEInputFilter.CheckResult
import kotlin.math.abs

class DMS {

    // Фильтр для ввода координат в DMS формате
    class Filter() : DEInputFilter() {
        override fun check(text: String): CheckResult = DMS.check(text)
    }

    // Подстрока
    class Substring(
        val string: String,
        val startIndex: Int,
        val endIndex: Int
    )

    // Группа координат
    class Location (
        var latitude: Coordinate,
        var longitude: Coordinate
    ) {
        class Coordinate (
            var degree: Int,
            var min: Int,
            var sec: Double,
            var isPos: Boolean
        ) {
            companion object {
                /**
                 * The direction must be N or S for latitude and E or W for longitude, in any case.
                 * N and E give a positive value, and unparsable or negative numbers give null.
                 */
                fun create(degreeStr: String, minStr: String, secStr: String, dirStr: String, isLat: Boolean): Coordinate? {
                    val degree = degreeStr.toIntOrNull()
                    val min = minStr.toIntOrNull()
                    val sec = secStr.toDoubleOrNull()
                    if (degree == null || min == null || sec == null || degree < 0 || min < 0) return null
                    val dirs = if (isLat) arrayOf("N","S") else arrayOf("E","W")
                    if (dirStr.uppercase() !in dirs) return null
                    return Coordinate.create(degree, min, sec, dirStr.uppercase() == dirs.first(), isLat)
                }
                fun create(degree: Int, min: Int, sec: Double, isPos: Boolean, isLat: Boolean): Coordinate? {
                    val maxDegree = if (isLat) 90 else 180
                    // Degrees may reach 90 for latitude or 180 for longitude, and minutes and
                    // seconds may equal 60.
                    if (degree < 0 || degree > maxDegree || min < 0 || min > 60 || sec < 0 || sec > 60) return null
                    return Coordinate(degree, min, sec, isPos)
                }
            }
            fun toDouble(): Double {
                // For 55, 45 and 36.0 this gives 55 + 0.75 + 0.01 = 55.76, returned as -55.76 for
                // S or W.
                val value = degree.toDouble() + (min.toDouble() / 60.0) + (sec / 3600.0)
                return if (!isPos) -abs(value) else value
            }
        }
        companion object {
            fun create(text: String): Location? {
                val subs = split(text).map { it.string }.toTypedArray()
                // A full entry needs exactly eight components: degree, minute, second and
                // direction for latitude, then the same for longitude.
                if (subs.size != 8) return null
                for (i in 0..7) {
                    var s = subs[i]
                    val position = ValueType.values().find { it.position == i }
                    val last = s.lastOrNull()
                    // Drops one trailing unit sign of this position, so "30'" becomes "30";
                    // direction parts have no unit signs and are left as typed.
                    if (last != null && position?.dimensions?.contains(last) == true) s = s.removeLast()
                    subs[i] = s
                }
                val lat = Coordinate.create(subs[0], subs[1], subs[2], subs[3], true)
                val lon = Coordinate.create(subs[4], subs[5], subs[6], subs[7], false)
                return if (lat != null && lon != null) Location(lat, lon) else null
            }
        }
    }

    // Разделитель
    class Separator (
        val char: Char,
        val isDimension: Boolean
    )

    companion object {

        // Проверка текста на формат DMS
        fun check(text: String): CheckResult {

            // Two apostrophes become a double quote so they form one seconds sign rather than two
            // minute signs.
            var fixedString = text.replace("''", "\"")

            val substrings = split(fixedString)
            if (substrings.size > 8) return CheckResult(false, null)
            if (substrings.isEmpty()) return CheckResult(true, null)

            val sub0 = substrings[0]
            var currentValueType: ValueType? = ValueType.LatDegree
            // The first type, from latitude degrees onward, that accepts the first component sets
            // the starting position, so text may begin later in the sequence, for example with a
            // direction letter.
            while (currentValueType != null) {
                if (currentValueType.validate(sub0.string)) break
                currentValueType = currentValueType.next
            }
            if (currentValueType == null) return CheckResult(false, null)

            // Смещение индексов после вставки размерностей
            var shift = 0
            for (subIndex in substrings.indices) {
                val subcmp = substrings[subIndex]
                if (currentValueType == null) return CheckResult(false, null)
                // Each later component must fit the next position; running past longitude
                // direction or failing a pattern rejects the whole text.
                if (!currentValueType.validate(subcmp.string)) return CheckResult(false, null)

                val startIndex = subcmp.startIndex
                val endIndex = subcmp.endIndex

                // Последний компонент без завершающего пробела не дополняется размерностью
                val autoFix = (subIndex == substrings.size - 1) && (fixedString.lastOrNull() != " ".first())
                val dims = currentValueType.dimensions
                val lastChar = subcmp.string.lastOrNull()
                // A sign is added only to a finished component, meaning one that is not last or is
                // followed by a trailing space. It is also added only if the component does not
                // already end with one of the position's signs.
                if (!autoFix && dims != null && lastChar != null && lastChar !in dims) {
                    val value = (subcmp.string + dims[0]).trim().toString()
                    // shift is the length already inserted, and it moves the original indices onto
                    // fixedString. For "55 30 ", "55" becomes "55°" (shift 1), then "30" at 3..5
                    // is replaced at 4..6 by "30‘", giving "55° 30‘ ".
                    fixedString = fixedString.replaceRange(startIndex + shift, endIndex + shift, value).toString()
                    shift += value.length - (endIndex - startIndex)
                }
                currentValueType = currentValueType.next
            }
            return CheckResult(true, if (fixedString != text) fixedString else null)
        }

        // Разделение текста на подстроки
        fun split(text: String): List<Substring> {
            // Longitude uses the same unit signs as latitude. Unit signs end a component and stay
            // in it, while commas and spaces only separate.
            val types = arrayOf(ValueType.LatDegree, ValueType.LatMin, ValueType.LatSec)
            val sep = mutableListOf<Separator>()
            for (type in types) {
                sep.addAll(type.dimensions?.toTypedArray()?.map { Separator(it, true) } ?: emptyList())
            }
            sep.add(Separator(",".toCharArray().first(), false))
            sep.add(Separator(" ".toCharArray().first(), false))
            return text.getComps(sep)
        }
    }

    // Тип значения
    enum class ValueType(val position: Int) {

        LatDegree(0),
        LatMin(1),
        LatSec(2),
        LatDir(3),

        LonDegree(4),
        LonMin(5),
        LonSec(6),
        LonDir(7);

        val dimensions: CharArray? get() {
            return when (this) {
                LatDegree   ->  "°".toCharArray()
                LonDegree   ->  "°".toCharArray()
                LatMin      ->  "‘'".toCharArray()
                LonMin      ->  "‘'".toCharArray()
                LatSec      ->  "“”\"".toCharArray()
                LonSec      ->  "“”\"".toCharArray()
                LatDir      ->  null
                LonDir      ->  null
            }
        }

        val regExp: Regex get() {
            var reg = ""
            this.dimensions?.let { charArray ->
                if (charArray.isNotEmpty()) {
                    var dimensionPattern = ""
                    for ((i, c) in charArray.withIndex()) {
                        if (i > 0) dimensionPattern += "|"
                        dimensionPattern += "($c)"
                    }
                    if (charArray.size > 1) dimensionPattern = "(${dimensionPattern})"
                    dimensionPattern += "?"
                    reg += dimensionPattern
                }
            }
            reg += "$"
            // Value and sign are both optional and the pattern is anchored at both ends, so an
            // empty component or a lone sign passes. Seconds also accept a trailing dot or a
            // fraction, as in "12." or "12.5".
            val res = when (this) {
                // Градусы lat (0...90)
                LatDegree               ->  "^([1-8]?\\d|90)?"
                // Градусы lon (0...180)
                LonDegree               ->  "^((1[0-7]\\d)|([1-9]?\\d)|180)?"
                // Минуты (0...60)
                LatMin, LonMin          ->  "^([1-5]?\\d|60)?"
                // Секунды (0..60)
                LatSec, LonSec          ->  "^([1-5]?\\d((\\.\\d+)|(\\.))?|60)?"
                // Направление
                LatDir                  ->  "^((N)|(S))?"
                LonDir                  ->  "^((E)|(W))?"
            }
            return Regex(res + reg, RegexOption.IGNORE_CASE)
        }

        fun validate(str: String): Boolean {
            // With the anchored pattern, contains acts as a whole-string match.
            return str.contains(regExp)
        }

        val next: ValueType? get() = values().find { it.position == this.position + 1 }
    }
}
