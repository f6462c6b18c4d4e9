/*
 * Turns the data of an incoming intent into an imported file and then a dialog chosen by the
 * imported file's extension. handleData runs ImportDataTask and shows progress through the
 * optional listener, and each task callback hides it again. A map package goes to
 * projectImportedDialog, which unzips and unpacks on its own thread and posts the outcome back
 * through a main-looper handler. A map or tile file can be opened on the main screen through
 * openFile and OpenItemsTask, and any other file gets a plain confirmation.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer.importfiles.view

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.core.util.file.FileUtils
import com.zenvozo.ade.core.util.zip.ZipUtils
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.MapPackageImport
import com.zenvozo.carrymap.base.core.manager.explorer.Factories
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem
import com.zenvozo.carrymap.base.core.manager.explorer.task.ImportDataTask
import com.zenvozo.carrymap.base.core.manager.explorer.task.OpenItemsTask
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenProjectListener
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.controls.core.action.Action
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource
import com.zenvozo.carrymap.controls.core.keeper.Keeper
import com.zenvozo.iservices.ILog
import java.io.File

/**
 * Imports a file that another program handed over (the data of an intent) into the library, and
 * tells the user how it went: a map can be opened at once, a map package is unpacked into a
 * project that can be opened, other data is only confirmed.
 */
class ImportFilesView(private val activity: Activity, private val listener: ImportFilesListener?) {

    /**
     * Null until setLogEvent is called; while it is null, imports are not logged.
     */
    private var log: ILog? = null
    /**
     * Posts work from the unpacking thread in projectImportedDialog back onto the main thread,
     * where the dialogs and the listener run.
     */
    private val main = Handler(Looper.getMainLooper())

    fun setLogEvent(log: ILog?) {
        this.log = log
    }

    fun handleData(intent: Intent) {
        // An intent without data is ignored, and no progress is shown.
        val uri = intent.data ?: return
        // The extension comes from the name in the uri, lowercased, and may be null; for example,
        // "Trip.CMF2" gives "cmf2".
        val extension = FileUtils.getExtension(FileUtils.getFileName(uri))?.lowercase()
        listener?.showProgress(Message(null, ADE.getString(R.string.msg_importing)))
        ImportDataTask(uri, extension).execute(object : ImportDataTask.Callback {
            override fun onLoaded(filePath: String) {
                listener?.hideProgress()
                log?.logEvent(EVENT_IMPORT_FILE)
                // The route follows the path the task produced, not the uri, and is compared
                // lowercased; for example, "/x/a.MBTILES" gives "mbtiles" and the open dialog,
                // while a path with no extension falls to the plain confirmation.
                when (FileUtils.getExtension(filePath)?.lowercase()) {
                    EXTENSION_PROJECT -> projectImportedDialog(filePath, EXTENSION_PROJECT) {
                        listener?.onOpenLibrary()
                    }
                    EXTENSION_MAP, EXTENSION_MB_TILES -> openImportedFileDialog(filePath)
                    else -> fileImportedDialog()
                }
            }

            override fun onFailed() {
                listener?.hideProgress()
                activity.showInfo(Message(R.string.header_sorry, R.string.msg_import_failed))
            }

            override fun onCancelled() {
                listener?.hideProgress()
            }
        })
    }

    /** Confirms that the file is in the library now. */
    fun fileImportedDialog() {
        // No dialog is shown on a finishing activity; the file has already been imported by then.
        if (activity.isFinishing) {
            return
        }
        MaterialDialog.Builder(activity)
            .title(R.string.header_import_finished)
            .positiveText(R.string.dlg_btn_ok)
            .show()
    }

    /** Confirms the import of a map and offers to open it on the main screen. */
    fun openImportedFileDialog(filePath: String) {
        if (activity.isFinishing) {
            return
        }
        // The same File supplies the name shown in the message and the file opened on the positive
        // button.
        val file = File(filePath)
        MaterialDialog.Builder(activity)
            .title(R.string.header_import_finished)
            .content(activity.getString(R.string.msg_import_successful, file.name))
            .positiveText(R.string.menu_btn_open)
            .negativeText(R.string.dlg_btn_cancel)
            .onPositive { _, _ -> openFile(file) }
            .show()
    }

