/*
 * Presenter contract for sharing. View and navigation are attached and detached separately,
 * shareFeature starts the flow, and onShareTypeSelected receives the chosen format.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.presentation

import com.zenvozo.carrymap.base.core.model.FormatLayerType
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share.IShareFeatureNavigation

interface IShareFeaturePresenter {

    fun attachView(view: IShareFeatureView)
    fun detachView()

    fun attachNavigation(navigation: IShareFeatureNavigation)
    fun detachNavigation()

    fun shareFeature()

    fun onShareTypeSelected(type: FormatLayerType)
}
