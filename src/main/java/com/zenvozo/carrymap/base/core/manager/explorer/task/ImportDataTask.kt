/*
 * Copies a file from a Uri into app storage on a background thread and reports the written path, a
 * failure or a cancellation through Callback on the main thread. execute chooses the target: map
 * packages go into a freshly cleared temporary folder, and other files go into the given folder or
 * the local folder under a free name. The target is stored in importedFile before copying, so a
 * cancel can delete whatever was written.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.task

import android.net.Uri
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.file.FileUtils
import com.zenvozo.ade.core.util.stream.StreamUtils
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import com.zenvozo.threading.MainThread
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class ImportDataTask {

    companion object {

        @Throws(IOException::class)
        fun copy(source: Uri, dest: File) {
            var fos: FileOutputStream? = null
            var fis: InputStream? = null
            try {
                fis = StreamUtils.createStream(ADE.getContext(), source)
                fos = FileOutputStream(dest)
                val buff = ByteArray(1024)
                var read = -1
                while (fis.read(buff).also { read = it } > 0) {
                    fos.write(buff, 0, read)
                    fos.flush()
                }
            } finally {
                fos?.close()
                fis?.close()
            }
        }
    }

    private var fileType: String? = null
    private val uri: Uri?
    private var dest: File? = null
    private var isCancelled = false
    private var importedFile: File? = null

    constructor(uri: Uri?) {
        this.uri = uri
    }

    constructor(data: Uri?, ext: String?) {
        this.uri = data
        this.fileType = ext
    }

    /**
     * Only this constructor sets a target folder; without it, files that are not map packages go
     * to LocalManager.localPath.
     */
    constructor(data: Uri?, ext: String?, targetFolderFile: File) {
        this.uri = data
        this.fileType = ext
        dest = targetFolderFile
    }

    fun execute(callback: Callback) {
        isCancelled = false
        importedFile = null
        Thread {
            try {
                if (uri == null) throw Exception()
                val fileName = getFileName()
                val dest: File = if (FileUtils.getExtension(fileName) == "cmprj") {
                    // Map packages go into a fresh temporary folder
                    val unpackDir = File(
                        LocalManager.temporaryPath,
                        "MapPackageImport"
                    )
                    try {
                        unpackDir.deleteRecursively()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val altFolder = FileUtils.alternative(unpackDir)
                    altFolder.mkdir()
                    File(altFolder, fileName)
                } else {
                    if (this.dest == null) {
                        val file = File(LocalManager.localPath, fileName)
                        // Only the name from getFreeName is kept, joined to the same folder.
                        File(LocalManager.localPath, FileUtils.getFreeName(file).name)
                    } else {
                        val file = File(this.dest, fileName)
                        File(this.dest, FileUtils.getFreeName(file).name)
                    }
                }
                importedFile = dest
                copy(uri, dest)
                // Checked on the worker thread: onCancelled deletes the partial file here and
                // posts the callback itself.
                if (isCancelled) {
                    onCancelled(callback)
                    return@Thread
                }

                MainThread.getInstance().post {
                    // Checked again on the main thread because cancel() can arrive between the end
                    // of the copy and this post running.
                    if (!isCancelled)
                        callback.onLoaded(dest.absolutePath)
                    else onCancelled(callback)
                }
            } catch (e: Exception) {
                MainThread.getInstance().post {
                    // A copy that throws after cancel() is reported as a cancellation rather than
                    // a failure.
                    if (isCancelled)
                        onCancelled(callback)
                    else callback.onFailed()
                }
            }
        }.start()
    }

    private fun getFileName(): String {
        var fileName = File(FileUtils.getFileName(uri)).name
        // An extension is appended only when the name has none; for example, "report" with
        // fileType "gpx" becomes "report.gpx".
        if (FileUtils.getExtension(fileName) == null && fileType != null)
            fileName = fileName + "." + fileType
        // Empty, single-dot, double-dot and separator-containing names are rejected, so the result
        // can only name a file directly inside the chosen folder.
        if (fileName.isEmpty() || fileName == "." || fileName == ".." || fileName.contains(File.separatorChar))
            throw IOException("Invalid file name: $fileName")
        return fileName
    }

    fun cancel() {
        isCancelled = true
    }

    private fun onCancelled(callback: Callback) {
        try {
            // Deletes the file actually written by this import, if any.
            importedFile?.delete()
        } catch (e: Exception) {
            // A failed delete does not stop the cancel notification
        } finally {
            // The cancel callback is posted in finally, so it runs even if the delete throws.
            MainThread.getInstance().post { callback.onCancelled() }
        }
    }

    interface Callback {
        fun onLoaded(filePath: String)
        fun onFailed()
        fun onCancelled()
    }

}
