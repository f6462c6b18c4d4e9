/*
 * Splits a count of seconds into hours, minutes and seconds and renders them as HH:MM:SS.
 */
package com.zenvozo.audio.entity

import java.util.Locale

data class AudioTime(val hours: Int, val minutes: Int, val seconds: Int) {

    // Each field is written as two separate digits, giving a zero-padded HH:MM:SS string
    fun buildString(): String {
        return String.format(Locale.ENGLISH, "%d%d:%d%d:%d%d",
            hours / 10, hours % 10,
            minutes / 10, minutes % 10,
            seconds / 10, seconds % 10)
    }

    companion object {

        /**
         * For example, 3725 seconds gives 62 minutes, so 1 hour, 2 minutes and 3725-120-3600 = 5
         * seconds, printed as 01:02:05.
         */
        fun buildFromSeconds(secPlayed: Int): AudioTime {
            val allMinutes = secPlayed / 60
            val hours = allMinutes / 60
            val minutes = allMinutes - (hours * 60)
            return AudioTime(hours, minutes, secPlayed - minutes * 60 - hours * 3600)
        }
    }
}
