package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.interactor

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Work of the feature panels that does not touch their views.
 */
class FeatureInfoInteractor {

    /**
     * Puts the coordinates text on the clipboard and gives the text copied.
     */
    fun featureInfoInteractorCopyCoordinatesText(text: String, context: Context): String {
        // Spaces and line breaks around the text are dropped, and the caller gets that trimmed
        // text back to show.
        val copied = text.trim()
        // Without a clipboard service nothing is copied, but the text is still returned.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.setPrimaryClip(ClipData.newPlainText("", copied))
        return copied
    }
}
