/*
 * Opens a dialog listing ways to share a picked coordinate and sends the chosen format to
 * ShareCoordinatesPresenter. The dialog takes its options from shareFormats. Its result listener
 * logs an analytics event and calls the matching presenter method. The coordinate text and
 * GeoPoint passed in are captured by the listener for that later call.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.share_coords

import android.app.Activity

import com.zenvozo.ade.core.message.Message
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.Activity as BaseActivity
import com.zenvozo.carrymap.base.ui.Fragment
import com.zenvozo.carrymap.base.ui.screen.dialog.ChooseTypeDialog
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.base.ui.screen.main.panel.share_coords.model.ShareCoordinatesFormat
import com.zenvozo.carrymap.base.ui.screen.main.panel.share_coords.presenter.IShareCoordinatesInput
import com.zenvozo.carrymap.base.ui.screen.main.panel.share_coords.presenter.ShareCoordinatesPresenter
import com.zenvozo.carrymap.sdk.geometry.GeoPoint

internal class ShareCoordinates : IShareCoordinatesInput {

    /**
     * One presenter per instance, reused by every dialog this object opens.
     */
    private val presenter = ShareCoordinatesPresenter()

    override fun shareCoordinatesOpenDialog(
        fragment: Fragment<MainActivity>,
        coordinatesTxt: String,
        geoPoint: GeoPoint,
    ) {
        fragment.logEvent("identify_feature_share_coordinate")

        val dialog = ChooseTypeDialog(fragment.requireActivity() as BaseActivity)

        // The dialog message is built from the share action string and the coordinate text, so the
        // user sees which coordinate is being shared.
        dialog.show(Message(R.string.action_share, coordinatesTxt), shareFormats)
        // The listener runs later, after the user acts; any result other than RESULT_OK, such as a
        // dismissed dialog, skips every branch.
        dialog.setResultListener { dialogResult ->
            if (dialogResult.result == Activity.RESULT_OK) {
                // The cast relies on the dialog returning one of the items it was given in
                // shareFormats.
                val format = dialogResult.data as ShareCoordinatesFormat
                when (format) {
                    ShareCoordinatesFormat.SharePoint -> {
                        fragment.logEvent("identify_feature_share_coordinate_point")
                        presenter.sharePoint(geoPoint, fragment)
                    }

                    is ShareCoordinatesFormat.ShareLink -> {
                        fragment.logEvent("identify_feature_share_coordinate_link")
                        presenter.sendLink(
                            geoPoint,
                            fragment.requireActivity() as BaseActivity
                        )
                    }

                    ShareCoordinatesFormat.CopyCoordinates -> {
                        fragment.logEvent("identify_feature_copy_coordinate")
                        presenter.copyCoordinates(
                            coordinatesTxt,
                            fragment.requireContext()
                        )
                    }
                }
            }
            // True is returned whether or not a format was chosen.
            return@setResultListener true
        }
    }

    /**
     * A getter, so the list is rebuilt on each read; listOfNotNull drops ShareLink when create
     * returns null, leaving only SharePoint and CopyCoordinates.
     */
    private val shareFormats: List<ShareCoordinatesFormat>
        get() = listOfNotNull(
            ShareCoordinatesFormat.SharePoint,
            ShareCoordinatesFormat.ShareLink.create(),
            ShareCoordinatesFormat.CopyCoordinates,
        )
}
