package com.zenvozo.whats_new.view

/**
 * The screen that shows the what's-new pages, told when they are closed.
 */
interface WhatsNewListener {
    /**
     * Called also when there was no news to show.
     */
    fun onClosePages()
}
