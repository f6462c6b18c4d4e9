package com.zenvozo.carrymap.sdk.kml;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.carto.LayerSerializer;
import com.zenvozo.carrymap.sdk.carto.Map;
import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.geodatabase.DataSet;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace;
import com.zenvozo.carrymap.sdk.geodatabase.Workspace;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

import java.io.File;
import java.io.IOException;

/**
 * KML/KMZ 导入导出 of GeoPackage layers.
 */
public final class Kml {
    private Kml() {
    }

    /**
     * Writes the layers of the map, as they are drawn, into a KMZ file.
     *
     * @return the number of features written
     */
    public static int exportToKmz(String path, Map map, TrackCancel trackCancel) throws IOException {
        // A negative count is the engine's failure. 0 is passed for trackCancel when there is
        // none.
        int count = Native.KmlExport(path, map.getHandle(), 0, trackCancel == null ? 0 : trackCancel.getHandle());
        if (count < 0) {
            throw new IOException("Cannot write " + path);
        }
        return count;
    }

    /**
     * Writes a layer of a GeoPackage, as it is drawn, into a KMZ file.
     *
     * @return the number of features written
     */
    public static int exportToKmz(String path, String gpkgPath, TrackCancel trackCancel, String dataSetName)
            throws IOException {
        GPKGWorkspace workspace = new GPKGWorkspace(new File(gpkgPath), true, false, false);
        Map map = new Map();
        try {
            DataSet dataSet = workspace.openDataSet(dataSetName);
            if (!(dataSet instanceof FeatureClass)) {
                throw new IOException("No feature class " + dataSetName + " in " + gpkgPath);
            }
            map.setName(dataSetName);
            map.getLayers().add(LayerSerializer.obtain((FeatureClass) dataSet));
            return exportToKmz(path, map, trackCancel);
        } finally {
            // The map holds a layer of this workspace, so it is disposed first. The global
            // workspace is cleared before the workspace itself is disposed.
            map.dispose();
            Workspace.setGlobal(null);
            workspace.dispose();
        }
    }

    /**
     * Reads the features of a KML or KMZ file into a GeoPackage, in WGS84, in layers named after
     * the file.
     */
    public static KmlImportResult importFromKmz(String kmzPath, String gpkgPath, TrackCancel trackCancel)
            throws IOException {
        // A cancel before starting gives an empty result, not an exception.
        if (trackCancel != null && !trackCancel.isContinue()) {
            return new KmlImportResult(0);
        }
        GPKGWorkspace workspace = new GPKGWorkspace(new File(gpkgPath), false, false, false);
        try {
            String name = new File(kmzPath).getName();
            // dot > 0 keeps a name that starts with a dot whole: "track.kmz" gives "track", but
            // ".kmz" stays ".kmz".
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            long result = Native.KmlImport(kmzPath, workspace.getHandle(), SpatialReference.wgs84().getHandle(), name, false);
            // A zero handle means the engine could not read the file.
            if (result == 0) {
                throw new IOException("Cannot read " + kmzPath);
            }
            return new KmlImportResult(result);
        } finally {
            // Runs on failure too, so the workspace is closed either way.
            Workspace.setGlobal(null);
            workspace.dispose();
        }
    }
}
