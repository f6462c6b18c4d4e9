package com.zenvozo.ade.core.util.zip

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * Zip archives: a folder is packed with its content at the archive root (a single file under its
 * own name), and unpacked back into a folder.
 */
object ZipUtils {

    /**
     * Asked between entries whether packing may go on.
     */
    interface ICancellationToken {
        val isContinue: Boolean
    }

    private const val BUFFER_SIZE = 8192

    @JvmStatic
    @Throws(IOException::class)
    fun zip(source: File, destination: File) {
        zip(source, destination, null)
    }

    /**
     * Packs the source into the destination archive. When the token stops it, packing ends
     * quietly and the partial archive is deleted; the caller checks its own token afterwards.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun zip(source: File, destination: File, token: ICancellationToken?) {
        if (!source.exists()) throw IOException("Nothing to zip at $source")
        var cancelled = false
        // Opening the output creates or truncates the destination before anything is read from the
        // source.
        ZipOutputStream(BufferedOutputStream(FileOutputStream(destination))).use { output ->
            val files = if (source.isDirectory) source.walkTopDown().filter { it != source }.toList() else listOf(source)
            // A single file is named relative to its parent, so only its own name enters the
            // archive.
            val root = if (source.isDirectory) source else source.parentFile
            for (file in files) {
                // Checked only between entries, so an entry already begun is always written whole.
                if (token != null && !token.isContinue) {
                    cancelled = true
                    break
                }
                // Forward slashes are used whatever the platform separator, as zip entry names
                // expect.
                val name = file.relativeTo(root ?: File(".")).invariantSeparatorsPath
                if (file.isDirectory) {
                    // The trailing slash marks a directory entry, which keeps empty folders in the
                    // archive.
                    output.putNextEntry(ZipEntry("$name/"))
                } else {
                    output.putNextEntry(ZipEntry(name))
                    BufferedInputStream(FileInputStream(file)).use { it.copyTo(output, BUFFER_SIZE) }
                }
                output.closeEntry()
            }
        }
        // Deleted only after use has closed the stream, since the file is still open inside the
        // block.
        if (cancelled) destination.delete()
    }

    /**
     * Unpacks the archive into the directory; a file that is not an archive, or an entry that
     * would land outside the directory, is an error.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun unzip(zipFile: File, directory: File) {
        // The trailing separator keeps a sibling such as "out2" from passing the prefix test for
        // "out".
        val basePath = directory.canonicalPath + File.separator
        ZipFile(zipFile).use { zip ->
            for (entry in zip.entries()) {
                val file = File(directory, entry.name)
                // Canonical paths resolve ".." and links, so an entry named "../x" resolves
                // outside and is refused.
                if (!file.canonicalPath.startsWith(basePath)) throw IOException("Bad zip entry ${entry.name}")
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    // An archive may hold a file without entries for its folders, so the parents
                    // are made for every file.
                    file.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input ->
                        BufferedOutputStream(FileOutputStream(file)).use { input.copyTo(it, BUFFER_SIZE) }
                    }
                }
            }
        }
    }
}
