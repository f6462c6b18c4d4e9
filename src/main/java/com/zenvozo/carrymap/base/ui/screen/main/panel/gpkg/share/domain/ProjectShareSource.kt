/*
 * Shares the whole project as a map package. When a map view repository is present, the project is
 * saved first, and export starts only from onSaved; without one, export starts at once. The
 * package is built and exported on a background thread. The result, a file or any caught
 * exception, is then posted to the main thread and passed to completion.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain

import com.zenvozo.ade.core.message.Message
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.exportFile
import com.zenvozo.carrymap.base.core.exportToMapPackage
import com.zenvozo.carrymap.base.core.manager.project.ProjectManager
import com.zenvozo.carrymap.base.core.manager.project.ProjectSource
import com.zenvozo.carrymap.base.core.manager.project.listener.SaveListener
import com.zenvozo.carrymap.base.ui.screen.main.repo.IMapViewRepository
import com.zenvozo.carrymap.sdk.common.TrackCancel
import com.zenvozo.threading.BackgroundThread
import com.zenvozo.threading.MainThread

import java.io.File
import java.io.IOException

import kotlin.Result

class ProjectShareSource(
    val projectManager: ProjectManager,
    val mapViewRepo: IMapViewRepository?
) : IShareSource {

    override fun getShareSourceCaption(): String {
        return ""
    }

    val trackCancel = TrackCancel()

    override fun getShareSourceProgressTitleRID(): Int {
        return R.string.msg_exporting
    }

    override fun getShareSourceTrackCancel(): TrackCancel {
        return trackCancel
    }

    override fun shareSourceLoad(completion: (Result<File>) -> Unit) {
        if (mapViewRepo != null) {
            projectManager.save(object : SaveListener {
                override fun onSaved(source: ProjectSource) {
                    exportImpl(completion)
                }

                // A failed save ends the share with a bare IOException; the message is not passed
                // on.
                override fun onFailed(message: Message) {
                    completion(kotlin.Result.failure(IOException()))
                }

                override fun onSaving(source: ProjectSource) {}

            }, mapViewRepo)
        } else {
            exportImpl(completion)
        }
    }

    /**
     * Builds the package from the repository's map state, or from null when there is no
     * repository, and exports it with trackCancel.
     */
    private fun exportImpl(completion: (Result<File>) -> Unit) {
        BackgroundThread.getInstance().post {
            val mp = projectManager.exportToMapPackage(mapViewRepo?.mapState)
            var res: Result<File>
            try {
                val file = mp.exportFile(trackCancel = trackCancel)
                res = kotlin.Result.success(file)
            } catch (e: Exception) {
                res = kotlin.Result.failure(e)
            }
            // Posting back means completion always runs on the main thread, whether export
            // succeeded or failed.
            MainThread.getInstance().post {
                completion(res)
            }
        }
    }

}
