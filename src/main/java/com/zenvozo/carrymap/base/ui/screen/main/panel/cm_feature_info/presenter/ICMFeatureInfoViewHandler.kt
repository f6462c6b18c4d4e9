package com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.presenter

import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.presenter.IFeatureInfoViewHandler

/**
 * The card of an identified feature; Save and Cancel end the editing of a user feature.
 */
interface ICMFeatureInfoViewHandler : IFeatureInfoViewHandler {
    /**
     * Called once the card's views exist, before any Save or Cancel tap.
     */
    fun cmFeatureInfoViewDidLoad()
    fun cmFeatureInfoViewSaveDidTap()
    fun cmFeatureInfoViewCancelDidTap()
}
