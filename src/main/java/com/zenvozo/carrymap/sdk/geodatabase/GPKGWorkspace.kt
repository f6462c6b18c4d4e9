package com.zenvozo.carrymap.sdk.geodatabase

import com.zenvozo.carrymap.sdk.Native
import java.io.File
import java.io.IOException

/**
 * GeoPackage 工作空间. The engine creates the file when it is not there.
 *
 * @param readOnly    open without writing
 * @param withRTree   keep spatial indexes of new feature classes
 * @param withIndices keep attribute indexes of new tables
 * @throws IOException when the file cannot be opened as a GeoPackage
 */
class GPKGWorkspace @Throws(IOException::class) constructor(
    file: File,
    readOnly: Boolean,
    withRTree: Boolean,
    withIndices: Boolean,
) : Workspace(Native.GPKGWorkspaceOpen(file.absolutePath, readOnly, withRTree, withIndices)) {

    init {
        if (handle == 0L) {
            throw IOException("Cannot open GeoPackage $file")
        }
    }

    /**
     * Opens the file for writing.
     */
    @Throws(IOException::class)
    constructor(file: File) : this(file, false, false, false)

    companion object {
        /**
         * The workspace of the file, null when it cannot be opened.
         */
        @JvmStatic
        @JvmOverloads
        fun createOrNull(
            filePath: File,
            readOnly: Boolean = false,
            hasZs: Boolean = false,
            hasMs: Boolean = false,
        ): GPKGWorkspace? = try {
            GPKGWorkspace(filePath, readOnly, hasZs, hasMs)
        } catch (e: Exception) {
            null
        }
    }
}
