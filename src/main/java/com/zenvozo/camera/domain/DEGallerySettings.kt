/*
 * Carries serializable picker options: extra MIME types, single or multi selection, and the
 * storage permissions to check, which both the default and the setter leave empty on API 33+.
 */
package com.zenvozo.camera.domain

import android.os.Build
import java.io.Serializable

class DEGallerySettings(
    var extraMimeTypes: Array<String> = arrayOf()
) : Serializable {
    sealed class Selection: Serializable {
        object Single : Selection()
        /**
         * A null limit puts no cap from these settings.
         */
        class Multi(val limit: Int?) : Selection()
    }

    var selection: Selection = Selection.Single

    internal var permissionsToCheck: Array<DEMediaPermission> = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> emptyArray()
        else -> arrayOf(
            DEMediaPermission.READ_EXTERNAL_STORAGE
        )
    }

    /**
     * Not stored: the getter reports whether any permission is listed, not the value last set.
     */
    var needsWritePermission: Boolean
        get() = permissionsToCheck.isNotEmpty()
        set(value) {
            permissionsToCheck = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> emptyArray()
                // Only permissions whose actual flag holds are kept.
                value -> arrayOf(
                    DEMediaPermission.READ_EXTERNAL_STORAGE,
                    DEMediaPermission.WRITE_EXTERNAL_STORAGE
                ).filter { it.actual }.toTypedArray()

                else -> arrayOf(DEMediaPermission.READ_EXTERNAL_STORAGE)
            }
        }
}