    /**
     * Unzips the imported map package beside itself, unpacks it into a project and offers to open
     * it; doOnImport runs once the package is unpacked, whatever the user answers.
     */
    fun projectImportedDialog(path: String, extension: String, doOnImport: () -> Unit) {
        val packageFile = File(path)
        // The name must end with a dot and the extension, ignoring case; for example, "a.CMPRJ"
        // passes for "cmprj". Otherwise the method returns without progress or message.
        if (!packageFile.name.lowercase().endsWith(".$extension")) {
            return
        }
        // This progress is hidden in the posted block on both success and failure.
        listener?.showProgress(Message(null, ADE.getString(R.string.msg_importing)))
        Thread {
            // Any exception, including a package with no parent folder or a failed unzip, leaves
            // project null and becomes the failure message.
            val project = try {
                val dir = packageFile.parentFile ?: throw IllegalStateException()
                // The package is unpacked into the folder that holds it, and that folder is then
                // read as the unpacked project.
                ZipUtils.unzip(packageFile, dir)
                val manager = MapPackageImport.unpackImpl(dir)
                ProjectItem.Builder().build(manager.source)
            } catch (e: Exception) {
                null
            }
            main.post {
                listener?.hideProgress()
                if (project == null) {
                    activity.showInfo(Message(R.string.header_sorry, R.string.msg_import_failed))
                    return@post
                }
                // This runs before the finishing check, so the library still opens when no dialog
                // can be shown.
                doOnImport()
                if (activity.isFinishing) {
                    return@post
                }
                // Open works only when the activity implements OpenProjectListener; otherwise the
                // button just closes the dialog.
                MaterialDialog.Builder(activity)
                    .title(R.string.header_import_finished)
                    .content(R.string.msg_file_mappackage_import)
                    .positiveText(R.string.menu_btn_open)
                    .negativeText(R.string.dlg_btn_cancel)
                    .onPositive { _, _ -> (activity as? OpenProjectListener)?.openProject(project) }
                    .show()
            }
        }.start()
    }

    /** Opens the imported map alone on the main screen. */
    private fun openFile(file: File) {
        // A file that the maps factory does not build into a LayerItem is dropped silently.
        val item = Factories.maps().build(FileSource(file)) as? LayerItem ?: return
        val task = OpenItemsTask(listOf(item))
        task.execute(object : OpenItemsTask.OpenItemCallback {
            override fun onLoaded(layers: List<LegendLayerImpl>) {
                if (activity.isFinishing) {
                    return
                }
                val intent = Intent(activity, MainActivity::class.java)
                intent.action = MainActivity.KEY_ACTION_ADD_LAYERS
                intent.putExtra(MainActivity.KEY_INTENT_LAYERS_KEEPER, Keeper(layers))
                // NEW_TASK with CLEAR_TASK replaces the whole task, so the main screen starts
                // fresh with the passed layers.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent, com.zenvozo.ade.R.anim.act_slide_in_left, com.zenvozo.ade.R.anim.act_slide_out_left)
            }

            // When the open yields an action instead of layers, the library is opened.
            override fun onLoaded(action: Action) {
                listener?.onOpenLibrary()
            }

            override fun onFailed(message: Message) {
                activity.showInfo(message)
            }

            // A cancelled open gives no message.
            override fun onCancelled() {
            }
        })
    }

    /**
     * The extensions are lowercase because both sides of each comparison are lowercased.
     */
    private companion object {
        const val EVENT_IMPORT_FILE = "import_file"
        const val EXTENSION_PROJECT = "cmprj"
        const val EXTENSION_MAP = "cmf2"
        const val EXTENSION_MB_TILES = "mbtiles"
    }
}
