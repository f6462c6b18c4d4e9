/*
 * Defines the closed set of share options shown in the coordinates dialog, each giving its
 * localized label as the Type name. SharePoint and CopyCoordinates are single objects. ShareLink
 * can only be made through create, which returns null unless the application's brand data has a
 * deep link base.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.share_coords.model

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.model.Type
import com.zenvozo.carrymap.sdk.SDK

sealed class ShareCoordinatesFormat(val text: String) : Type {

    override val name: String
        get() = text

    object SharePoint : ShareCoordinatesFormat(
        ADE.getString(R.string.action_share_as_point),
    )

    class ShareLink private constructor() : ShareCoordinatesFormat(
        ADE.getString(R.string.action_share_as_link),
    ) {
        companion object {
            // Link sharing is only offered when the brand has a deep link base
            fun create(): ShareLink? {
                val brend = (SDK.getContext() as? Application)?.brendData
                return if (brend?.deepLinkBase != null) ShareLink() else null
            }
        }
    }

    object CopyCoordinates : ShareCoordinatesFormat(
        ADE.getString(R.string.action_copy_coordinares)
    )
}
