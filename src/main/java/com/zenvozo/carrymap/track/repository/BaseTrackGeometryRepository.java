package com.zenvozo.carrymap.track.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.carrymap.base.core.Application;
import com.zenvozo.carrymap.base.ui.screen.track_journal.util.TrackJournalUtils;
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.GeometryStorage;
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageInput;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

import java.io.File;

/**
 * Persists the current track key in shared preferences and reads the track geometries from the
 * track journal, where TrackService writes them.
 */
public class BaseTrackGeometryRepository implements ITrackGeometryRepository {

    private static final String sharedPreferenceKey = "gpkg_layer_shared_preference_key";
    private static final String key_id = "key_id";
    private static final String key_geometryType = "key_geometryType";

    private static final String targetLayer = "targetLayer";

    private static final String gpkgName = "temp.gpkg";

    protected Context context;

    public BaseTrackGeometryRepository(Context context) {
        // The field is always null in a new instance, so the application context is always stored,
        // which avoids holding an activity.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public File getWorkspaceFile() {
        return new File(getTempFolderPath(), gpkgName);
    }

    /**
     * Where TrackService keeps the track: the track journal.
     */
    public StorageInput getStorageInput() {
        return TrackJournalUtils.Companion.getStorageInput((Application) context);
    }

    public TrackKey getTrackKey() {
        SharedPreferences prefs = getPrefs();
        String id = prefs.getString(key_id, "");
        // Returns -1 when nothing is stored, which matches no type and so leads to the fallback
        // below.
        int geometryTypeInt = prefs.getInt(key_geometryType, -1);
        Geometry.Type geometryType = null;
        for (Geometry.Type item : Geometry.Type.values()) {
            if (item.getIndex() == geometryTypeInt) {
                geometryType = item;
                break;
            }
        }
        if (id != null && !id.isEmpty() && geometryType != null) {
            return new TrackKey(id, geometryType);
        } else {
            // fall back to the layer path stored under targetLayer, using its file name as a polyline track id
            String targetLayerPath = prefs.getString(targetLayer, "");
            if (targetLayerPath != null && !targetLayerPath.isEmpty()) {
                // lastIndexOf returns -1 when there is no separator, so the whole stored string
                // becomes the name.
                String name = targetLayerPath.substring(targetLayerPath.lastIndexOf(File.separator) + 1);
                return new TrackKey(name, Geometry.Type.POLYLINE);
            }
        }
        // Null when neither a valid id and type nor a targetLayer path is stored.
        return null;
    }

    /**
     * Throws if trackKey is null; type is stored by index so getTrackKey can map it back.
     */
    public void setTrackKey(TrackKey trackKey) {
        getPrefs()
            .edit()
            .putString(key_id, trackKey.getId())
            .putInt(key_geometryType, trackKey.getType().getIndex())
            .apply();
    }

    @Override
    public Geometry getGeometry() {

        Geometry geometry = null;
        // A null key throws NullPointerException here, and any storage error also ends in a null
        // result.
        try {
            TrackKey trackKey = getTrackKey();
            geometry = getGeometryStorage().getStorageOutput(trackKey.getId()).getTrackLine();
        } catch (Exception e) {
            geometry = null;
        }
        return geometry;
    }

    @Override
    public Geometry getGeneralizedGeometry() {
        Geometry geometry = null;
        try {
            TrackKey trackKey = getTrackKey();
            geometry = getGeometryStorage().getStorageOutput(trackKey.getId()).getGeometry();
        } catch (Exception e) {
            geometry = null;
        }
        return geometry;
    }

    @Override
    public void clearRepositoryAsync() {
        // The track stays in the journal; only its key is forgotten. Clears every key in this
        // preference file, including targetLayer.
        getPrefs().edit().clear().apply();
    }

    private SharedPreferences getPrefs () {
        return context.getSharedPreferences(sharedPreferenceKey, 0);
    }

    /**
     * The storage that TrackService writes the track to, keyed by track id with its type.
     */
    private GeometryStorage getGeometryStorage() {
        return new GeometryStorage(getStorageInput(), context);
    }

    private String getTempFolderPath() {
        File folder = context.getExternalFilesDir("temp");

        // With no external storage the path is empty, so the workspace file resolves to the
        // relative name temp.gpkg.
        return folder == null ? "" : folder.getAbsolutePath();
    }
}
