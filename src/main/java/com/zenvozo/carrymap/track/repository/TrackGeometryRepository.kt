/*
 * Keeps the key of the track being recorded and reads or writes that track's data through a
 * GeometryStorage built from the given StorageInput. Every read goes through getTrackKey, so
 * output, geometry and addLastPoint yield nothing until setTrackKey has run. A permanent instance
 * reads the key back from SharedPreferences on each call; a temporary one uses the memory field
 * only.
 */
package com.zenvozo.carrymap.track.repository

import android.content.Context
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.GeometryStorage
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageInput
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageOutput
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import kotlin.concurrent.thread

/**
 * The track being recorded, read from the storage that the track service writes. A permanent
 * repository keeps the track key in the preferences, so that a track survives a restart of the
 * app; otherwise the key lives as long as the repository.
 */
internal class TrackGeometryRepository(
    context: Context,
    input: StorageInput,
    private val isPermanent: Boolean
) : ITrackGeometryRepository {

    /**
     * The application context is held, so the repository keeps no activity alive; the fallback
     * covers a context that returns null.
     */
    private val context: Context = context.applicationContext ?: context

    private val storage: GeometryStorage by lazy { GeometryStorage(input, this.context) }

    private var memoryKey: TrackKey? = null

    private val preferences
        get() = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun getTrackKey(): TrackKey? {
        if (!isPermanent) return memoryKey
        val preferences = preferences
        val id = preferences.getString(KEY_ID, null)
        if (id.isNullOrEmpty()) return null
        val index = preferences.getInt(KEY_GEOMETRY_TYPE, -1)
        // A stored index that matches no Geometry.Type, including the -1 default when nothing is
        // stored, yields no key, as does a missing or empty id.
        val type = Geometry.Type.values().firstOrNull { it.index == index } ?: return null
        return TrackKey(id, type)
    }

    override fun setTrackKey(trackKey: TrackKey) {
        memoryKey = trackKey
        if (isPermanent) {
            preferences.edit()
                .putString(KEY_ID, trackKey.id)
                .putInt(KEY_GEOMETRY_TYPE, trackKey.type.index)
                .apply()
        }
    }

    override fun getOutput(): StorageOutput? {
        val key = getTrackKey() ?: return null
        return storage.getStorageOutput(key.id)
    }

    override fun getGeometry(): Geometry? = getOutput()?.trackLine

    override fun getGeneralizedGeometry(): Geometry? = getOutput()?.geometry

    override fun addLastPoint(point: GeoPoint) {
        val key = getTrackKey() ?: return
        // With no stored output the point is dropped; otherwise it is appended and the line is
        // written back under the same id and type.
        val trackLine = storage.getStorageOutput(key.id)?.trackLine ?: return
        trackLine.addPoint(point)
        storage.putTrackLine(key.id, trackLine, key.type)
    }

    /**
     * Forgets the key at once; the stored track is removed on a worker thread.
     */
    override fun clearRepositoryAsync() {
        // The key is read before it is cleared, so the worker thread still knows which id to
        // remove.
        val key = getTrackKey()
        memoryKey = null
        if (isPermanent) {
            preferences.edit().remove(KEY_ID).remove(KEY_GEOMETRY_TYPE).apply()
        }
        if (key != null) {
            thread(name = "TrackGeometryRepository.clear") {
                storage.remove(key.id)
            }
        }
    }

    companion object {
        private const val PREFERENCES_NAME = "track_geometry_repository"
        private const val KEY_ID = "key_id"
        private const val KEY_GEOMETRY_TYPE = "key_geometry_type"
    }
}
