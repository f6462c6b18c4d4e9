/*
 * Extension helpers convert media type sets and camera mode maps into gallery type strings, start
 * an activity with custom animations, and turn permissions into Android permission strings. The
 * JvmName keeps the Java facade class named DEMediaUtilsKt instead of DEMediaUtilsKtKt.
 */
@file:JvmName("DEMediaUtilsKt")

package com.zenvozo.camera.domain

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import androidx.annotation.AnimRes
import com.zenvozo.camera.presentation.CameraActivity
import java.io.File

/**
 * A set is returned, so if two media types map to the same gallery type, only one entry is kept.
 */
internal fun Set<DEMediaType>.toGalleryTypes(): Set<String> {
    val galleryTypes = HashSet<String>()

    this.forEach {
        galleryTypes.add(it.cameraMode.galleryType)
    }

    return galleryTypes
}

internal fun HashMap<CameraActivity.Mode, File>.toMediaTypes(): Set<DEMediaType> {
    // Only the map keys matter, and any mode other than Photo or Video is dropped.
    return mapNotNullTo(HashSet()) { (mode, _) ->
        when (mode) {
            CameraActivity.Mode.Photo -> DEMediaType.Photo
            CameraActivity.Mode.Video -> DEMediaType.Video
            else -> null
        }
    }
}

internal fun HashMap<CameraActivity.Mode, File>.toGalleryTypes(): Set<String> {
    return mapTo(HashSet()) { (mode, _) -> mode.galleryType }
}

internal fun Activity.startActivityForResult(intent: Intent, requestCode: Int,
                                             @AnimRes enterResId: Int, @AnimRes exitResId: Int) {
    // The animations travel in the options bundle.
    val bundle = ActivityOptions.makeCustomAnimation(this, enterResId, exitResId).toBundle()
    startActivityForResult(intent, requestCode, bundle)
}

internal fun Array<DEMediaPermission>.toAndroid() : Array<String> {
    return this.map { it.androidPermission }.toTypedArray()
}
