/*
 * Checks picked files against the import types allowed in the current context, copies the first
 * matching one with an ImportDataTask, then shows the result dialog that fits its type.
 * handleExternalFile is the only entry point: checkExtension gates the pick, prepareAndCopy
 * chooses the item and its FileTypes, and copyFile runs the task and reacts in its callback.
 * Subclasses supply the allowed types, how the task is built and which catalog tab to switch to.
 * FROM_LIBRARY picks types by library and may change tab, while FROM_EXPLORER picks types by
 * catalog type and copies into a fixed folder.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer.importfiles.util

import android.net.Uri
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.core.util.file.FileUtils
import com.zenvozo.camera.domain.DEMediaResult
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.explorer.task.ImportDataTask
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.explorer.CatalogType
import com.zenvozo.carrymap.base.ui.screen.explorer.Library
import com.zenvozo.carrymap.base.ui.screen.explorer.LibraryActivity
import com.zenvozo.carrymap.base.ui.screen.explorer.presentCatalog
import com.zenvozo.carrymap.base.ui.screen.explorer.importfiles.view.ImportFilesView
import java.io.File
import java.util.Locale

sealed class ExternalFileHandler private constructor(
    val library: Library,
    val catalogType: CatalogType
) {
    /**
     * Each ext is stored lowercase without a dot, and both matching paths compare it against a
     * file name lowercased with Locale.ROOT.
     */
    protected enum class FileTypes(val ext: String) {
        CM_PROJECT("cmprj"),
        CMF2("cmf2"),
        MB_TILES("mbtiles"),
        GPKG("gpkg"),
        KML("kml"),
        KMZ("kmz"),
        GPX("gpx"),
        SHP("shp"),
        ZIP("zip")
    }

    protected abstract fun getSuitableExtensions(): List<FileTypes>

    protected abstract fun getImportDataTask(data: Uri, fileType: FileTypes): ImportDataTask

    /**
     * On failure the user only sees a "not supported" message, and doOnImport is never called.
     */
    fun handleExternalFile(activity: Activity, result: DEMediaResult.Success, doOnImport: () -> Unit) {
        if (checkExtension(result)) {
            prepareAndCopy(activity, result, doOnImport)
        } else {
            activity.showInfo(
                message = Message(
                    header = R.string.header_sorry,
                    message = R.string.msg_file_is_not_supported
                )
            )
        }
    }

    /**
     * Loose pre-check: true if any item's lowercased name contains ".ext" anywhere for any allowed
     * type, e.g. "Trip.GPX" matches ".gpx"; an empty allowed list always gives false.
     */
    private fun checkExtension(result: DEMediaResult.Success): Boolean {
        val extensions = getSuitableExtensions()
        result.items.forEach {
            extensions.forEach { fileType ->
                val ext = ".${fileType.ext}"
                if (it.fileInput.attachmentInput.name.lowercase(Locale.ROOT)
                        .contains(ext)
                ) return true
            }
        }
        return false
    }

    private fun prepareAndCopy(activity: Activity, result: DEMediaResult.Success, doOnImport: () -> Unit) {
        // Only the first item with a suitable extension is imported.
        val suitable = getSuitableExtensions()
        // Here the extension must equal the type exactly rather than just appear in the name, so
        // an item can pass checkExtension and still be dropped here, ending silently.
        val item = result.items.firstOrNull { item ->
            val itemExt = FileUtils.getExtension(item.fileInput.attachmentInput.name)?.lowercase(Locale.ROOT)
            suitable.any { itemExt == it.ext }
        } ?: return
        val uri = item.fileInput.uri
        val ext = FileUtils.getExtension(item.fileInput.attachmentInput.name)?.lowercase(Locale.ROOT)
        // Case-insensitive match against the suitable types only.
        val fileType = suitable.find { ext == it.ext } ?: return
        // A null uri ends the import with no message and no doOnImport call.
        uri?.also {
            copyFile(it, fileType, activity, doOnImport)
        }
    }

    private fun copyFile(data: Uri, fileType: FileTypes, activity: Activity, doOnImport: () -> Unit) {
        // One view instance is created up front and captured by the callback, so every dialog is
        // shown through it after loading.
        val filesModule = ImportFilesView(activity, null)
        getImportDataTask(data, fileType).execute(object : ImportDataTask.Callback {
            override fun onLoaded(filePath: String) {
                // The tab is switched before any dialog appears, and only when the activity is a
                // LibraryActivity; otherwise the dialog shows on the current screen.
                shouldSetAnotherTab(fileType)?.also {
                    (activity as? LibraryActivity)?.presentCatalog(it)
                }
                when (fileType) {
                    FileTypes.CM_PROJECT -> {
                        // For projects doOnImport is handed to the dialog rather than called here,
                        // so it runs whenever that dialog decides.
                        filesModule.projectImportedDialog(
                            path = filePath,
                            extension = fileType.ext,
                            doOnImport = doOnImport
                        )
                    }

                    FileTypes.CMF2,
                    FileTypes.MB_TILES -> {
                        // ADD_DATA only confirms the import, while MAIN offers to open the
                        // imported file at filePath.
                        when (library) {
                            Library.ADD_DATA -> filesModule.fileImportedDialog()
                            Library.MAIN -> filesModule.openImportedFileDialog(filePath)
                        }
                        doOnImport()
                    }

                    FileTypes.GPKG,
                    FileTypes.KML,
                    FileTypes.KMZ,
                    FileTypes.GPX,
                    FileTypes.SHP,
                    FileTypes.ZIP -> {
                        filesModule.fileImportedDialog()
                        doOnImport()
                    }
                }
            }

            override fun onFailed() {

            }

            override fun onCancelled() {

            }
        })
    }

    // Catalog tab to switch to after importing the given file type, or null to stay on the current one
    protected abstract fun shouldSetAnotherTab(fileType: FileTypes): CatalogType?


    class FROM_LIBRARY(
        library: Library,
        catalogType: CatalogType
    ) : ExternalFileHandler(library, catalogType) {

        // ADD_DATA accepts everything except CM_PROJECT, so project files are reported as not
        // supported there.
        override fun getSuitableExtensions(): List<FileTypes> {
            return when (library) {
                Library.ADD_DATA -> listOf(
                    FileTypes.CMF2,
                    FileTypes.MB_TILES,
                    FileTypes.GPKG,
                    FileTypes.KML,
                    FileTypes.KMZ,
                    FileTypes.GPX,
                    FileTypes.SHP,
                    FileTypes.ZIP
                )

                Library.MAIN -> {
                    listOf(
                        FileTypes.CM_PROJECT,
                        FileTypes.CMF2,
                        FileTypes.MB_TILES,
                        FileTypes.GPKG,
                        FileTypes.KML,
                        FileTypes.KMZ,
                        FileTypes.GPX,
                        FileTypes.SHP,
                        FileTypes.ZIP
                    )
                }
            }
        }

        // Moves the user to the catalog that holds the imported type, e.g. a CMF2 file picked
        // while on DATA gives MAPS, and a GPX picked on MAPS gives DATA; a matching tab or GALLERY
        // gives null.
        override fun shouldSetAnotherTab(fileType: FileTypes): CatalogType? {
            val maps = listOf(
                FileTypes.CM_PROJECT,
                FileTypes.CMF2,
                FileTypes.MB_TILES
            )
            val data = listOf(
                FileTypes.GPKG,
                FileTypes.KML,
                FileTypes.KMZ,
                FileTypes.GPX,
                FileTypes.SHP,
                FileTypes.ZIP
            )
            return when {
                catalogType == CatalogType.DATA && maps.contains(fileType) -> CatalogType.MAPS
                catalogType == CatalogType.MAPS && data.contains(fileType) -> CatalogType.DATA
                else -> null
            }
        }

        // No target folder is passed, unlike FROM_EXPLORER, so the task decides where the copy
        // goes.
        override fun getImportDataTask(data: Uri, fileType: FileTypes): ImportDataTask {
            return ImportDataTask(
                data = data,
                ext = fileType.ext
            )
        }
    }

    class FROM_EXPLORER(
        private val directoryPath: String,
        library: Library,
        catalogType: CatalogType
    ) : ExternalFileHandler(library, catalogType) {

        /**
         * GALLERY allows nothing, so every pick made there ends with the "not supported" message.
         */
        override fun getSuitableExtensions(): List<FileTypes> {
            return when (catalogType) {
                CatalogType.MAPS -> {
                    listOf(
                        FileTypes.CMF2,
                        FileTypes.MB_TILES
                    )
                }

                CatalogType.DATA -> {
                    listOf(
                        FileTypes.GPKG,
                        FileTypes.KML,
                        FileTypes.KMZ,
                        FileTypes.GPX,
                        FileTypes.SHP,
                        FileTypes.ZIP
                    )
                }

                CatalogType.GALLERY -> {
                    emptyList()
                }
            }
        }

        /**
         * Copies into directoryPath, the folder the explorer was opened on.
         */
        override fun getImportDataTask(data: Uri, fileType: FileTypes): ImportDataTask {
            return ImportDataTask(
                data = data,
                ext = fileType.ext,
                targetFolderFile = File(directoryPath)
            )
        }

        /**
         * The explorer never switches tabs after an import.
         */
        override fun shouldSetAnotherTab(fileType: FileTypes): CatalogType? = null
    }
}
