package com.zenvozo.carrymap.sdk.geodatabase;

import com.zenvozo.carrymap.sdk.Native;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.Geometry;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;

/**
 * 工作空间: a store of datasets.
 */
public class Workspace {
    protected long handle;

    public Workspace(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }

    /**
     * Sets the process-wide workspace; null clears it.
     */
    public static void setGlobal(Workspace workspace) {
        Native.WorkspaceSetGlobal(workspace == null ? 0 : workspace.handle);
    }

    /**
     * Drops cached workspaces; all drops every one, else only those not in use.
     */
    public static void clearWorkspace(boolean all) {
        Native.WorkspaceClearCache(all);
    }

    public String[] getDataSetNames() {
        String[] names = Native.WorkspaceGetDatasetNames(handle);
        return names == null ? new String[0] : names;
    }

    /**
     * The named dataset as a feature class or table, null when there is none.
     */
    public DataSet openDataSet(String name) {
        return DataSet.wrap(Native.WorkspaceOpenDataset(handle, name));
    }

    public boolean dropDataSet(String name) {
        return Native.WorkspaceDropDataset(handle, name);
    }

    public FeatureClass createFeatureClass(String name, Field[] fields, Geometry.Type type,
                                           SpatialReference spatialReference, Envelope extent,
                                           boolean hasZs, boolean hasMs) {
        return createFeatureClass(name, fields, type, spatialReference, extent, hasZs, hasMs, false);
    }

    public FeatureClass createFeatureClass(String name, Field[] fields, Geometry.Type type,
                                           SpatialReference spatialReference, Envelope extent,
                                           boolean hasZs, boolean hasMs, boolean overwrite) {
        long[] handles = new long[fields.length];
        for (int i = 0; i < fields.length; i++) {
            handles[i] = fields[i].toHandle();
        }
        long fc = Native.WorkspaceCreateFeatureClass(handle, name, handles, type.index,
                spatialReference == null ? 0 : spatialReference.getHandle(),
                extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax(),
                hasZs, hasMs, overwrite);
        return fc == 0 ? null : new FeatureClass(fc);
    }

    /**
     * Field names rewritten to fit this workspace's naming rules.
     */
    public String[] getNormalizeFieldNames(String[] names) {
        String[] result = Native.WorkspaceNormalizeFieldNames(handle, names);
        return result == null ? names : result;
    }

    /**
     * The characters the workspace's SQL quotes names with: opening, then closing.
     */
    public byte[] getSpecialCharacters() {
        byte[] chars = Native.WorkspaceGetSpecialCharacters(handle);
        return chars == null || chars.length < 2 ? new byte[]{'"', '"'} : chars;
    }

    public boolean beginTransaction() {
        return Native.WorkspaceBeginTransaction(handle);
    }

    public void commitTransaction() {
        Native.WorkspaceCommitTransaction(handle);
    }


    public void dispose() {
        if (handle != 0) {
            Native.ObjectRelease(handle);
            handle = 0;
        }
    }
}
