/*
 * Reads an image through the content resolver and applies its stored rotation. It then shrinks the
 * image to an ImageSize limit and, when a rotation was applied, saves the result into the cache
 * directory. Each execute overload runs tryRotate on a new thread and posts its completion to the
 * main looper. The two-argument completion reports the possibly replaced FileInput and any error.
 * The three-argument form also returns the bitmap and checks the configured limits through call or
 * callNotBitmap. The public fields are read when the worker thread runs.
 */
package com.zenvozo.camera.tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.file.FileInput
import com.zenvozo.ade.core.util.photo.PhotoUtils
import com.zenvozo.camera.domain.DEMediaLimit
import com.zenvozo.camera.domain.LimitsFailedException
import com.zenvozo.camera.domain.OutOfMemoryException

import java.io.File
import java.io.FileDescriptor

class DEFixRotationTask {

    /**
     * Destination for rotated copies. A copy is written here under the input's file name only when
     * a rotation was applied and isEnableSave is true.
     */
    var imagesCacheDirectory: File = ADE.context.cacheDir
    var limits: Set<DEMediaLimit> = emptySet()
    /**
     * When false, rotated bitmaps are never written, so results come back as Same and the original
     * FileInput is kept.
     */
    var isEnableSave: Boolean = true

    fun execute(file: File, completion: (FileInput, Throwable?) -> Unit) {
        execute(FileInput.FromFilePath(file.path), completion)
    }

    fun execute(fileInput: FileInput, completion: (FileInput, Throwable?) -> Unit) {
        Thread {
            var throwable: Throwable? = null
            val rotatedInput = try {
                tryRotate(
                    uri = fileInput.uri,
                    fileName = fileInput.attachmentInput.name,
                    limits = limits
                )
            } catch (e: Throwable) {
                throwable = e
                null
            }
            // Only a saved rotated copy replaces the input. Same, NotBitmap and failures all hand
            // back the original FileInput, with any error passed alongside it.
            val res = (rotatedInput as? Result.Rotated)
                ?.let { FileInput.FromFilePath(it.newFile.absolutePath) }
                ?: fileInput
            Handler(Looper.getMainLooper()).post { completion(res, throwable) }
        }.start()
    }

    fun execute(file: File, completion: (FileInput, Bitmap?, Exception?) -> Unit) {
        execute(FileInput.FromFilePath(file.path), completion)
    }

    fun execute(fileInput: FileInput, completion: (FileInput, Bitmap?, Exception?) -> Unit) {
        Thread {
            kotlin.runCatching {
                val rotatedInput = tryRotate(
                    uri = fileInput.uri,
                    fileName = fileInput.attachmentInput.name,
                    limits = limits
                )
                when (rotatedInput) {
                    is Result.Rotated ->
                        call(
                            fileInput = FileInput.FromFilePath(rotatedInput.newFile.path),
                            bitmap = rotatedInput.bitmap,
                            exception = null,
                            completion = completion
                        )
                    is Result.Same ->
                        call(
                            fileInput = fileInput,
                            bitmap = rotatedInput.bitmap,
                            exception = null,
                            completion = completion
                        )
                    is Result.NotBitmap -> {
                        callNotBitmap(fileInput, completion)
                    }
                }
            }.exceptionOrNull()?.let {
                // OutOfMemoryError is mapped to an OutOfMemoryException for the callback. Any
                // other throwable that is not an Exception is rethrown on the worker thread, and
                // no completion is posted.
                if (it is OutOfMemoryError) {
                    call(fileInput, null, OutOfMemoryException(), completion)
                } else call(fileInput, null, it as? Exception ?: throw it, completion)
            }
        }.start()
    }

    /**
     * Outcome of tryRotate: Rotated carries the saved copy and its bitmap, Same a bitmap kept only
     * in memory (possibly rotated or scaled), and NotBitmap marks input that could not be decoded.
     */
    sealed class Result {

        class Rotated(val newFile: File, val bitmap: Bitmap?) : Result()
        class Same(val bitmap: Bitmap?) : Result()
        class NotBitmap : Result()
    }

