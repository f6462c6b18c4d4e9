package com.zenvozo.carrymap.sdk.geodatabase;

import com.zenvozo.carrymap.sdk.Native;

import java.io.File;

/**
 * A folder of shapefiles as a workspace.
 */
public class ShapeWorkspace extends Workspace {
    public ShapeWorkspace(File folder) {
        super(Native.ShapeWorkspaceOpen(folder.getAbsolutePath(), false));
    }
}
