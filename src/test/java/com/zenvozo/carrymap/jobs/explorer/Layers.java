/*
 * Robolectric shadow of Native that hands out fixed handles in a chain. Opening any GeoPackage
 * gives workspace 5, whose datasets are Rivers and Roads. Each of those opens as dataset 6, with
 * geometry type 1. Any other handle yields null, 0 or 0.
 */
package com.zenvozo.carrymap.jobs.explorer;

import com.zenvozo.carrymap.sdk.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** An engine in which every GeoPackage opens and holds two point layers, Rivers and Roads. */
@Implements(Native.class)
public class Layers {

    @Implementation
    protected static long GPKGWorkspaceOpen(String path, boolean readOnly, boolean create, boolean overwrite) {
        return 5;
    }

    @Implementation
    protected static String[] WorkspaceGetDatasetNames(long handle) {
        return handle == 5 ? new String[]{"Rivers", "Roads"} : null;
    }

    @Implementation
    protected static long WorkspaceOpenDataset(long handle, String name) {
        return handle == 5 ? 6 : 0;
    }

    @Implementation
    protected static int FeatureClassGetGeometryType(long handle) {
        return handle == 6 ? 1 : 0; // point
    }
}
