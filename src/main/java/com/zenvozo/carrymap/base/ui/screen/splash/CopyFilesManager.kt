package com.zenvozo.carrymap.base.ui.screen.splash

import android.content.Context
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.dispose.DisposeHelper
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.core.task.Task
import com.zenvozo.ade.core.util.file.FileUtils
import com.zenvozo.ade.core.util.file.data.RawData
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.BrendData
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import java.io.File

/**
 * Where the default GeoPackage that the brand ships is copied in the library.
 */
fun getDestFile(defaultGPKG: BrendData.DefaultGPKG): File = File(LocalManager.localPath, defaultGPKG.fileName)

/**
 * Copies the data that the brand ships as raw resources (the default GeoPackage, where the user's
 * own layers are made) into the library, once storage can be written.
 */
class CopyFilesManager(context: Context, private val disposeHelper: DisposeHelper) {

    interface Callback {
        fun onError(message: Message)
        fun onEndCopy()
    }

    /** True when every resource to copy already stands in the library. */
    fun isCopied(): Boolean = resources().all { getDestFile(it).exists() }

    // There is at most one resource, the default GeoPackage. There are none when the brand ships
    // nothing, and then `copy` ends at once with `onEndCopy`.
    private fun resources(): List<BrendData.DefaultGPKG> = listOfNotNull(toCopy?.defaultGPKG)

    fun copy(callback: Callback) {
        val resources = resources()
        object : Task<Void, Void, Message?>(disposeHelper) {
            override fun onBackground(vararg params: Void?): Message? {
                for (resource in resources) {
                    val destFile = getDestFile(resource)
                    // An existing file is never overwritten, even if its content differs from the
                    // resource.
                    if (destFile.exists()) continue
                    try {
                        // The result of `mkdirs` is ignored. A folder that cannot be made shows up
                        // as a failure of the write.
                        destFile.parentFile?.mkdirs()
                        FileUtils.write(RawData(resource.rid), destFile, BUFFER_SIZE)
                    } catch (e: Exception) {
                        // A partly written file would count as copied next time.
                        destFile.delete()
                        // The first failure stops the loop, and later resources are not tried.
                        return Message(R.string.header_sorry, R.string.msg_failed_copy_operation)
                    }
                }
                return null
            }

            override fun onFinished(result: Message?) {
                super.onFinished(result)
                if (result != null) {
                    callback.onError(result)
                } else {
                    callback.onEndCopy()
                }
            }
        }.execute()
    }

    companion object {
        private const val BUFFER_SIZE = 1024
        private const val TEMP_GPKG_NAME = "temp_default.gpkg"

        /** What the brand ships to copy; null when the application has none. */
        @JvmStatic
        val toCopy: BrendData.ResourcesToCopy?
            get() = (ADE.getContext() as? Application)?.brendData?.resourcesToCopy

        /** Working copy of the default GeoPackage, read as the template of new layers. */
        @JvmStatic
        val TEMP_GPKG_FILE: File
            get() = File(ADE.getContext().cacheDir, TEMP_GPKG_NAME)
    }
}