    private fun tryRotate(uri: Uri?, fileName: String?, limits: Set<DEMediaLimit>): Result {
        if (uri == null) {
            throw Exception()
        }
        // A null uri, a missing resolver or a failed open surfaces as a plain Exception, caught by
        // the execute overloads.
        val parcelFileDescriptor = ADE.contentResolver?.openFileDescriptor(uri, "r") ?: throw Exception()
        return parcelFileDescriptor.fileDescriptor.let { fileDescriptor ->
            try {
                val bitmap = decodeBitmap(fileDescriptor)
                val rotationMatrix = PhotoUtils.getRotation(fileDescriptor)
                val rotatedBitmap = getRotated(bitmap, rotationMatrix)
                val scaledBitmap = getScaled(rotatedBitmap ?: bitmap, limits)
                // The bitmap chosen is the scaled one first, then the rotated one, then the
                // decoded original. Only when decoding gave null and nothing else exists is the
                // input treated as not an image.
                val resultBitmap = scaledBitmap ?: if (rotatedBitmap == null) {
                    if (bitmap == null) return Result.NotBitmap()
                    else bitmap
                } else rotatedBitmap
                // A copy is saved only when a rotation happened. A bitmap that was only scaled is
                // returned as Same without being written.
                if (rotatedBitmap != null) {
                    val newFile = File(imagesCacheDirectory, fileName)
                    val success = if (isEnableSave) {
                        PhotoUtils.saveBitmap(resultBitmap, newFile)
                    } else false
                    if (success) Result.Rotated(newFile, resultBitmap)
                    else Result.Same(resultBitmap)
                } else Result.Same(resultBitmap)
            } finally {
                // Closes the descriptor on every path, including the early NotBitmap return and
                // decode errors.
                parcelFileDescriptor.close()
            }
        }
    }

    private fun getRotated(bm: Bitmap?, matrix: Matrix?): Bitmap? {
        // No rotation matrix means no rotated bitmap, so tryRotate will not save a copy.
        matrix ?: return null
        return PhotoUtils.rotate(bm, matrix)
    }

    private fun getScaled(bitmap: Bitmap?, limits: Set<DEMediaLimit>): Bitmap? {
        bitmap ?: return null
        
        val limit = limits
            .firstOrNull { it is DEMediaLimit.ImageSize }
            ?.let { it as? DEMediaLimit.ImageSize }
            ?: return null
            
        val maxWH = limit.value ?: return null
        val w = bitmap.width * 1.0
        val h = bitmap.height * 1.0
        
        // Изображение уже укладывается в лимит
        if (maxWH.width >= w && maxWH.height >= h) {
            // Returning null here makes the caller keep the unscaled bitmap.
            return null
        }
        
        // The smaller limit side bounds the longer image side. Example: a 4000x3000 bitmap with a
        // 1000x800 limit gives a target of 800 and a ratio of 1.333, so the landscape branch
        // yields 800x600.
        val targetSize = minOf(maxWH.width, maxWH.height)
        val aspectRatio = w / h
        
        // Избегаем деления на ноль
        if (aspectRatio.isInfinite()) {
            return null
        }
        
        val (newWidth, newHeight) = if (aspectRatio > 1) {
            // Ландшафт
            Pair(targetSize / 1.0, targetSize / 1.0 / aspectRatio)
        } else {
            // Портрет
            Pair(targetSize / 1.0 * aspectRatio, targetSize / 1.0)
        }
        
        return Bitmap.createScaledBitmap(
            bitmap,
            newWidth.toInt(),
            newHeight.toInt(),
            false
        )
    }

    private fun decodeBitmap(fileDescriptor: FileDescriptor): Bitmap? {
        return BitmapFactory.decodeFileDescriptor(fileDescriptor)
    }

    private fun call(fileInput: FileInput, bitmap: Bitmap?, exception: Exception?, completion: (FileInput, Bitmap?, Exception?) -> Unit) {
        var resultException: Exception? = exception
        // Limits are checked only when there is a bitmap and no earlier error. If any limit fails,
        // the result is a LimitsFailedException.
        if (exception == null && bitmap != null && !limits.all { it.check(bitmap, fileInput) }) {
            resultException = LimitsFailedException()
        }
        Handler(Looper.getMainLooper()).post { completion(fileInput, bitmap, resultException) }
    }

    private fun callNotBitmap(fileInput: FileInput, completion: (FileInput, Bitmap?, Exception?) -> Unit) {
        var exception: Exception? = null
        // Only size and extension limits apply to input that is not a bitmap. If several fail, the
        // one iterated last decides the exception.
        limits.forEach {
            when (it) {
                is DEMediaLimit.FileSize -> {
                    if (!it.check(fileInput)) {
                        exception = LimitsFailedException()
                    }
                }
                is DEMediaLimit.FileExtensions -> {
                    if (!it.check(fileInput)) {
                        exception = ExtensionFailedException()
                    }
                }
                else -> {}
            }
        }
        Handler(Looper.getMainLooper()).post { completion(fileInput, null, exception) }
    }
}
