package com.zenvozo.carrymap.track.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import com.zenvozo.carrymap.sdk.view.map.MapView
import com.zenvozo.carrymap.track.TrackContract

/**
 * The button that starts and stops track recording on a map; its image shows whether a track is
 * being recorded and of which type.
 */
open class TrackControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageButton(context, attrs), TrackContract.ITrackView {

    /**
     * Null until bind; getMapView throws before then.
     */
    private var boundMapView: MapView? = null
    private var viewHandler: TrackContract.ITrackViewHandler? = null

    init {
        // Taps before bind do nothing.
        setOnClickListener { viewHandler?.onTrackControlClick() }
    }

    /**
     * Joins the control to the map whose track it records and to the presenter that handles taps.
     */
    fun bind(mapView: MapView, handler: TrackContract.ITrackViewHandler) {
        this.boundMapView = mapView
        this.viewHandler = handler
    }

    override fun getMapView(): MapView =
        boundMapView ?: throw IllegalStateException("The track control is not bound to a map")

    override fun trackViewGetContext(): Activity {
        var current: Context? = context
        // The view's context may be a wrapper, e.g. a theme wrapper, around the activity.
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        // E.g. when made with the application context.
        throw IllegalStateException("The track control is not shown in an activity")
    }

    override fun trackViewSetImage(drawable: Drawable) {
        setImageDrawable(drawable)
    }
}
