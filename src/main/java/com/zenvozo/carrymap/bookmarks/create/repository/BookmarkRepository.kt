/*
 * Keeps bookmarks as point features in one GeoPackage file and leaves subclasses to map bookmarks
 * to and from feature rows. Each public operation opens its own GPKGWorkspace on the file and
 * finds (or, when adding, creates) the "Bookmarks" feature class. It then runs a search, insert,
 * update or delete, and in finally clears the global workspace and disposes what it opened.
 * Subclasses supply the field schema, the field used to find a row by guid, and the conversions in
 * data and getBookmark. The companion object picks the storage directory from the app's requested
 * permissions and builds the file path.
 */
package com.zenvozo.carrymap.bookmarks.create.repository

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import com.zenvozo.carrymap.bookmarks.create.model.IBookmark
import com.zenvozo.carrymap.sdk.IDisposable
import com.zenvozo.carrymap.sdk.geodatabase.Cursor
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace
import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter
import com.zenvozo.carrymap.sdk.geodatabase.Row
import com.zenvozo.carrymap.sdk.geodatabase.Workspace
import com.zenvozo.carrymap.sdk.geodatabase.where.Expression
import com.zenvozo.carrymap.sdk.geodatabase.where.Operator
import com.zenvozo.carrymap.sdk.geodatabase.where.WhereClause
import com.zenvozo.carrymap.sdk.geometry.Envelope
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import java.io.File
import java.util.GregorianCalendar
import java.util.Locale

abstract class BookmarkRepository(directory: File?) : IBookmarkRepository {
    /**
     * Fixed at construction; no workspace is held between calls, so every operation reopens this
     * file.
     */
    protected val bookmarksFile: File

    init {
        bookmarksFile = getBookMarksFile(directory)
    }

    /**
     * True only when a search matching the name finds at least one row; a missing feature class or
     * any exception gives false.
     */
    public override fun hasBookmark(bookmarkName: String): Boolean {
        var cursor: Cursor? = null
        var workspace: GPKGWorkspace? = null
        var isExist = false
        try {
            workspace = GPKGWorkspace(bookmarksFile, false, false, false)
            val featureClass = getFeatureClass(workspace)
            if (featureClass != null) {
                val filter = QueryFilter()
                filter.addField(Field.NAME)
                filter.whereClause = getWhereClause(bookmarkName)
                cursor = featureClass.search(filter)
                isExist = !cursor.isEmpty
            }
        } catch (error: Exception) {
        } finally {
            cursor?.dispose()
            if (workspace != null) {
                // Clears the global workspace before disposing this one, the same order every
                // method here follows.
                Workspace.setGlobal(null)
                workspace.dispose()
            }
        }
        return isExist
    }

    /**
     * Open so subclasses can change how a name matches; the default is exact equality on the NAME
     * field.
     */
    protected open fun getWhereClause(bookmarkName: String): WhereClause {
        return WhereClause(Expression(Field.NAME), Operator.EQUAL, bookmarkName)
    }

    override fun addBookmark(bookmark: IBookmark): Boolean {
        var workspace: GPKGWorkspace? = null
        try {
            workspace = GPKGWorkspace(bookmarksFile, false, false, false)
            val fc: FeatureClass?
            val dataSetNames = workspace.dataSetNames
            // The first add to a file without a "Bookmarks" dataset creates the feature class;
            // later adds open the existing one.
            fc = if (!dataSetNames.contains(featureClassName)) createFeatureClass(workspace) else workspace.openDataSet(
                featureClassName
            ) as FeatureClass?
            if (fc == null) return false
            // hasZs is passed so the subclass can build a value map that fits whether the class
            // stores Z values.
            fc.insert(data(bookmark, fc.hasZs))
        } catch (error: Exception) {
            return false
        } finally {
            if (workspace != null) {
                Workspace.setGlobal(null)
                workspace.dispose()
            }
        }
        return true
    }

