/*
 * A horizontal menu listing every TrackItem for starting a track. While TrackService is running,
 * the button stops the track instead of opening the menu. The ITrackLayout callbacks switch the
 * button image and hide or show the whole strip.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.line_menu

import android.view.View
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.carrymap.R
import com.zenvozo.carrymap.base.ui.screen.main.map.MapFragment
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.map.manager.track.TrackService
import com.zenvozo.carrymap.track.view.TrackView

@Layout(layoutName = "frg_add_feature")
class TrackFragment : LineMenuFragment(), TrackView.ITrackLayout {
    // region Constants
    override val items get() = TrackItem.values().map { Item(it.menuImage.line_menu(), it) }
    override val defaultButtonImageRID get() = R.drawable.btn_track_location_start
    override val activeButtonImageRID get() = R.drawable.img_track_start_active
    override val orientation get() = Orientation.HORIZONTAL
    // endregion

    // region Listeners
    override fun onButtonClick() {
        // While tracking, a tap never opens the menu: it stops the track unless drawing is in
        // progress, and does nothing if mapListener is not a MapFragment.
        if (TrackService.isRunning) {
            if (!getCastActivity().mapListener.mapView.drawManager.isStarted()) {
                (getCastActivity().mapListener as? MapFragment)?.performStopTrack()
            }
            return
        }

        super.onButtonClick()
    }
    // endregion

    override fun isClickEnabled(): Boolean {
        // While tracking, clicks count only when no drawing is started.
        return if (TrackService.isRunning) {
            !getCastActivity().mapListener.mapView.drawManager.isStarted()
        } else super.isClickEnabled()
    }

    // region ITrackLayout
    override fun trackLayoutSetHidden(hidden: Boolean) {
        // Hides the whole resized container, not just the button.
        parentLayout?.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    override fun trackLayoutUpdateForStart(geometryType: Geometry.Type) {
        // Polygon tracks get their own stop image; every other geometry type uses the plain stop
        // image.
        setButtonImage(
            if (geometryType == Geometry.Type.POLYGON) R.drawable.btn_track_location_stop_polygon
            else R.drawable.btn_track_location_stop
        )
    }

    override fun trackLayoutUpdateForStop() {
        setButtonImage(R.drawable.btn_track_location_start)
    }
    // endregion
}
