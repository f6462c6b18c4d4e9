/*
 * Shows the confirmation dialog before journal tracks are deleted and reports the user's choice
 * through a callback. The activity is held only through a WeakReference, so the router does not
 * keep a finished screen reachable.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal.router

import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.Activity
import java.lang.ref.WeakReference

internal class TrackJournalRouter(
    private val wActivity: WeakReference<Activity>) {

    /**
     * If the activity has already been collected, no dialog appears and completion is never
     * invoked. The title depends on isMultipleDeletion, OK reports true and Cancel reports false.
     */
    fun presentDeleteQuestion(isMultipleDeletion: Boolean, completion: (accept: Boolean) -> Unit) {
        wActivity.get()?.run {
            MaterialDialog.Builder(this)
                .title(if (isMultipleDeletion)
                    getString(R.string.track_journal_multiple_deletion_question)
                else getString(R.string.feature_info_delete_question))
                .positiveText(R.string.dlg_btn_ok)
                .negativeText(R.string.dlg_btn_cancel)
                .onPositive { _, _ -> completion(true) }
                .onNegative { _, _ -> completion(false) }
                .show()
        }
    }
}
