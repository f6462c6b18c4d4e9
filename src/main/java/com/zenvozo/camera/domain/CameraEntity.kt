package com.zenvozo.camera.domain

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.file.FileInput
import com.zenvozo.camera.presentation.CameraActivity
import java.io.File
import java.io.Serializable

/**
 * What the camera screen hands back, and the copying of picked gallery files into the app.
 */
object CameraEntity {

    /**
     * A photo made by the camera screen, with the position it was made at when one was given.
     */
    class Result(val file: File, val location: Location?) : Serializable {
        companion object {
            /**
             * The first photo or video of a camera screen result; null when it gave none.
             */
            @JvmStatic
            fun fromIntent(data: Intent?): Result? {
                @Suppress("DEPRECATION")
                val result = data?.getSerializableExtra(CameraActivity.INTENT_KEY_RESULT) as? DEMediaResult.Success
                    ?: return null
                val input = result.items.firstOrNull()?.fileInput as? FileInput.FromFilePath ?: return null
                @Suppress("DEPRECATION")
                val location = data.getParcelableExtra<Location>(CameraActivity.INTENT_KEY_LOCATION)
                return Result(input.file, location)
            }
        }
    }

    /**
     * Copies a file picked in a gallery or file app into the app's cache, keeping its name and
     * type. The copy runs off the main thread; the callback is told on the main thread.
     */
    class GetGalleryFileTask {

        interface Callback {
            fun onLoaded(file: File)

            fun onFailed()
        }

        fun execute(uri: Uri, callback: Callback) {
            Thread {
                val file = try {
                    copy(uri)
                } catch (e: Exception) {
                    null
                }
                Handler(Looper.getMainLooper()).post {
                    if (file != null) callback.onLoaded(file) else callback.onFailed()
                }
            }.start()
        }

        companion object {
            private const val FOLDER = "gallery"

            /**
             * The local file of the content; a file uri is used as it is. Null when the content
             * can't be read.
             */
            @JvmStatic
            fun copy(uri: Uri): File? {
                if (uri.scheme == "file") {
                    return uri.path?.let { File(it) }?.takeIf { it.exists() }
                }
                val resolver = ADE.getContentResolver() ?: return null
                val folder = File(ADE.getContext().cacheDir, FOLDER)
                if (!folder.exists() && !folder.mkdirs()) return null
                val target = File(folder, System.currentTimeMillis().toString() + "_" + displayName(uri))
                val input = resolver.openInputStream(uri) ?: return null
                input.use { stream -> target.outputStream().use { stream.copyTo(it) } }
                return target
            }

            /**
             * The name the providing app gives the content, with an extension from its type when
             * the name has none.
             */
            private fun displayName(uri: Uri): String {
                val resolver = ADE.getContentResolver()
                var name: String? = null
                try {
                    resolver?.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                        if (it.moveToFirst() && !it.isNull(0)) name = it.getString(0)
                    }
                } catch (e: Exception) {
                    name = null
                }
                val base = (name ?: uri.lastPathSegment ?: "file").replace(File.separatorChar, '_')
                if (base.contains('.')) return base
                val extension = resolver?.getType(uri)
                    ?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
                return if (extension == null) base else "$base.$extension"
            }
        }
    }
}
