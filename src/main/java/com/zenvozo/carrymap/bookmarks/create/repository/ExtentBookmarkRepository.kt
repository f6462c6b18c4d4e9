/*
 * Converts extent bookmarks between IBookmark objects and geodatabase rows for the
 * BookmarkRepository base class. data turns a bookmark into a field-to-value map, and getBookmark
 * reads the same columns back from a Row into a Bookmark. getFields and getFieldBySearch give the
 * base class the column set and the guid field. The extent is stored as four separate coordinate
 * columns next to a single point shape.
 */
package com.zenvozo.carrymap.bookmarks.create.repository

import com.zenvozo.carrymap.bookmarks.create.model.Bookmark
import com.zenvozo.carrymap.bookmarks.create.model.BookmarkExtent
import com.zenvozo.carrymap.bookmarks.create.model.IBookmark
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.Row
import com.zenvozo.carrymap.sdk.geometry.Geometry
import java.io.File
import java.util.Calendar
import java.util.UUID

/**
 * Repository for Extent bookmarks
 *
 * @param directory local directory to store the bookmarks.
 */
class ExtentBookmarkRepository(directory: File) : BookmarkRepository(directory) {

  /**
   * A null extent writes null into all four bound columns. A null point writes a null SHAPE;
   * otherwise the point's geometry is passed through hasZsUpdate with the caller's hasZs flag.
   */
  override fun data(bookmark: IBookmark, hasZs: Boolean): MutableMap<com.zenvozo.carrymap.sdk.geodatabase.Field, Any?> {
    val extent = bookmark.extent
    return mutableMapOf(
      Field.NAME to bookmark.name,
      Bookmark.Fields.guidField to bookmark.guid,
      Bookmark.Fields.creationDateField to bookmark.creationDate,
      Bookmark.Fields.modificationDateField to bookmark.modificationDate,
      Bookmark.Fields.scaleField to bookmark.scale,
      Field.SHAPE to bookmark.point?.toGeometry()?.hasZsUpdate(hasZs),
      Bookmark.Fields.xminField to extent?.xmin,
      Bookmark.Fields.yminField to extent?.ymin,
      Bookmark.Fields.xmaxField to extent?.xmax,
      Bookmark.Fields.ymaxField to extent?.ymax
    )
  }

  override fun getFields(): Array<com.zenvozo.carrymap.sdk.geodatabase.Field> =
    Bookmark.Fields.all

  override fun getFieldBySearch(): Field =
    Bookmark.Fields.guidField

  /**
   * Numbers one past the current bookmarksSize, so resourceName "Roads" with 2 bookmarks gives
   * "Roads_3".
   */
  override fun getBookmarkDefaultName(resourceName: String?) = "${resourceName}_${bookmarksSize + 1}"

  /**
   * Any exception thrown while reading the row gives null instead of propagating.
   */
  override fun getBookmark(row: Row): IBookmark? = try {
    // A non-String guid column gets a fresh random UUID, so reading the same row twice gives
    // different guids. The point is the shape's first vertex, or null for an empty or non-Geometry
    // shape. A BookmarkExtent is always built, even when all four bounds are null.
    Bookmark(
      name = row.getValue(row.getFieldIndex(Field.NAME)) as? String,
      guid = row.getValue(row.getFieldIndex(Bookmark.Fields.guidField)) as? String ?: UUID.randomUUID().toString(),
      creationDate = row.getValue(row.getFieldIndex(Bookmark.Fields.creationDateField)) as? Calendar,
      modificationDate = row.getValue(row.getFieldIndex(Bookmark.Fields.modificationDateField)) as? Calendar,
      scale = row.getValue(row.getFieldIndex(Bookmark.Fields.scaleField)) as? Double,
      point = (row.getValue(row.getFieldIndex(Field.SHAPE)) as? Geometry)?.takeIf { geometry ->
        geometry.pointCount != 0
      }?.getPoint(0),
      extent = BookmarkExtent(
        xmin = row.getValue(row.getFieldIndex(Bookmark.Fields.xminField)) as? Double,
        ymin = row.getValue(row.getFieldIndex(Bookmark.Fields.yminField)) as? Double,
        xmax = row.getValue(row.getFieldIndex(Bookmark.Fields.xmaxField)) as? Double,
        ymax = row.getValue(row.getFieldIndex(Bookmark.Fields.ymaxField)) as? Double
      )
    )
  } catch (e: Exception) {
    null
  }
 }
