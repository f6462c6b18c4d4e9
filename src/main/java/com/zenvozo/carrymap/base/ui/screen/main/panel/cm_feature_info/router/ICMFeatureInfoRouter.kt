package com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.router

import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.router.IFeatureInfoRouter

/**
 * The routes of the feature card, plus the question asked before a feature is deleted.
 */
interface ICMFeatureInfoRouter : IFeatureInfoRouter {
    /**
     * Asks whether to delete the feature; completion gets true when the user agrees.
     */
    fun cmFeatureInfoRouterPresentDeleteQuestion(activity: Activity, completion: (success: Boolean) -> Unit)
}
