/*
 * Each property reads or writes a metadata object held by the native engine through its handle.
 * Nothing is cached in Kotlin, so every read goes back to the engine. The no-argument constructor
 * creates a new native object.
 */
package com.zenvozo.carrymap.sdk.gps

import com.zenvozo.carrymap.sdk.Native
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Name, description and time of a GPS file, track, route or waypoint.
 */
class GPSMetadata(val handle: Long) {

    constructor() : this(Native.GPSMetadataCreate())

    var name: String?
        get() = Native.GPSMetadataGetName(handle)
        set(value) = Native.GPSMetadataSetName(handle, value)

    var description: String?
        get() = Native.GPSMetadataGetDescription(handle)
        set(value) = Native.GPSMetadataSetDescription(handle, value)

    /**
     * The engine may return a Calendar, a Date or a number of milliseconds. Each becomes a
     * Calendar, and anything else reads as null.
     */
    var date: Calendar?
        get() = when (val value = Native.GPSMetadataGetDate(handle)) {
            is Calendar -> value
            is Date -> GregorianCalendar().apply { time = value }
            is Number -> GregorianCalendar().apply { timeInMillis = value.toLong() }
            else -> null
        }
        set(value) = Native.GPSMetadataSetDate(handle, value)
}
