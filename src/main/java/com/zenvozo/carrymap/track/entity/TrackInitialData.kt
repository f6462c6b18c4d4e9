/*
 * Immutable value bundling a notification image ID, a map view ID, an initial track drawable,
 * message and button texts, and one drawable per track type; it has no logic.
 */
package com.zenvozo.carrymap.track.entity

import android.graphics.drawable.Drawable

data class TrackInitialData(
    val notificationImageID: Int,
    val mapViewID: Int,
    val initialTrackImage: Drawable,
    val msgTrackIsRunning: String,
    val msgNoForegroundServicePermission: String,
    val msgGpsSettings: String,
    val settingsCaption: String,
    val cancelButtonText: String,
    val okButtonText: String,
    val msgStopTrackRecording: String,
    val trackTypesWithDrawableIDs: Map<TrackType, Drawable>
)
