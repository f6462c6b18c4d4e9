/*
 * Connects the map screen's target feature to its Android widgets and its presenter. onFindViews
 * looks up the switch button, map view, target layout, compass and direction button in the
 * activity. onSetListeners then forwards switch clicks and track-geometry updates to the
 * presenter, and the lifecycle and permission calls are passed on too. The presenter calls back
 * through the ITargetFeatureView methods to show or hide buttons, the compass and the ruler, to
 * draw the target marker and to turn the compass. Every widget field stays null until onFindViews
 * runs, so earlier calls are silently skipped, and presenter calls do nothing until
 * targetPresenter is assigned from outside.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.target.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.BrendData
import com.zenvozo.carrymap.base.core.DefaultIcons
import com.zenvozo.carrymap.base.core.SVGUtils
import com.zenvozo.carrymap.base.ui.screen.main.listener.IMapZoomButtons
import com.zenvozo.carrymap.base.ui.screen.main.map.target.presenter.ITargetPresenter
import com.zenvozo.carrymap.base.ui.screen.main.map.target.presenter.TargetPresenter
import com.zenvozo.carrymap.base.ui.view.CircularRuler
import com.zenvozo.carrymap.base.ui.view.CompassView
import com.zenvozo.carrymap.gps.LocationListener
import com.zenvozo.carrymap.mvp.view.ILifecycleView
import com.zenvozo.carrymap.sdk.display.MarkerSymbol
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.map.manager.graphics.Graphics
import com.zenvozo.carrymap.sdk.map.manager.graphics.GraphicsListener
import com.zenvozo.carrymap.sdk.map.manager.graphics.GraphicsManager
import com.zenvozo.carrymap.sdk.map.manager.graphics.Marker
import com.zenvozo.carrymap.sdk.map.manager.location.LocationManager
import com.zenvozo.carrymap.sdk.map.manager.track.TrackService
import com.zenvozo.carrymap.sdk.view.map.MapView
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener
import com.zenvozo.iservices.ILog

/**
 * targetData is used only to build state; the class keeps no other reference to it.
 */
class TargetView(val context: AppCompatActivity, targetData: BrendData.Target) : ITargetFeatureView, ILifecycleView {

    private var targetFeatureRelativeLayout: RelativeLayout? = null
    private var targetFeatureButton: ImageButton? = null
    private var targetCompassView: CompassView? = null
    private var mapView: MapView? = null
    private var graphicsManager: GraphicsManager? = null
    private var switchButton: View? = null

    /**
     * Built once when the view is created and never reassigned, so callers that share this view
     * share one TargetState.
     */
    val state: TargetState = TargetState(targetData)

    var targetPresenter: ITargetPresenter? = null

    var log: ILog? = null

    var mapZoomButtons: IMapZoomButtons? = null

    /**
     * A missing presenter counts as not started, because null == true is false.
     */
    fun isTargetStarted(): Boolean {
        return targetPresenter?.isTargetStarted() == true
    }

    /**
     * While a target is running the ruler keeps its current pin and geoPoint is ignored.
     */
    fun pinToPoint(geoPoint: GeoPoint?) {
        if (isTargetStarted())
            return
        val customCircularRuler = context.findViewById<CircularRuler>(R.id.frg_map_circular_ruler)
        customCircularRuler.pinToPoint(geoPoint)
    }

