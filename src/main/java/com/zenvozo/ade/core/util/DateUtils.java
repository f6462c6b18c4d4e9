package com.zenvozo.ade.core.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates as text in the device locale.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * The date of the time in milliseconds, in a java.text.DateFormat style (SHORT 3, MEDIUM 2,
     * LONG 1, FULL 0).
     */
    public static String longToStringDate(long time, int style) {
        // Default locale and time zone; a style outside 0 to 3 throws IllegalArgumentException.
        return DateFormat.getDateInstance(style).format(new Date(time));
    }
}
