package com.zenvozo.carrymap.sdk.kml;

import com.zenvozo.carrymap.sdk.Native;

/**
 * What a KML import wrote into the GeoPackage.
 */
public class KmlImportResult {
    private final int totalFeatureCount;

    KmlImportResult(long handle) {
        // Only the count is kept. The native result is destroyed here, so this object holds no
        // handle.
        totalFeatureCount = handle == 0 ? 0 : Native.KmlImportResultGetTotalFeatureCount(handle);
        if (handle != 0) {
            Native.KmlImportResultDestroy(handle);
        }
    }

    /**
     * True when no feature was imported.
     */
    public boolean isEmpty() {
        // <= 0 also covers the zero-handle case, whose count is 0.
        return totalFeatureCount <= 0;
    }
}