    fun setSwitcherVisibility(visible: Boolean) {
        switchButton?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A non-null point adds the target feature through the presenter. Null deletes it and stops
     * the map from following the location. Either way the ruler pin is cleared afterwards, but an
     * exception from the presenter skips that clearing, because the catch swallows it.
     */
    override fun setTargetPoint(point: GeoPoint?) {
        try {
            if (point != null) {
                targetPresenter?.addTargetFeature(point, true)
            } else {
                targetPresenter?.deleteTargetFeature()
                mapView?.locationManager?.panMode = LocationManager.PanMode.NOTHING
            }
            val customCircularRuler: CircularRuler? = context.findViewById(R.id.frg_map_circular_ruler)
            customCircularRuler?.pinToPoint(null)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Puts back the target kept from the last opening once the screen starts.
     */
    fun onStart() {
        targetPresenter?.resume()
    }

    fun onStop() {
        targetPresenter?.onStop()
    }

    /**
     * While heading to the target the map follows the location in navigation mode; clearing the
     * target sets it back to NOTHING.
     */
    fun setTargetNavigationSymbol() {
        mapView?.locationManager?.panMode = LocationManager.PanMode.NAVIGATION
    }

    fun addLocationListener(listener: LocationListener) {
        mapView?.locationManager?.locationProvider?.addListener(listener)
    }

    fun removeLocationListener(listener: LocationListener) {
        mapView?.locationManager?.locationProvider?.removeListener(listener)
    }

    /**
     * onStart also calls resume, so a start followed by a resume calls the presenter's resume
     * twice.
     */
    override fun onResume() {
        targetPresenter?.resume()
    }

    override fun onPause() {
        targetPresenter?.pause()
    }

    /**
     * Only the presenter's own request code starts direction tracking; any other code is ignored.
     */
    fun onRequestPermissionResult(requestCode: Int) {
        when (requestCode) {
            TargetPresenter.PERMISSION_REQUEST_CODE -> targetPresenter?.startDirectionTracking()
        }
    }

    override fun onFindViews(view: View?) {
        switchButton = context.findViewById(R.id.target_mode_switch)
        (switchButton as? ImageView)?.setImageDrawable(DefaultIcons.switcher())

        mapView = context.findViewById(R.id.frg_map_map_view)
        targetFeatureRelativeLayout = context.findViewById(R.id.frg_map_target_rel)
        targetCompassView = context.findViewById(R.id.frg_map_target_compass_view)
        targetFeatureButton = context.findViewById(R.id.frg_map_feature_direction)

        // Markers are drawn into the map's own graphics manager, while track updates are read from
        // the track manager's separate graphics manager.
        graphicsManager = mapView?.graphicsManager
    }

    override fun onSetListeners() {
        switchButton?.setOnClickListener {
            targetPresenter?.onModeSwitcherDidClick()
        }
        // Each call registers a new listener, so calling onSetListeners twice delivers every
        // update twice.
        mapView?.trackManager?.graphicsManager?.addGraphicsListener(object : GraphicsListener {
            override fun onInvalidate(message: String?) {
                // Other invalidation messages are ignored; the geometry is passed on even when it
                // is null.
                if (message == TrackService.MESSAGE_GEOMETRY_DID_UPDATE) {
                    try {
                        // graphics 2 of the track manager holds the track geometry
                        val line: Geometry? = mapView?.trackManager?.graphicsManager?.getGraphics(2)?.geometry
                        targetPresenter?.onTrackGeometryDidUpdate(line)
                    } catch (ignored: Exception) {
                    }
                }
            }

            override fun onAdded(graphics: Graphics?, replacedGraphics: Graphics?) {

            }

            override fun onClear() {

            }

            override fun onClicked(graphics: Graphics?) {

            }

            override fun onRemoved(graphics: Graphics?) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

    }

    /**
     * Both listeners are added as a pair; targetViewRemoveListener expects the same pair back.
     */
    override fun targetViewAddListener(listener: TransformationListener, renderListener: RenderListener) {
        mapView?.addTransformationListener(listener)
        mapView?.addRendererListener(renderListener)
    }

    override fun targetViewRemoveListener(listener: TransformationListener, renderListener: RenderListener) {
        mapView?.removeTransformationListener(listener)
        mapView?.removeRendererListener(renderListener)
    }

    override fun setTargetButton(isVisible: Boolean) {
        // INVISIBLE keeps the layout space, whereas the switch button uses GONE and gives it up.
        targetFeatureRelativeLayout?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun setCompassView(isTargetVisible: Boolean, needsCircularRuler: Boolean, useMiles: Boolean) {
        val compassView: CompassView? = targetCompassView
        val customCircularRuler: CircularRuler? = context.findViewById(R.id.frg_map_circular_ruler)
        // A ruler that exists and reports isUnknown hides both views whatever the flags say.
        // Otherwise, with needsCircularRuler false and isTargetVisible true, the compass is
        // VISIBLE and the ruler GONE. When there is no ruler, the compass follows the flags alone.
        if (customCircularRuler == null || !customCircularRuler.isUnknown) {
            compassView?.visibility = if (needsCircularRuler || isTargetVisible) View.VISIBLE else View.GONE
            customCircularRuler?.visibility = if (needsCircularRuler) View.VISIBLE else View.GONE
        } else {
            compassView?.visibility = View.GONE
            customCircularRuler.visibility = View.GONE
        }
        // Set in every branch, so the unit follows useMiles even while the ruler is hidden.
        customCircularRuler?.isMetric = !useMiles
    }

    override fun setAddFeature(isVisible: Boolean) {
        targetFeatureButton?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun putTargetMarker(id: Int, geopoint: GeoPoint) {
        try {
            // getMapPoint gives null for a point without a spatial reference, for layers not yet
            // drawn, or on a failed projection. A retry is scheduled only for the undrawn case; in
            // the other cases the marker is dropped without notice.
            val geoPoint: GeoPoint? = getMapPoint(geopoint)
            if (geoPoint == null) {
                // map layers are not drawn yet: retry on the next draw
                if (mapView?.isDrawLayers == false) {
                    // On the next begin-draw the listener removes itself and then calls
                    // putTargetMarker again, which schedules a new retry if the layers are still
                    // not drawn.
                    val listener = object : RenderListener {
                        override fun onBeginDraw(view: MapView) {
                            try {
                                view.removeRendererListener(this)
                            } catch (c: Exception) {
                            }
                            putTargetMarker(id, geopoint)
                        }

                        override fun onEndDraw(mapView: MapView) {

                        }
                    }
                    // If this runs twice before a draw, each listener still removes itself when
                    // it fires.
                    mapView?.addRendererListener(listener)
                }
                return
            }
            // The marker is keyed by TargetPresenter.TARGET_MARKER_ID; id is forwarded only to the
            // retry.
            val marker = Marker(TargetPresenter.TARGET_MARKER_ID, geoPoint, SVGUtils.getBitmap(R.drawable.img_my_target))
            val symbol = marker.symbol as? MarkerSymbol
            if (symbol != null) {
                val application = ADE.getContext() as Application
                val markerOptions: BrendData.ImagesSet.DrawData? = application.brendData.markerImages.drawData
                if (markerOptions != null) {
                    symbol.size = markerOptions.size
                    symbol.yOffset = markerOptions.yOffset
                    // The x offset is half the configured size, so a size of 48 gives an xOffset
                    // of 24.
                    symbol.xOffset = markerOptions.size / 2
                }
            }
            graphicsManager?.putGraphics(marker)
        } catch (ignored: Exception) {
        }
    }

    override fun setTargetCompass(bearing: Float, diff: Float?) {
        targetCompassView?.bearing = bearing
        targetCompassView?.diff = diff
        // Redraws only after both bearing and diff are set, so the frame uses the new pair.
        targetCompassView?.draw()
    }

    override fun onDestroyView() {

    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    private fun getMapPoint(point: GeoPoint): GeoPoint? {
        return try {
            // A point without a spatial reference cannot be projected, so it yields null.
            val pointReference = point.spatialReference ?: return null

            // When mapView is null the comparison is false, so the else branch runs and, since
            // mapState is also null, returns the point unchanged.
            if (mapView?.isDrawLayers == false) {
                null
            } else {
                val mapState = mapView?.mapState
                if (mapState != null) {
                    val sr = mapState.spatialReference
                    // Points are projected only when the projections differ; a point already in
                    // the map's projection is returned as the same object.
                    if (pointReference.projection != sr.projection)
                        point.castToProjection(sr)
                    else
                        point
                } else
                    point
            }
        }
        catch (ignored: Exception) {
            null
        }
    }
}
