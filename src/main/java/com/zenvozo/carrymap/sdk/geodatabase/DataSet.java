package com.zenvozo.carrymap.sdk.geodatabase;

import com.zenvozo.carrymap.sdk.IDisposable;
import com.zenvozo.carrymap.sdk.Native;

/**
 * 数据集: a named thing inside a workspace.
 */
public class DataSet implements IDisposable {
    protected long handle;

    /**
     * Keeps the handle as given; dispose releases it, after which isDispose is true.
     */
    public DataSet(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }

    public String getName() {
        return Native.DatasetGetName(handle);
    }

    /**
     * The workspace the dataset is kept in.
     */
    public Workspace getWorkspace() {
        return new Workspace(Native.DatasetGetWorkspace(handle));
    }

    public boolean rename(String name) {
        return Native.DatasetRename(handle, name);
    }

    @Override
    public void dispose() {
        // A second call does nothing.
        if (handle != 0) {
            Native.ObjectRelease(handle);
            handle = 0;
        }
    }

    @Override
    public boolean isDispose() {
        return handle == 0;
    }

    /**
     * Wraps a dataset handle in the class of its kind: feature class when it has a geometry
     * type, else table.
     */
    static DataSet wrap(long handle) {
        if (handle == 0) {
            return null;
        }
        // Any nonzero geometry type code makes a feature class; 0 means a plain table.
        if (Native.FeatureClassGetGeometryType(handle) != 0) {
            return new FeatureClass(handle);
        }
        return new Table(handle);
    }
}
