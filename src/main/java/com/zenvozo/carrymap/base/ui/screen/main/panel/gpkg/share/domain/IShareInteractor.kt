package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.domain

/**
 * Gives the ways something can be shared.
 */
interface IShareInteractor {
    /**
     * completion receives every source available, or an empty list.
     */
    fun loadSources(completion: (List<IShareSource>) -> Unit)
}
