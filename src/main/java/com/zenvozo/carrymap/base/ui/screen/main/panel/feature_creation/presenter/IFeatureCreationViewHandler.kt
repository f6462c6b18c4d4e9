/*
 * Adds the creation panel's events to those of the feature card: load with its UI state and
 * drawing type, a tap on the layer row, and Cancel or Save.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.presenter

import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.presenter.IFeatureInfoViewHandler

/**
 * The panel of a feature being created.
 */
interface IFeatureCreationViewHandler : IFeatureInfoViewHandler {
    fun featureCreationViewDidLoad(state: FeatureCreation.UIState, drawingType: FeatureCreation.DrawingType)
    fun featureCreationViewLayerDidTap()
    fun featureCreationViewCancelDidTap()
    fun featureCreationViewSaveDidTap()
}
