/*
 * Saves a project workspace to disk off the main thread. The workspace is serialized to XML in a
 * uniquely named temporary file, which is then moved onto the project's pointer path, creating or
 * replacing its parent folder as needed. The callback hears onSaving on the calling thread before
 * any work starts, then onFailed with a string-resource message or onSaved, both posted to the
 * main thread. Whatever the outcome, the temporary file is removed and the project is recorded in
 * the recent list.
 */
package com.zenvozo.carrymap.base.core.manager.project

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.core.util.code.Reduction
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import com.zenvozo.carrymap.base.core.manager.explorer.RecentManager
import com.zenvozo.carrymap.base.core.manager.explorer.item.ProjectItem
import com.zenvozo.carrymap.base.core.manager.project.model.Description
import com.zenvozo.carrymap.base.core.manager.project.model.Platform
import com.zenvozo.threading.IBackgroundThread
import com.zenvozo.threading.IMainThread
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.UUID
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.stream.Format
import org.simpleframework.xml.transform.RegistryMatcher

class SaveProjectInteractor(private var mainThread: IMainThread,
                            private var backgroundThread: IBackgroundThread) {

    interface Callback {
        fun onSaving(source: ProjectSource)
        fun onFailed(message: Message)
        fun onSaved(source: ProjectSource)
    }

    fun execute(source: ProjectSource, callback: Callback? = null) {
        callback?.onSaving(source)

        backgroundThread.post {
            var temp: File? = null
            // This is the default message for failures that are not ProjectException, such as an
            // IOException from creating the temporary file or from serializing; each
            // ProjectException below carries its own resource id instead.
            var rid = R.string.msg_cant_write_workspace
            try {
                val workspace = source.workspace
                temp = getTempFile()

                // Registers transformers so that Platform.ID and Locale values inside the
                // workspace are written by these transformer classes.
                val matcher = RegistryMatcher().apply {
                    bind(Platform.ID::class.java,
                        Platform.IDTransformer()
                    )
                    bind(Locale::class.java,
                        Description.LocaleTransformer()
                    )
                }
                val format = Format(ADE.getString(R.string.format_xml_ver_one_utf))
                val serializer = Persister(matcher, format)
                serializer.write(workspace, temp)

                Reduction.assertThreadInterrupted()

                // check and fix folders if needed
                if (!temp.exists()) {
                    rid = R.string.msg_cant_move_new_workspace
                    throw ProjectException(rid)
                }

                val target = File(source.pointer)
                // mkdir creates only one folder level, so the folder above the parent must already
                // exist; a plain file sitting at the folder path is deleted first.
                val folder = target.parentFile
                if (folder != null) {
                    if (folder.exists()) {
                        if (!folder.isDirectory) {
                            // When the folder path exists but is not a directory, it is
                            // deleted and recreated as a folder.
                            if (folder.delete() == false || folder.mkdir() == false) {
                                rid = R.string.msg_cant_move_new_workspace
                                throw ProjectException(rid)
                            }
                        }
                    } else {
                        if (folder.mkdir() == false) {
                            rid = R.string.msg_cant_move_new_workspace
                            throw ProjectException(rid)
                        }
                    }
                }

                // renameTo can fail when the target already exists. In that case the old target is
                // deleted and the move is retried; if the delete fails, the move is still tried
                // once more before giving up.
                if (temp.renameTo(target) == false) {
                    if (target.exists()) {
                        if (temp.exists()) {
                            if (target.delete()) {
                                if (temp.renameTo(File(target.path)) == false) {
                                    rid = R.string.msg_cant_move_to_previous_workspace
                                    throw ProjectException(rid)
                                }
                            } else {
                                if (temp.renameTo(target) == false) {
                                    rid = R.string.msg_cant_delete_previous_workspace
                                    throw ProjectException(rid)
                                }
                            }
                        } else {
                            rid = R.string.msg_cant_move_new_workspace
                            throw ProjectException(rid)
                        }
                    } else {
                        rid = R.string.msg_cant_move_new_workspace
                        throw ProjectException(rid)
                    }
                }
            } catch (e: Exception) {
                if (e is ProjectException) {
                    rid = e.rid
                }

                mainThread.post {
                    callback?.onFailed(Message(R.string.header_sorry, rid))
                }
                // Returning from the lambda skips the onSaved post below, but the finally block
                // still runs first.
                return@post
            } finally {
                if (temp != null && temp.exists()) {
                    temp.delete()
                }
                // This runs on failure as well as success, so even a failed save is added to the
                // recent list.
                ProjectItem.Builder().build(source).let {
                    RecentManager().put(
                        it
                    )
                }
            }

            mainThread.post {
                callback?.onSaved(source)
            }
        }
    }

    @Throws(IOException::class)
    private fun getTempFile(): File {
        val temp = File(LocalManager.temporaryPath, "${UUID.randomUUID()}.temp")
        // Ends with a new empty file: an existing file with the same random name is deleted and
        // recreated, and a failure in either step throws IOException.
        if ((temp.exists() && !temp.delete())
            || (!temp.exists() && !temp.createNewFile())
        )
            throw IOException()
        return temp
    }

}
