package com.zenvozo.camera.domain

import android.location.Location
import androidx.annotation.NonNull
import com.zenvozo.ade.core.util.file.FileInput
import com.zenvozo.photo_utils.PhotoUtils
import java.io.File
import java.io.Serializable
import java.net.URLConnection

/**
 * Result of camera/gallery module
 */
sealed class DEMediaResult : Serializable {
    /**
     * If all required permissions are not granted,
     * then PermissionDenied object is returned.
     *
     * @property mediaPermission
     * Expand this object to know
     * which permissions were not granted
     */
    class PermissionDenied(val mediaPermission: DEMediaPermission) : DEMediaResult()

    /**
     * If Activity was broken or does not exist,
     * Failed result is returned
     */
    class Failed : DEMediaResult()

    /**
     * If the user has not selected a file, Cancelled result is returned.
     *
     * For example, if the camera is open and the user clicks the close button,
     * he will get Cancelled object
     */
    class Cancelled : DEMediaResult()

    /**
     * MemoryOutOfBounds is returned if there is
     * not enough free space on the device
     */
    class MemoryOutOfBounds : DEMediaResult()

    /**
     * CameraNotFound is returned if the device on which
     * the application is running does not have the camera.
     */
    class CameraNotFound : DEMediaResult()

    /**
     * If user takes a successful photo or video and a gallery from the gallery application,
     * then the [Success] object will be returned to it
     *
     * @property items List of [DEMediaResult.Success.Item]s that user takes
     */
    class Success(val items: List<Item>, val ignoredCount: Int) : DEMediaResult() {

        /**
         * Constructor for the common usage
         */
        constructor(@NonNull file: File, @NonNull type: DEMediaType)
            : this(listOf(Item(file, type)), 0)

        /**
         * Constructor for the common usage in Legacy cameras
         */
        constructor(@NonNull file: File)
            : this(listOf(Item(file)), 0)

        /**
         * A class that contains information about the successful user photo and video
         *
         * @property fileInput the file that the user has taken
         * @property type @see [DEMediaType]
         * @property exception exception that occurred while processing the item
         */
        class Item : Serializable {
            // Deriving type from the MIME type only checks for a "video" prefix. Anything else,
            // including a null or unknown MIME type, is treated as a photo.
            val fileInput: FileInput

            val type: DEMediaType

            /**
             * When we recognized an exception while processing an item,
             * but ADE continues to work
             */
            var exception: Exception? = null

            // The stream is reopened on every read. The result is null when the input cannot be
            // opened or PhotoUtils finds no location.
            val location: Location?
                get() {
                    return fileInput.getInputStream()?.let { PhotoUtils.getLocation(it) }
                }

            /**
             * Constructor for common processing of the item
             */
            constructor(fileInput: FileInput) {
                this.fileInput = fileInput
                val mimeType = fileInput.getMimeType()
                // Only a "video/..." MIME type becomes Video. For example, "video/mp4" gives
                // Video, while "image/jpeg", "application/pdf" or null give Photo.
                type = if (mimeType != null && mimeType.startsWith("video")) {
                    DEMediaType.Video
                } else {
                    DEMediaType.Photo
                }
            }

            /**
             * Constructor for common usage
             *
             * @param file File of the user photo/video
             * @param type Type of the [file]
             */
            constructor(@NonNull file: File, @NonNull type: DEMediaType) {
                this.fileInput = FileInput.FromFilePath(filePath = file)
                this.type = type
            }

            /**
             * Constructor for common usage in Legacy cameras
             *
             * @param file File of the user photo/video
             */
            constructor(@NonNull file: File) {
                this.fileInput = FileInput.FromFilePath(filePath = file)
                // The type is guessed from the file name alone, without reading any content. For
                // example, "a.mp4" may map to "video/mp4", but an unknown extension returns null
                // and falls back to Photo.
                val mimeType = URLConnection.guessContentTypeFromName(file.path)
                this.type = if (mimeType != null && mimeType.startsWith("video")) DEMediaType.Video else DEMediaType.Photo
            }
        }
    }
}
