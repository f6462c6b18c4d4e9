/*
 * Lists the tracks stored in the journal GeoPackage and forwards removal and per-track output
 * lookups to a GeometryStorage built from the supplied StorageInput. The journal's feature class
 * is opened or created once, while the repository is constructed, in the file that
 * TrackJournalUtils resolves. Listing reads that feature class directly through a cursor, while
 * remove and getStorageOutput go through the GeometryStorage, so both paths must name the same
 * file and feature class. If the GeoPackage cannot be opened, featureClass stays null and every
 * listing comes back empty.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal.repository

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.ui.screen.track_journal.ITrackJournalRepository
import com.zenvozo.carrymap.base.ui.screen.track_journal.model.TrackFields
import com.zenvozo.carrymap.base.ui.screen.track_journal.model.TrackJournalData
import com.zenvozo.carrymap.base.ui.screen.track_journal.util.TrackJournalUtils
import com.zenvozo.carrymap.sdk.geodatabase.Cursor
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace
import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.GeometryStorage
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageInput
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageOutput
import com.zenvozo.carrymap.sdk.geometry.Envelope
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference

internal class TrackJournalRepository(
    input: StorageInput) : ITrackJournalRepository {

    /**
     * Initialised before repo because property initialisers run in declaration order; null only
     * when GPKGWorkspace.createOrNull yields no workspace.
     */
    private val featureClass: FeatureClass? = obtainFeatureClass()
    private val repo: GeometryStorage = GeometryStorage(input, ADE.getContext())

    override fun removeItem(guid: String) {
        repo.remove(guid)
    }

    override fun getStorageOutput(guid: String): StorageOutput? {
        return repo.getStorageOutput(guid)
    }

    /**
     * Requests only the guid, name and geometry-type columns. A missing or non-string name or guid
     * becomes an empty string, and a type value that does not parse as an Int or matches no
     * Geometry.Type index falls back to POLYLINE; for example, a stored type of "abc" gives a null
     * index and a POLYLINE item.
     */
    override fun getAllItems(): List<TrackJournalData> {
        featureClass?.run {
            QueryFilter().apply {
                addFields(listOf(
                    TrackFields.guid,
                    TrackFields.name,
                    TrackFields.geometryType))
            }.also { filter ->
                var cursor: Cursor? = null
                val result = mutableListOf<TrackJournalData>()
                try {
                    // The search call sits inside the try, so an exception while opening the
                    // cursor also ends in the catch and returns the still-empty list.
                    cursor = search(filter)
                    cursor.forEach { row ->
                        val name = row.getValue(TrackFields.name) as? String ?: ""
                        val guid = row.getValue(TrackFields.guid) as? String ?: ""
                        val typeIndex = row.getValue(TrackFields.geometryType)?.toString()?.toIntOrNull()
                        val type = Geometry.Type.values().firstOrNull { it.index == typeIndex }
                            ?: Geometry.Type.POLYLINE
                        result.add(TrackJournalData(guid, name, type))
                    }
                    return result
                } catch (e: Exception) {
                    // On failure, return whatever was read so far
                    return result
                } finally {
                    // Runs after either return; cursor is still null here if search threw.
                    cursor?.dispose()
                }
            }
        }
        // Reached only when featureClass is null, because both paths inside the run block return.
        return emptyList()
    }

    /**
     * Reuses a dataset named FEATURE_CLASS_NAME when the workspace already has one. Otherwise it
     * creates that dataset with every TrackFields column, a POLYLINE geometry type, WGS84 and a
     * world envelope, so the first launch leaves a table ready for GeometryStorage to write into.
     */
    private fun obtainFeatureClass(): FeatureClass? {
        TrackJournalUtils.getJournalFile(ADE.getContext() as Application).also { file ->
            GPKGWorkspace.createOrNull(file, false, false, false).also { workspace ->
                if (workspace == null)
                    return null
                if (FEATURE_CLASS_NAME in workspace.dataSetNames) {
                    return workspace.openDataSet(FEATURE_CLASS_NAME) as FeatureClass
                } else {
                    // Inside run, this is the WGS84 reference passed as the spatial-reference
                    // argument.
                    SpatialReference.wgs84().run {
                        return workspace.createFeatureClass(
                            FEATURE_CLASS_NAME,
                            TrackFields.all,
                            Geometry.Type.POLYLINE,
                            this,
                            Envelope.world(),
                            true,
                            false,
                            false
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * TrackJournalUtils builds its storage inputs with this name too.
         */
        const val FEATURE_CLASS_NAME = "All_tracks"
    }
}
