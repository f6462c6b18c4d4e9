package com.zenvozo.carrymap.base.ui.screen.explorer.task

import com.zenvozo.carrymap.base.core.manager.explorer.Factories
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource
import com.zenvozo.threading.MainThread
import java.io.File

/**
 * Looks through the saved projects (the user's and the autosaved ones) for those that hold the
 * given map, off the main thread.
 */
class ScanProjectsTask(private val item: LayerItem) {

    /** Hears the outcome on the main thread. */
    interface Callback {
        fun onLoaded(projectItems: List<ProjectItem>)
        fun onFailed()
        fun onCanceled()
    }

    /**
     * Volatile because cancel runs on one thread while the scan reads the flag on another.
     */
    @Volatile
    private var isCancelled = false

    fun cancel() {
        isCancelled = true
    }

    fun execute(callback: Callback?) {
        // Each run clears an earlier cancel, so a cancel made before execute has no effect.
        isCancelled = false
        Thread {
            val projects = try {
                scan()
            } catch (e: Exception) {
                null
            }
            MainThread.getInstance().post {
                when {
                    // A cancel wins, even when the scan finished before the post ran.
                    isCancelled -> callback?.onCanceled()
                    projects == null -> callback?.onFailed()
                    else -> callback?.onLoaded(projects)
                }
            }
        }.start()
    }

    private fun scan(): List<ProjectItem> {
        val pointer = item.source.pointer
        val factory = Factories.myProjects()
        val result = ArrayList<ProjectItem>()
        for (folder in listOf(LocalManager.myProjectPath, LocalManager.autosavedProjectPath)) {
            // A folder that is not set, missing or unreadable is skipped, not a failure.
            val projectDirs = folder?.let { File(it).listFiles() } ?: continue
            for (dir in projectDirs) {
                if (isCancelled) {
                    // Stops at once; the partial list is dropped, as the callback hears
                    // onCanceled.
                    return result
                }
                // A project lives in a folder named after it, in a file of the same name.
                val projectFile = File(dir, dir.name + "." + ProjectItem.TYPE)
                if (!projectFile.isFile) {
                    continue
                }
                val project = factory.build(FileSource(projectFile)) as? ProjectItem ?: continue
                if (holdsMap(project, pointer)) {
                    result.add(project)
                }
            }
        }
        return result
    }

    /** True when a layer of the project comes from the map at the pointer. */
    private fun holdsMap(project: ProjectItem, pointer: String): Boolean = try {
        project.workspace.layers.any { it.getSource(project.source).pointer == pointer }
    } catch (e: Exception) {
        false
    }
}
