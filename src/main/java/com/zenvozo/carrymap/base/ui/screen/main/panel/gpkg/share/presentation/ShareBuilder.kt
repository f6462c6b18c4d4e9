/*
 * Turns one GeoPackage layer into a file of the chosen export type and opens the system share
 * chooser for it. export builds the file name and shows a progress that can be stopped. It hands
 * GPX to the export task and runs the other types on an executor. Every path ends in finish, which
 * hides the progress and either shares the file or reports an error. The one TrackCancel is both
 * what the progress cancels and what finish checks, so a stopped export is dropped without a
 * message.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.core.util.AndroidUtils
import com.zenvozo.ade.core.util.zip.ZipUtils
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.BrendData
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import com.zenvozo.carrymap.base.core.manager.explorer.source.GpkgSource
import com.zenvozo.carrymap.base.core.manager.explorer.task.ExportGpxTask
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.Fragment
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl
import com.zenvozo.carrymap.sdk.common.TrackCancel
import com.zenvozo.carrymap.sdk.geodatabase.Attachments
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace
import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import com.zenvozo.carrymap.sdk.kml.Kml
import com.zenvozo.carrymap.sdk.shapeFile.ShapeFile
import com.zenvozo.threading.MainThread
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Exports one layer of a GeoPackage into a file of the chosen format in the temporary folder and
 * offers the file to other applications. The file is named after the layer and the author.
 */
