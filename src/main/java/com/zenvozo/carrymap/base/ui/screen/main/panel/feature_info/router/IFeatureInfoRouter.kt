package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.router

import com.zenvozo.carrymap.base.ui.Activity

/**
 * Dialogs a feature panel asks the user with.
 */
interface IFeatureInfoRouter {
    /**
     * Asks whether to drop the feature being created (isNew) or the changes being edited;
     * completion gets true when the user agrees.
     */
    fun featureInfoRouterPresentCancelQuestion(activity: Activity, isNew: Boolean, completion: (Boolean) -> Unit)
}