    override fun removeBookmark(bookmark: IBookmark): Boolean {
        var workspace: GPKGWorkspace? = null
        try {
            val guid = bookmark.guid ?: return false
            // getBookmarkRow opens and disposes its own workspace before this one opens; only the
            // row's oid is used afterward.
            val row = getBookmarkRow(guid) ?: return false
            workspace = GPKGWorkspace(bookmarksFile, false, false, false)
            val featureClass = getFeatureClass(workspace) ?: return false
            featureClass.delete(row.oid)
        } catch (error: Exception) {
            return false
        } finally {
            if (workspace != null) {
                Workspace.setGlobal(null)
                workspace.dispose()
            }
        }
        return true
    }

    override fun updateBookmark(bookmark: IBookmark): Boolean {
        var workspace: GPKGWorkspace? = null
        try {
            val guid = bookmark.guid ?: return false
            val row = getBookmarkRow(guid) ?: return false
            workspace = GPKGWorkspace(bookmarksFile, false, false, false)
            val featureClass = getFeatureClass(workspace) ?: return false
            // The timestamp is set on the caller's object before the write, so it changes even if
            // the update then fails.
            bookmark.modificationDate = GregorianCalendar()
            featureClass.update(row.oid, data(bookmark, featureClass.hasZs))
        } catch (error: Exception) {
            return false
        } finally {
            if (workspace != null) {
                Workspace.setGlobal(null)
                workspace.dispose()
            }
        }
        return true
    }

    /**
     * No where clause is set, so the cursor covers every row, limited to the given fields.
     */
    protected open fun getBookmarkRows(fields: Array<Field>, featureClass: FeatureClass): Cursor? {
        val filter = QueryFilter()
        filter.addFields(fields)
        return featureClass.search(filter)
    }

    protected abstract fun data(bookmark: IBookmark, hasZs: Boolean): Map<Field, Any?>

    protected abstract fun getFieldBySearch(): Field?

    protected abstract fun getBookmark(row: Row): IBookmark?

    protected abstract fun getFields(): Array<Field>

    override val bookmarks: List<IBookmark>
        get() {
            val bookmarks: MutableList<IBookmark> = ArrayList<IBookmark>()
            // Everything opened is collected here so the finally block disposes it on every return
            // path, including the early ones.
            val disposables: MutableList<Any> = ArrayList<Any>()
            try {
                val bookmarksWorkspace = GPKGWorkspace(bookmarksFile, false, false, false)
                disposables.add(bookmarksWorkspace)
                val featureClass = getFeatureClass(bookmarksWorkspace)
                if (featureClass == null) return bookmarks
                disposables.add(featureClass)
                val bookmarkRows = getBookmarkRows(featureClass.allFields, featureClass)
                if (bookmarkRows != null) disposables.add(bookmarkRows)
                if (bookmarkRows == null) return bookmarks
                val iterator = bookmarkRows.iterator() ?: return bookmarks
                var bookmark: IBookmark?
                while (iterator.hasNext()) {
                    // Rows that getBookmark maps to null are skipped rather than ending the loop.
                    bookmark = getBookmark(iterator.next())
                    if (bookmark != null) bookmarks.add(bookmark)
                }
            } catch (error: Exception) {
            } finally {
                // Only items that implement IDisposable are disposed; they are disposed in the
                // order they were added.
                for (disposable in disposables) (disposable as? IDisposable)?.dispose()
                // Runs even when the workspace constructor threw.
                Workspace.setGlobal(null)
            }
            return bookmarks
        }

    /**
     * Counts by walking a cursor that asks only for the OID field; three stored rows give 3, and
     * any exception gives 0 rather than a partial count.
     */
    override val bookmarksSize: Int
        get() {
            var count = 0
            var workspace: GPKGWorkspace? = null
            try {
                workspace = GPKGWorkspace(bookmarksFile, false, false, false)
                val featureClass = getFeatureClass(workspace) ?: return 0
                val bookmarkRows = getBookmarkRows(arrayOf(featureClass.fieldOID), featureClass)
                if (bookmarkRows == null) return 0
                val iterator = bookmarkRows.iterator()
                while (iterator.hasNext()) {
                    iterator.next()
                    count++
                }
                bookmarkRows.dispose()
            } catch (error: Exception) {
                return 0
            } finally {
                if (workspace != null) {
                    Workspace.setGlobal(null)
                    workspace.dispose()
                }
            }
            return count
        }