class ShareBuilder(
    private val type: ExportType,
    private val source: GpkgSource,
    private val author: String,
) {

    /**
     * Each type says where its export runs; GPX and Shape never supply an executor.
     */
    sealed class ExportType {
        /** Runs on the executor; a new thread when there is none. */
        abstract val executor: Executor?

        class KMZ(override val executor: Executor?) : ExportType()

        class Shape : ExportType() {
            override val executor: Executor? = null
        }

        /** The library tells whether the written file is a GeoPackage layer it can open. */
        class GPKG(override val executor: Executor?, val library: ItemFactory) : ExportType()

        /** The layer is read when the export runs. */
        class GPX(val layer: () -> GPKGMapLayer?) : ExportType() {
            override val executor: Executor? = null
        }
    }

    /**
     * Shared by the progress's cancel action, the KMZ and GeoPackage writers, and finish.
     */
    private val trackCancel = TrackCancel()

    fun <TActivity : Activity> export(
        fragment: Fragment<TActivity>,
        fileName: String?,
        onError: (Message) -> Unit,
        onCompleted: (() -> Unit)?,
    ) {
        // With no fileName, the data set name is used, then the file name without extension; a
        // source roads.gpkg with no data set name gives roads, which getFileName then combines
        // with the author.
        val name = BrendData.Settings.Author.getFileName(
            fileName ?: source.dataSetName ?: source.file.nameWithoutExtension,
            author
        )
        // Cancelling this progress calls trackCancel.cancel, which finish later checks.
        fragment.showProgress(ADE.getString(R.string.msg_exporting), true) { trackCancel.cancel() }

        // GPX is handed to the export task with callbacks and returns here, which is why the GPX
        // branch of the when below can only throw.
        if (type is ExportType.GPX) {
            exportGpx(fragment, type, name, onError, onCompleted)
            return
        }

        // A type without an executor gets a new single-thread executor for this one export; Shape
        // always takes this path.
        val executor = type.executor ?: Executors.newSingleThreadExecutor()
        executor.execute {
            // Any exception from a writer becomes a failed Result, so finish can choose the
            // message and nothing escapes the worker thread.
            val result: Result<File> = try {
                Result.success(
                    when (type) {
                        is ExportType.KMZ -> exportKmz(name)
                        is ExportType.Shape -> exportShape(name)
                        is ExportType.GPKG -> exportGpkg(name, type.library)
                        is ExportType.GPX -> throw IllegalStateException()
                    }
                )
            } catch (e: Exception) {
                Result.failure(e)
            }
            // The result goes back to the main thread before the fragment or activity is touched.
            MainThread.getInstance().post { finish(fragment, result, onError, onCompleted) }
        }
    }

    private fun <TActivity : Activity> finish(
        fragment: Fragment<TActivity>,
        result: Result<File>,
        onError: (Message) -> Unit,
        onCompleted: (() -> Unit)?,
    ) {
        fragment.hideProgress()
        // A stopped export is not reported.
        if (!trackCancel.isContinue) return
        val file = result.getOrNull()
        val activity = fragment.castActivity
        // A missing activity is handled like a failure, so onError is called even when the file
        // was written.
        if (file == null || activity == null) {
            // An IOException, such as the ones thrown by newFile or the GeoPackage steps, gives
            // the read-failed message; any other exception, or no exception at all, gives the
            // export-failed message.
            val failure = result.exceptionOrNull()
            onError(
                Message(
                    R.string.header_sorry,
                    if (failure is IOException) R.string.msg_read_failed else R.string.msg_export_failed
                )
            )
            return
        }
        // Only a shared file leads to the share event and onCompleted; failures and cancels never
        // call onCompleted.
        activity.startActivity(AndroidUtils.share(file, activity, ADE.getString(R.string.msg_choose_application)))
        activity.eventsHandler.onShareDataEvent()
        onCompleted?.invoke()
    }

    /**
     * Returns a path in the temporary folder that does not exist yet: an old file or folder with
     * that name is deleted first, and an IOException is thrown if it cannot be deleted.
     */
    private fun newFile(name: String): File {
        val file = File(LocalManager.temporaryPath, name)
        if (file.exists() && !file.deleteRecursively()) throw IOException()
        return file
    }

    private fun exportKmz(name: String): File {
        val file = newFile("$name.kmz")
        Kml.exportToKmz(file.absolutePath, source.file.absolutePath, trackCancel, source.dataSetName)
        return file
    }

    /**
     * A shapefile is several files, so they are written into a folder that is then zipped.
     */
    private fun exportShape(name: String): File {
        // With a name of roads, the shapefile parts go into the folder roads and the archive is
        // roads.zip; the folder stays in the temporary folder.
        val folder = newFile(name)
        ShapeFile.exportToShape(source.file, folder, false, source.dataSetName)
        val zip = newFile("$name.zip")
        ZipUtils.zip(folder, zip)
        return zip
    }

    /**
     * A new GeoPackage with the features of the layer and their attachments.
     */
    private fun exportGpkg(name: String, library: ItemFactory): File {
        val file = newFile("$name.gpkg")
        // A data set that is not a feature class throws IOException, which finish reports as a
        // read failure.
        val featureClass = GPKGWorkspace(source.file, true, false, false)
            .openDataSet(source.dataSetName) as? FeatureClass ?: throw IOException()
        val workspace = GPKGWorkspace(file, false, true, true)
        // Copies the features picked by a default QueryFilter, with their attachments, into the
        // new file under the source class name, using the cancellable trackCancel.
        Attachments(featureClass, null).copy(workspace, featureClass.name, QueryFilter(), trackCancel)
        // The written file must open as a gpkg item in the library; a null item turns the export
        // into a read failure.
        library.build(FileSource(SourceImpl(file.absolutePath, "gpkg"))) ?: throw IOException()
        return file
    }

    private fun <TActivity : Activity> exportGpx(
        fragment: Fragment<TActivity>,
        type: ExportType.GPX,
        name: String,
        onError: (Message) -> Unit,
        onCompleted: (() -> Unit)?,
    ) {
        // The layer is fetched only now; a null layer ends at once with a read failure and no file
        // is created.
        val layer = type.layer()
        if (layer == null) {
            finish(fragment, Result.failure(IOException()), onError, onCompleted)
            return
        }
        val file = newFile("$name.gpx")
        val creator = (ADE.getContext() as? Application)?.brendData?.gpxCreatorName ?: ""
        ExportGpxTask().execute(creator, layer, file, object : ExportGpxTask.Callback {
            override fun onLoaded() {
                finish(fragment, Result.success(file), onError, onCompleted)
            }

            // The task gives no cause, so this path always shows the export-failed message.
            override fun onFailed() {
                finish(fragment, Result.failure(Exception()), onError, onCompleted)
            }
        })
    }
}
