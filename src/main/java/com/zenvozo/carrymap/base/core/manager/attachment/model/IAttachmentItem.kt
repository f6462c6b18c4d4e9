package com.zenvozo.carrymap.base.core.manager.attachment.model

import android.graphics.Bitmap
import com.zenvozo.ade.core.util.bitmap.BitmapSize
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import java.io.Serializable

/**
 * A tile of the attachments screen: a file attached to a feature, or a tile that adds one.
 */
interface IAttachmentItem : Serializable {

    /**
     * What tapping the tile does.
     */
    enum class ActionType {
        /** Takes a new photo. */
        ACTION_OPEN_CAMERA,

        /** Shows the picture or video among the feature's media. */
        ACTION_OPEN_IMAGE,

        /** Opens the file in another application. */
        ACTION_OPEN_FILE
    }

    /**
     * Title of the tile.
     */
    val name: String

    /**
     * Fixed per tile; see ActionType for what each value opens.
     */
    val actionType: ActionType

    /** Name the picture of the tile is cached under. */
    val cacheKey: String

    /**
     * Picture of the tile near the given size, read from the layer the feature belongs to; null
     * when there is none. Runs off the main thread.
     */
    fun getBitmap(layer: FeatureLayer?, bitmapSize: BitmapSize): Bitmap?
}
