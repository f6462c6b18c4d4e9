package com.zenvozo.carrymap.base.core

/**
 * Failures of building or reading a map package (.cmprj).
 */
sealed class MapPackageException(message: String? = null) : Exception(message) {
    /** The export was cancelled by its token. */
    class CANCEL : MapPackageException("cancelled")

    /** Any other failure, with its reason. */
    class FAIL(reason: String) : MapPackageException(reason)

    /** A GeoPackage source of the package could not be opened. */
    class GPKG_FILE_NOT_OPEN : MapPackageException("gpkg file not open")

    /** A GeoPackage source names a layer that its file lacks. */
    class GPKG_LAYER_NOT_FOUND : MapPackageException("gpkg layer not found")
}
