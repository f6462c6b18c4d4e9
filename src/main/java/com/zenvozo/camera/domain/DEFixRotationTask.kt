/*
 * Corrects an image's stored orientation off the main thread and reports back on the main looper.
 * Each execute overload runs tryRotate on a new thread. tryRotate opens the URI, decodes a bitmap
 * (downsampled when an ImageSize limit exists) and applies the rotation matrix read from the same
 * descriptor. When saving is on, it writes a rotated result into imagesCacheDirectory under the
 * input's name. The File overload also returns the bitmap and checks it against limits through
 * call.
 */
package com.zenvozo.camera.domain

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.bitmap.BitmapUtils
import com.zenvozo.ade.core.util.file.FileInput
import com.zenvozo.ade.core.util.photo.PhotoUtils
import java.io.File
import java.io.FileDescriptor

class DEFixRotationTask {

    /**
     * Saved rotated images go here, and tryRotate rejects any name that resolves outside this
     * directory.
     */
    var imagesCacheDirectory = ADE.getContext().cacheDir
    var limits = setOf<DEMediaLimit>()

    /**
     * When false, a rotated bitmap is returned as Result.Same and nothing is written to disk.
     */
    var isEnableSave = true

    fun execute(fileInput: FileInput, completion: (FileInput, Throwable?) -> Unit) {
        Thread {
            var error: Throwable? = null
            val result = try {
                tryRotate(fileInput.uri, fileInput.attachmentInput.name, limits)
            } catch (t: Throwable) {
                error = t
                null
            }
            // Only a saved rotation replaces the input; an unrotated result or a thrown error
            // hands back the original fileInput.
            val resInput = if (result is Result.Rotated)
                FileInput.FromFilePath(result.newFile.absolutePath)
            else fileInput
            Handler(Looper.getMainLooper()).post {
                completion(resInput, error)
            }
        }.start()
    }

    fun execute(file: File, completion: (File, Bitmap?, Exception?) -> Unit) {
        Thread {
            try {
                val uri = Uri.fromFile(file)
                val result = tryRotate(uri, file.name, limits)
                when (result){
                    is Result.Rotated -> call(result.newFile, result.bitmap, null, completion)
                    is Result.Same -> call(file, result.bitmap, null, completion)
                }
            } catch (e: OutOfMemoryError) {
                // OutOfMemoryError is not an Exception, so it is mapped to OutOfMemoryException to
                // fit the callback's type.
                call(file, null, OutOfMemoryException(), completion)
            } catch (e: Exception) {
                call(file, null, e, completion)
            }
        }.start()
    }

    /**
     * Rotated carries the saved cache file; Same carries the decoded bitmap, which may be rotated
     * but unsaved.
     */
    sealed class Result {
        class Rotated(val newFile: File, val bitmap: Bitmap?) : Result()
        class Same(val bitmap: Bitmap?) : Result()
    }

    // Applies the stored rotation; a rotated bitmap is saved into the cache directory when saving is enabled.
    private fun tryRotate(uri: Uri?, name: String, limits: Set<DEMediaLimit>): Result {
        val parcelFileDescriptor: ParcelFileDescriptor?
        uri ?: throw Exception()
        parcelFileDescriptor = ADE.getContentResolver()?.openFileDescriptor(uri, "r") ?: throw Exception()
        return try {
            val fileDescriptor = parcelFileDescriptor.fileDescriptor
            val bm = decodeBitmap(fileDescriptor, limits)
            val matrix = PhotoUtils.getRotation(fileDescriptor)
            val rotated = bm.getRotated(matrix)
            // If neither decoding nor rotation produced a bitmap, the call ends in an exception.
            if (rotated != null || bm != null) {
                if (rotated != null) {
                    val file = File(imagesCacheDirectory, name)
                    // Rejects names such as "../a.jpg", whose canonical path falls outside the
                    // cache directory.
                    if (!file.isInside(imagesCacheDirectory)) throw Exception()
                    if (isEnableSave && PhotoUtils.saveBitmap(rotated, file)) return Result.Rotated(file, rotated)
                }
                return Result.Same(rotated ?: bm)
            }
            throw Exception()
        } finally {
            parcelFileDescriptor.close()
        }
    }

    private fun File.isInside(dir: File): Boolean {
        val basePath = dir.canonicalPath
        // The trailing separator stops a sibling such as "/cache2/x" from matching the base
        // "/cache".
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return canonicalPath.startsWith(prefix)
    }

    private fun Bitmap?.getRotated(matrix: Matrix?): Bitmap? {
        // No rotation matrix means no rotated bitmap, so tryRotate falls back to the decoded one.
        matrix ?: return null
        return PhotoUtils.rotate(this, matrix)
    }

    private fun decodeBitmap(fileDescriptor: FileDescriptor, limits: Set<DEMediaLimit>): Bitmap? {
        // Only the first ImageSize limit is used; other limit kinds do not affect decoding.
        val limit = limits.filterIsInstance<DEMediaLimit.ImageSize>().firstOrNull()?.value
        return if (limit != null) {
            // Read the bounds first to pick a sample size that fits the limit
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)
            options.inSampleSize = BitmapUtils.calculateScaleRatio(options, limit)
            options.inJustDecodeBounds = false
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)

        } else BitmapFactory.decodeFileDescriptor(fileDescriptor)
    }

    private fun call(
        file: File,
        bitmap: Bitmap?,
        exception: Exception?,
        completion: (File, Bitmap?, Exception?) -> Unit
    ) {
        // An existing exception wins; otherwise LimitsFailedException is reported only for a
        // non-null bitmap that fails some limit.
        val error = when {
            exception != null -> exception
            bitmap == null || limits.check(bitmap, file) -> exception
            else -> LimitsFailedException()
        }
        Handler(Looper.getMainLooper()).post {
            completion(file, bitmap, error)
        }
    }
}

/**
 * Stops at the first failing limit; an empty set passes.
 */
private fun Set<DEMediaLimit>.check(bitmap: Bitmap, file: File): Boolean {
    forEach { l ->
        if (!l.check(bitmap, FileInput.FromFilePath(file)))
            return false
    }
    return true
}
