package com.zenvozo.ade.core.util.file

import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.net.URLConnection

/**
 * A file picked or made by the user (photo, video, audio, document) that is to be attached or
 * imported: where to read it, and the name, type and size it is attached with.
 */
sealed class FileInput : Serializable {

    /**
     * What an attachment made from this input is called.
     */
    class AttachmentInput(val name: String) : Serializable

    abstract val uri: Uri?

    abstract val fileSize: Long

    abstract val attachmentInput: AttachmentInput

    /**
     * A new stream over the content, or null when it can't be opened.
     */
    abstract fun getInputStream(): InputStream?

    abstract fun getMimeType(): String?

    /** Property form of [getMimeType] for Kotlin callers. */
    val mimeType: String?
        @JvmName("mimeType") get() = getMimeType()

    /**
     * A file on the device, given by its path.
     */
    class FromFilePath(filePath: File) : FileInput() {

        // Only the absolute path is kept, so a relative path is resolved once, against the working
        // directory at construction.
        private val path: String = filePath.absolutePath

        constructor(path: String) : this(File(path))

        val file: File
            get() = File(path)

        override val uri: Uri?
            get() = Uri.fromFile(file)

        // File.length gives 0 for a missing file, so a size of 0 does not tell an empty file from
        // an absent one.
        override val fileSize: Long
            get() = file.length()

        override val attachmentInput: AttachmentInput
            get() = AttachmentInput(file.name)

        // FileNotFoundException is an IOException, so a missing or unreadable file yields null
        // instead of throwing.
        override fun getInputStream(): InputStream? = try {
            FileInputStream(file)
        } catch (e: IOException) {
            null
        }

        /**
         * Guessed from the file name, e.g. "image/jpeg" for "a.jpg"; null when unknown.
         */
        override fun getMimeType(): String? {
            val name = file.name
            // The JDK name table is tried first; MimeTypeMap covers extensions it does not know.
            URLConnection.guessContentTypeFromName(name)?.let { return it }
            // The extension is lowercased before the lookup, so "a.JPG" is looked up as "jpg".
            val extension = name.substringAfterLast('.', "").lowercase()
            return if (extension.isEmpty()) null else MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
    }
}
