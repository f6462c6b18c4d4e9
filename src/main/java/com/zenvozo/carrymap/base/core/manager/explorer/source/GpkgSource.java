package com.zenvozo.carrymap.base.core.manager.explorer.source;

import com.zenvozo.carrymap.controls.core.explorer2.source.DeletedSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.explorer2.source.SourceImpl;
import com.zenvozo.carrymap.sdk.geodatabase.DataSet;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace;
import com.zenvozo.carrymap.sdk.geodatabase.Workspace;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

import java.io.File;

/**
 * One data set inside a GeoPackage file. Its pointer is the file path followed by a separator and
 * the data set name, so the name of the source is the data set name. A source of the package
 * itself (type "gpkg") names the whole file and no data set.
 */
public class GpkgSource extends SourceImpl implements DeletedSource {

    private static final long serialVersionUID = 3165071480135237624L;

    private static final String PACKAGE_TYPE = "gpkg";

    private final String filePath;
    private final String dataSetName;
    /** Read from the package on first use when not given. */
    private Geometry.Type geometryType;

    public GpkgSource(FileSource file, String dataSetName, String type, Geometry.Type geometryType) {
        // For example, "/data/a.gpkg" with the data set "roads" gives the pointer
        // "/data/a.gpkg/roads".
        super(file.getPointer() + File.separator + dataSetName, type);
        this.filePath = file.getPointer();
        this.dataSetName = dataSetName;
        this.geometryType = geometryType;
    }

    public GpkgSource(Source source) {
        super(source.getPointer(), source.getType());
        String pointer = source.getPointer();
        int separator = pointer.lastIndexOf(File.separator);
        // A copy of a GpkgSource takes its fields as they are, including a geometry type already
        // read.
        if (source instanceof GpkgSource) {
            GpkgSource gpkg = (GpkgSource) source;
            filePath = gpkg.filePath;
            dataSetName = gpkg.dataSetName;
            geometryType = gpkg.geometryType;
        } else if (PACKAGE_TYPE.equalsIgnoreCase(source.getType()) || separator < 0) {
            filePath = pointer;
            dataSetName = null;
        } else {
            filePath = pointer.substring(0, separator);
            dataSetName = pointer.substring(separator + 1);
        }
    }

    /** The GeoPackage file that holds the data set. */
    public File getFile() {
        return new File(filePath);
    }

    /** Name of the data set in the package; null for a source of the whole package. */
    public String getDataSetName() {
        return dataSetName;
    }

    /**
     * True while the package file is there; whether the data set still is gets known when it is
     * opened.
     */
    public boolean exists() {
        return getFile().exists();
    }

    /**
     * Geometry type of the data set, read from the package when it was not given; null when the
     * data set has no geometry or cannot be read.
     */
    public synchronized Geometry.Type getGeometryType() {
        // Only a type that was found is kept. A failed or geometry-free read is tried again on the
        // next call.
        if (geometryType == null && dataSetName != null && exists()) {
            GPKGWorkspace workspace = GPKGWorkspace.createOrNull(getFile(), true, false, false);
            if (workspace != null) {
                try {
                    DataSet dataSet = workspace.openDataSet(dataSetName);
                    if (dataSet instanceof FeatureClass) {
                        geometryType = ((FeatureClass) dataSet).getGeometryType();
                    }
                } catch (Exception ignored) {
                } finally {
                    // Runs on every path: the global workspace is cleared and the package is
                    // closed.
                    Workspace.setGlobal(null);
                    workspace.dispose();
                }
            }
        }
        return geometryType;
    }

    /**
     * Drops the data set from its package, or deletes the file for a source of the whole package.
     * True when nothing of it is left.
     */
    @Override
    public boolean delete() {
        File file = getFile();
        // A package that is already gone counts as deleted.
        if (!file.exists()) {
            return true;
        }
        if (dataSetName == null) {
            return file.delete();
        }
        GPKGWorkspace workspace = GPKGWorkspace.createOrNull(file, false, false, false);
        // A package that cannot be opened leaves the data set in place and gives false.
        if (workspace == null) {
            return false;
        }
        try {
            return workspace.dropDataSet(dataSetName);
        } finally {
            Workspace.setGlobal(null);
            workspace.dispose();
        }
    }
}
