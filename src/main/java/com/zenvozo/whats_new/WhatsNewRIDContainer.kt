package com.zenvozo.whats_new

import androidx.annotation.DrawableRes

/**
 * The images the what's-new pages take from the app.
 */
data class WhatsNewRIDContainer(
    @DrawableRes val iconCloseImageRID: Int
) {
    /**
     * Static, so it is one app-wide setting shared by all pages, not one per screen.
     */
    companion object {
        /**
         * Set by the app before the pages are shown; without it the pages keep their layout's
         * close icon.
         */
        var shared: WhatsNewRIDContainer? = null
    }
}
