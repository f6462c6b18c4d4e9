/*
 * Converts feature bookmarks between IBookmark objects and geodatabase rows, scoped to one map by
 * mapId. Each row written by data carries mapId in the mapID column. Every search and name lookup
 * is filtered through projectIdWhereClause, so this repository only sees rows belonging to its own
 * map. getBookmark rebuilds a FeatureBookmark from a row and drops rows whose shape has no point.
 */
package com.zenvozo.carrymap.bookmarks.create.repository

import com.zenvozo.carrymap.bookmarks.create.model.FeatureBookmark
import com.zenvozo.carrymap.bookmarks.create.model.IBookmark
import com.zenvozo.carrymap.sdk.geodatabase.Cursor
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter
import com.zenvozo.carrymap.sdk.geodatabase.Row
import com.zenvozo.carrymap.sdk.geodatabase.where.Expression
import com.zenvozo.carrymap.sdk.geodatabase.where.Operator
import com.zenvozo.carrymap.sdk.geodatabase.where.WhereClause
import com.zenvozo.carrymap.sdk.geometry.Geometry
import java.io.File
import java.util.Calendar
import java.util.UUID

/**
 * Repository for feature bookmarks
 *
 * @param mapId id of the map whose bookmarks are handled.
 * @param directory local directory to store the bookmarks.
 */
class FeatureBookmarksRepository(
  val mapId: String,
  directory: File
) : BookmarkRepository(directory) {

  /**
   * The filter mapID = mapId is built once per instance. It is shared by getBookmarkRows and
   * getWhereClause.
   */
  private val projectIdWhereClause =  WhereClause(
    Expression(FeatureBookmark.Fields.mapID),
    Operator.EQUAL,
    mapId
  )

  override fun getFieldBySearch(): Field =
    FeatureBookmark.Fields.guid

  /**
   * The cursor returns only the requested fields, and only for rows of this map.
   */
  override fun getBookmarkRows(
    fields: Array<Field>,
    featureClass: FeatureClass
  ): Cursor = featureClass.search(
    QueryFilter().apply {
      addFields(fields)
      setWhereClause(projectIdWhereClause)
    }
  )

  /**
   * Name matches are limited to this map, so the same name in another map is not found.
   */
  override fun getWhereClause(
    bookmarkName: String
  ): WhereClause = projectIdWhereClause.and(Expression(Field.NAME), Operator.EQUAL, bookmarkName)

  /**
   * The return null inside the point argument exits the whole method: a missing, non-Geometry or
   * empty shape yields no bookmark. Any other exception while reading also yields null.
   */
  override fun getBookmark(row: Row): IBookmark? { return try {
    FeatureBookmark(
      point = (row.getValue(row.getFieldIndex(Field.SHAPE)) as? Geometry)?.takeIf { geometry ->
        geometry.pointCount != 0
      }?.getPoint(0) ?: return null,
      name = row.getValue(row.getFieldIndex(Field.NAME)) as? String,
      objectGUID = row.getValue(row.getFieldIndex(FeatureBookmark.Fields.guid)) as? String ?: UUID.randomUUID().toString(),
      planarScale = row.getValue(row.getFieldIndex(FeatureBookmark.Fields.scale)) as? Double
    ).apply {
      // The dates are not constructor parameters, so they are assigned after construction.
      creationDate = row.getValue(row.getFieldIndex(FeatureBookmark.Fields.creationDate)) as? Calendar
      modificationDate = row.getValue(row.getFieldIndex(FeatureBookmark.Fields.modificationDate)) as? Calendar
    }
  } catch (e: Exception) {
    null
  } }

  /**
   * Writing mapId keeps saved rows inside projectIdWhereClause, which is what lets later searches
   * return them.
   */
  override fun data(bookmark: IBookmark, hasZs: Boolean): MutableMap<com.zenvozo.carrymap.sdk.geodatabase.Field, Any?> =
    mutableMapOf(
      Field.NAME to bookmark.name,
      FeatureBookmark.Fields.guid to bookmark.guid,
      FeatureBookmark.Fields.mapID to mapId,
      FeatureBookmark.Fields.creationDate to bookmark.creationDate,
      FeatureBookmark.Fields.modificationDate to bookmark.modificationDate,
      FeatureBookmark.Fields.scale to bookmark.scale,
      Field.SHAPE to bookmark.point?.toGeometry()?.hasZsUpdate(hasZs)
    )

  override fun getFields(): Array<Field> = FeatureBookmark.Fields.all

  /**
   * Unlike the extent repository, no counter suffix is added, and a null resourceName becomes an
   * empty string.
   */
  override fun getBookmarkDefaultName(resourceName: String?): String = resourceName ?: ""

 }
