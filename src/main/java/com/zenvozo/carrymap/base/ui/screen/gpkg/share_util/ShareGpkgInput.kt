/*
 * Holds what ShareDialogController needs: dialog text resource ids, the format items, the source
 * to export, an optional loaded layer and an optional selection callback.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.share_util

import com.zenvozo.carrymap.base.core.manager.explorer.source.GpkgSource
import com.zenvozo.carrymap.base.core.model.FormatLayerType
import com.zenvozo.carrymap.dialog.model.ChooseItem
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer

@Suppress("PrivatePropertyName")
data class ShareGpkgInput (
    val dialogHeaderRID: Int,
    val dialogMessageRID: Int,
    val cancelRID: Int,
    val types: MutableList<ChooseItem>,
    val source: GpkgSource,
    val loadedLayer: GPKGMapLayer?,
    val onItemSelected: ((FormatLayerType) -> Unit)?
) {
    /**
     * fileName is declared outside the constructor, so equals, hashCode and copy ignore it;
     * callers set it after construction.
     */
    var fileName: String? = null
}
