package com.zenvozo.carrymap.track

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * The permissions track recording needs. One that the running Android version doesn't have counts
 * as granted.
 */
enum class TrackPermission(val permission: String, private val sinceSdk: Int) {
    /**
     * A runtime permission since Android 6; granted at install below it.
     */
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Build.VERSION_CODES.M),
    /**
     * Exists only since Android 9.
     */
    FOREGROUND_SERVICE(Manifest.permission.FOREGROUND_SERVICE, Build.VERSION_CODES.P);

    /**
     * Below sinceSdk the system is not asked at all.
     */
    fun isGranted(context: Context): Boolean =
        Build.VERSION.SDK_INT < sinceSdk ||
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * E.g. on Android 8, FOREGROUND_SERVICE is always in the set.
 */
fun getEnabledTrackPermissions(context: Context): Set<TrackPermission> =
    TrackPermission.values().filter { it.isGranted(context) }.toSet()

fun Context.isLocationEnabled(): Boolean = TrackPermission.LOCATION.isGranted(this)

fun Context.isForegroundServiceEnabled(): Boolean = TrackPermission.FOREGROUND_SERVICE.isGranted(this)

/**
 * Requests the permissions not granted yet; the answer comes to the activity's
 * onRequestPermissionsResult with the request code. With needShowRationale, a permission the user
 * refused before is explained first.
 */
fun requestTrackPermissions(activity: Activity, requestCode: Int, needShowRationale: Boolean) {
    val missing = TrackPermission.values().filter { !it.isGranted(activity) }
    // Nothing is asked, so onRequestPermissionsResult is not called either.
    if (missing.isEmpty()) return

    // The toast shows only when asked for and the system would explain at least one missing
    // permission.
    if (needShowRationale &&
        missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it.permission) }) {
        Toast.makeText(activity, R.string.msg_no_foreground_service_permission, Toast.LENGTH_LONG).show()
    }
    // All missing permissions go in one request under the same code.
    ActivityCompat.requestPermissions(activity, missing.map { it.permission }.toTypedArray(), requestCode)
}
