/*
 * Asks the user to confirm deleting a feature by showing a two-button dialog with a localized
 * question, and reports the choice through a callback. It adds this one prompt to the routing
 * inherited from FeatureInfoRouter.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.router

import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.router.FeatureInfoRouter

class CMFeatureInfoRouter : FeatureInfoRouter(), ICMFeatureInfoRouter {
    override fun cmFeatureInfoRouterPresentDeleteQuestion(
        activity: Activity,
        completion: (success: Boolean) -> Unit
    ) {
        // Only the positive and negative buttons have callbacks, so completion gets true for OK
        // and false for Cancel; closing the dialog any other way sends nothing.
        MaterialDialog.Builder(activity)
            .title(activity.getString(R.string.feature_info_delete_question))
            .positiveText(R.string.dlg_btn_ok)
            .negativeText(R.string.dlg_btn_cancel)
            .onPositive { _, _ ->
                completion(true)
            }
            .onNegative { _, _ ->
                completion(false)
            }
            .show()
    }
}