    /**
     * Finds the first row whose getFieldBySearch() field equals guid; no match, no feature class
     * or an exception gives null.
     */
    private fun getBookmarkRow(guid: String?): Row? {
        var cursor: Cursor? = null
        var workspace: GPKGWorkspace? = null
        try {
            workspace = GPKGWorkspace(bookmarksFile, false, false, false)
            val featureClass = getFeatureClass(workspace) ?: return null
            val filter = QueryFilter()
            filter.addField(Field.NAME)
            filter.whereClause =
                WhereClause(Expression(getFieldBySearch()), Operator.EQUAL, guid)
            cursor = featureClass.search(filter)
            // The safe call gives null when the search returns no cursor.
            return cursor?.first
        } catch (error: Exception) {
            return null
        } finally {
            cursor?.dispose()
            if (workspace != null) {
                Workspace.setGlobal(null)
                workspace.dispose()
            }
        }
    }

    /**
     * Builds a WGS84 point feature class with a world extent, its schema taken from the subclass's
     * getFields.
     */
    private fun createFeatureClass(gpkgWorkspace: GPKGWorkspace): FeatureClass {
        val fields = getFields()
        val reference = SpatialReference.wgs84()
        return gpkgWorkspace.createFeatureClass(
            featureClassName, fields, Geometry.Type.POINT, reference, Envelope.world(),
            false, false, false
        )
    }

    protected fun getFeatureClass(gpkgWorkspace: GPKGWorkspace): FeatureClass? {
        val dataSetNames = gpkgWorkspace.dataSetNames
        // A file with no datasets yet, or without "Bookmarks", yields null, which callers treat as
        // "no bookmarks".
        if (dataSetNames.size == 0) return null
        return if (!dataSetNames.contains(featureClassName)) null else gpkgWorkspace.openDataSet(
            featureClassName
        ) as FeatureClass?
    }

    companion object {
        /**
         * Mutable, so changing it affects directories returned by later getDirectory calls.
         */
        var folderName: String = "bookmarks"
        private const val cachedFileName = ".Bookmarks"
        /**
         * Dataset name shared by creation, lookup and isBookmarkLayer.
         */
        val featureClassName: String = "Bookmarks"

        /**
         * Only loaded layers qualify; names compare case-insensitively under Locale.ROOT, so
         * "bookmarks" matches "Bookmarks".
         */
        fun isBookmarkLayer(mapLayer: GPKGMapLayer): Boolean {
            if (!mapLayer.isLoad) return false
            return featureClassName.lowercase(Locale.ROOT) == mapLayer.dataSetName.lowercase(Locale.ROOT)
        }

        /**
         * Public shared storage when the broad permission is requested, otherwise the app's own
         * external files directory, which Android may return as null.
         */
        fun getDirectory(context: Context): File? {
            return if (needsToWriteExternalStorage(context)) Environment.getExternalStoragePublicDirectory(
                folderName
            ) else context.getExternalFilesDir(folderName)
        }

        fun getBookMarksFile(directory: File?): File {
            // join(".", ".Bookmarks", "gpkg") builds ".Bookmarks.gpkg." and trims it to
            // ".Bookmarks.gpkg"; a null directory gives a null parent, so File resolves the name
            // as a relative path.
            return File(directory?.absolutePath, join(".", cachedFileName, "gpkg"))
        }

        /**
         * Appends the delimiter after every value and then drops one trailing character, so it
         * expects a one-character delimiter; with no values it returns an empty string.
         */
        private fun join(delimiter: String, vararg values: String): String {
            val builder = StringBuilder()
            for (value in values) builder.append(value).append(delimiter)
            val joined = builder.toString()
            return if (joined.isEmpty()) joined else joined.substring(0, joined.length - 1)
        }

        // Shared public storage is used only when the app requests broad storage access
        private fun needsToWriteExternalStorage(context: Context): Boolean {
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            // Checks only what the manifest requests, not what the user granted:
            // MANAGE_EXTERNAL_STORAGE from API 30, WRITE_EXTERNAL_STORAGE before that.
            return if (Build.VERSION.SDK_INT >= 30) {
                val permissions = info.requestedPermissions
                permissions != null && permissions.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            } else {
                val permissions = info.requestedPermissions
                permissions != null && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }
}
