/*
 * Copies a file or folder into the temporary folder on the given executor, then opens the system
 * share chooser for the copy on the main thread. A progress without a cancel action is shown while
 * the copy is made.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.core.util.AndroidUtils
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.Fragment
import com.zenvozo.threading.MainThread
import java.io.File
import java.util.concurrent.Executor

class ShareUtils {
    companion object {

        /**
         * Offers a copy of the file to other applications, so the original cannot be changed
         * through the share. The copy is made in the temporary folder on the executor.
         */
        @JvmStatic
        fun <TActivity : Activity> exportAsCopy(file: File, fragment: Fragment<TActivity>, executor: Executor) {
            fragment.showProgress(ADE.getString(R.string.msg_exporting), false, null)
            executor.execute {
                val copy = try {
                    val target = File(LocalManager.temporaryPath, file.name)
                    // An old copy with the same name is removed first; copyRecursively also copies
                    // folders.
                    if (target.exists()) target.deleteRecursively()
                    file.copyRecursively(target, overwrite = true)
                    target
                } catch (e: Exception) {
                    null
                }
                MainThread.getInstance().post {
                    fragment.hideProgress()
                    // When the fragment has no activity, the copy is dropped without a message
                    // once the progress is hidden.
                    val activity = fragment.castActivity ?: return@post
                    if (copy == null) {
                        fragment.showInfo(Message(R.string.header_sorry, R.string.msg_export_failed))
                        return@post
                    }
                    activity.startActivity(AndroidUtils.share(copy, activity, ADE.getString(R.string.msg_choose_application)))
                    activity.eventsHandler.onShareDataEvent()
                }
            }
        }
    }
}
