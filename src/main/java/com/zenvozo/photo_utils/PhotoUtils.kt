package com.zenvozo.photo_utils

import android.location.Location
import android.media.ExifInterface
import java.io.IOException
import java.io.InputStream

/**
 * Reads what a photo file tells about where it was taken.
 */
object PhotoUtils {

    /**
     * The position written in the photo's EXIF GPS tags (with the altitude when present); null
     * when it has none or the stream is no readable image. The stream is closed.
     */
    @JvmStatic
    fun getLocation(stream: InputStream): Location? {
        return try {
            stream.use {
                val exif = ExifInterface(it)
                val latLong = FloatArray(2)
                // Without a GPS position nothing is returned, not even the altitude; use closes
                // the stream on this return too.
                if (!exif.getLatLong(latLong)) return null
                Location("exif").apply {
                    latitude = latLong[0].toDouble()
                    longitude = latLong[1].toDouble()
                    // NaN as the default tells a missing altitude from a real 0 m.
                    val altitude = exif.getAltitude(Double.NaN)
                    if (!altitude.isNaN()) this.altitude = altitude
                }
            }
        } catch (e: IOException) {
            null
        }
    }
}
