package com.zenvozo.carrymap.controls.core.explorer2.source

import java.io.File

/**
 * File that lives on a server and is downloaded to [file]. Concrete clouds give the remote path
 * and size.
 */
abstract class CloudSource(file: File, type: String) : FileSource(file, type) {

    /**
     * size is the remote file's, while exists() and isDownload check the local file, so the two
     * can disagree.
     */
    abstract val remotePath: String

    /** Size of the remote file in bytes. */
    abstract override val size: Long

    /** True when the file is still present on the server. */
    abstract fun existsCloud(): Boolean

    /** True when the file has been downloaded to the device. */
    open val isDownload: Boolean
        get() = exists()
}
