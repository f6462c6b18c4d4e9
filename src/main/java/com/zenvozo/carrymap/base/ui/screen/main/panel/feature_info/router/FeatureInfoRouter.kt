package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.router

import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.Activity

open class FeatureInfoRouter : IFeatureInfoRouter {

    /**
     * Calls completion with true on Yes and false on No; dismissing the dialog another way calls
     * neither.
     */
    override fun featureInfoRouterPresentCancelQuestion(
        activity: Activity,
        isNew: Boolean,
        completion: (Boolean) -> Unit
    ) {
        // The title follows isNew (creation or editing); Yes and No and their results are the same
        // in both cases.
        MaterialDialog.Builder(activity)
            .title(if (isNew) R.string.action_cancel_feature_creation else R.string.action_cancel_feature_editing)
            .positiveText(R.string.yes)
            .negativeText(R.string.no)
            .onPositive { _, _ -> completion(true) }
            .onNegative { _, _ -> completion(false) }
            .show()
    }
}
