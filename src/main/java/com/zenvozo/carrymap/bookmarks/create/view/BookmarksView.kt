/*
 * Connects a show-bookmarks button and a bookmark-name dialog to a map view, holding the activity
 * only weakly. onFindViews resolves the button, its icon and the map view through RIDContainer,
 * and onSetListeners then attaches a click handler plus render and layer listeners, so it must run
 * after onFindViews or nothing gets attached. The button is shown only while the map draws layers
 * with a known spatial reference. Creating a bookmark records its type and hands off to the
 * presenter, which calls back into showDialog; confirming reads the current map state into
 * parameters for the Callback. Showing the list starts BookmarksActivity for a result, and
 * onActivityResult moves the camera to the chosen bookmark.
 */
package com.zenvozo.carrymap.bookmarks.create.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.carrymap.bookmarks.Router
import com.zenvozo.carrymap.bookmarks.create.model.Bookmark
import com.zenvozo.carrymap.bookmarks.create.model.BookmarkExtent
import com.zenvozo.carrymap.bookmarks.create.model.ExtentBookmarkParams
import com.zenvozo.carrymap.bookmarks.create.model.FeatureBookmarkParams
import com.zenvozo.carrymap.bookmarks.create.model.IBookmark
import com.zenvozo.carrymap.bookmarks.create.presenter.IBookmarksPresenter
import com.zenvozo.carrymap.bookmarks.show.RIDContainer
import com.zenvozo.carrymap.bookmarks.show.view.BookmarkType
import com.zenvozo.carrymap.bookmarks.show.view.BookmarksActivity
import com.zenvozo.carrymap.keyboard.KeyboardUtils
import com.zenvozo.carrymap.mvp.view.ILifecycleView
import com.zenvozo.carrymap.sdk.geometry.Envelope
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.map.MapCamera
import com.zenvozo.carrymap.sdk.map.layer.MapLayer
import com.zenvozo.carrymap.sdk.view.map.MapView
import com.zenvozo.carrymap.sdk.view.map.listener.LayerListener
import com.zenvozo.carrymap.sdk.view.map.listener.RenderListener
import com.zenvozo.iservices.ILog
import java.lang.ref.WeakReference

class BookmarksView(val weakActivity: WeakReference<Activity>?) : IBookmarksView,
    ILifecycleView {

    companion object {
        private const val TAG = "BookmarksView"
        /**
         * Key under which onActivityResult reads the chosen bookmark from the result intent.
         */
        val KEY_INTENT_BOOKMARK = "$TAG.key_intent_bookmark"
        /**
         * Matched in onActivityResult, so only results from the list started by showBookmarks are
         * handled.
         */
        val requestCodeShowBookmarks = 4567
    }

    var listener: BookmarkListener? = null
    var router: Router? = null
    var presenter: IBookmarksPresenter? = null
    var mapView: MapView? = null
    var logEvent: ILog? = null

    private var showBookmarksButton: RelativeLayout? = null
    private var inputMaterialDialog: MaterialDialog? = null
    /**
     * Last type passed to createBookmark or showBookmarks; the dialog handlers branch on it, and
     * while it is null confirming the dialog does nothing.
     */
    private var bookmarkType: BookmarkType? = null
    private var keyboardUtils: KeyboardUtils? = null

    private val activity: Activity?
        get() = weakActivity?.get()

    init {
        // Created only if the activity is still alive at construction; otherwise showMessage
        // cannot reopen the keyboard after dismissal.
        activity?.let { keyboardUtils = KeyboardUtils(it, Handler(Looper.getMainLooper())) }
    }

    override fun onSetListeners() {
        showBookmarksButton?.setOnClickListener {
            // Any failure while getting or projecting the full extent to WGS84 leaves the envelope
            // null, and the list is still opened.
            var envelope: Envelope? = null
            try {
                envelope = getMapExtent()?.castToProjection(SpatialReference.wgs84())
            }catch (err : Exception){
                envelope = null
            }

            showBookmarks(BookmarkType.EXTENT(envelope))
        }
        // TODO: 考虑是否应该用RenderLisenter
        renderListener = object : RenderListener {
            override fun onBeginDraw(mapView: MapView?) {
                try {
                    val mapState = if (mapView != null && mapView.isDrawLayers) {
                        mapView.mapState
                    } else {
                        null
                    }
                    val hideTools = mapState == null || mapState.spatialReference.isUnknown
                    setBookmarksVisibility(!hideTools)
                }catch (e : Exception){

                }
            }

            override fun onEndDraw(mapView: MapView?) {

            }
        }
        // Kept in a field so onDestroyView can remove this exact instance.
        renderListener?.let { mapView?.addRendererListener(it) }

        // Loading or removing a layer can change the map state, so both re-check the button's
        // visibility.
        layerListener = object : LayerListener {
            override fun onAdded(mapView: MapView?, mapLayer: MapLayer?) {

            }

            override fun onConflict(mapView: MapView?, conflict: MapView.Conflict?) {

            }

            override fun onLoaded(
                mapView: MapView?,
                mapLayer: MapLayer?,
                isSendingRequests: Boolean
            ) {
                updateButtonVisibility()
            }

            override fun onRemoved(mapView: MapView?, mapLayer: MapLayer?) {
                updateButtonVisibility()
            }

            override fun onReinit(mapView: MapView?) {

            }

        }
        layerListener?.let { mapView?.addLayerListener(it) }
    }

    private var renderListener: RenderListener? = null
    private var layerListener: LayerListener? = null
    /**
     * With no RIDContainer.shared nothing is resolved. The icon view is looked up inside the
     * button, so a missing button leaves the default icon in place.
     */
    override fun onFindViews(view: View?) {
        RIDContainer.shared?.let { container ->
            container.showBookmarksButtonViewRID?.let {
                showBookmarksButton = view?.findViewById(it)
            }

            var imageView: ImageView? = null
            container.showBookmarksButtonImageViewRID?.let {
                imageView = showBookmarksButton?.findViewById(it)
            }

            container.showBookmarksButtonImage?.let {
                imageView?.setImageDrawable(it)
            }

            // The map view is looked up in the activity, not in the passed view.
            mapView = activity?.findViewById(container.mapViewRID)
        }
    }

    fun setBookmarksVisibility(isVisible: Boolean) {
        if (isVisible) {
            showBookmarksButton?.visibility = View.VISIBLE
        } else {
            showBookmarksButton?.visibility = View.GONE
        }
    }

    /**
     * 创建书签
     */
    fun createBookmark(bookmarkType: BookmarkType) {
        this.bookmarkType = bookmarkType
        logEvent?.logEvent("create_bookmark")
        presenter?.onAddBookmarkClicked(bookmarkType)
    }

    /**
     * 展示书签列表
     */
    fun showBookmarks(bookmarkType: BookmarkType) {
        this.bookmarkType = bookmarkType
        logEvent?.logEvent("show_all_bookmarks")
        val bundle = Bundle()
        bundle.putSerializable(BookmarksActivity.KEY_INTENT_BOOKMARK, bookmarkType)
        bundle.putSerializable(BookmarksActivity.KEY_INTENT_LOG_EVENT, logEvent)
        router?.startActivityForResult(
            BookmarksActivity::class.java,
            bundle,
            requestCodeShowBookmarks
        )
    }

    /**
     * Same rule as the render listener, but read from the field. For example, isDrawLayers false
     * gives a null state and the button becomes GONE; an exception also hides it.
     */
    private fun updateButtonVisibility() {
        val mapState = try {
            if (mapView?.isDrawLayers == true) {
                mapView?.mapState
            } else {
                null
            }
        }catch (err:Exception){
            null
        }
        val isSRCorrect = !(mapState == null || mapState.spatialReference.isUnknown)
        setBookmarksVisibility(isSRCorrect)

    }

    override fun onResume() {
        // Bound on resume and unbound on pause, so presenter calls reach this view only while it
        // is resumed.
        presenter?.bindView(this)
    }

    override fun onPause() {
        presenter?.unbindView()
    }

    override fun onSaveInstanceState(outState: Bundle) {

    }

    /**
     * Falls back to scale 0.0, a null point and an all-NaN extent when the map is not drawing, has
     * no fitted bounds or throws. The bounds are projected to WGS84 before their corners are read.
     * A failure while reading the centre keeps the extent but leaves the point null.
     */
    private fun getExtentBookmarkParams(): ExtentBookmarkParams {
        var scale: Double = 0.0
        var point: GeoPoint? = null
        var extent: BookmarkExtent = BookmarkExtent(Double.NaN, Double.NaN, Double.NaN, Double.NaN)
        try {
            if (mapView?.isDrawLayers == true) {
                mapView?.mapState?.let { mapState ->
                    scale = mapState.geodesicalScale
                    mapState.fittedBounds?.let {
                        it.project(SpatialReference.wgs84())
                        extent =
                            BookmarkExtent(it.xMin, it.yMin, it.xMax, it.yMax)
                        try {
                            point = it.center
                            point?.project(SpatialReference.wgs84())
                        } catch (err: Exception) {

                        }
                    }
                }
            }
        }catch (err : Exception){

        }

        return ExtentBookmarkParams(point, scale, extent)
    }

    /**
     * Returns null when the type carries no point, which makes confirming the dialog do nothing.
     * The scale is planar and falls back to 0.0 when the map is not drawing or throws.
     */
    private fun getFeatureBookmarkParams(bookmarkType: BookmarkType.FEATURE): FeatureBookmarkParams? {
        bookmarkType.geoPoint?.let { point ->
            var scale: Double = 0.0
            try {
                scale = if (mapView?.isDrawLayers == true) {
                    mapView?.mapState?.planarScale ?: 0.0
                }else {
                    0.0
                }
            }catch (err:Exception){
                scale = 0.0
            }
            return FeatureBookmarkParams(point, scale)
        }
        return null
    }

    private fun onOpenBookmark(bookmark: IBookmark) {
        listener?.hideMenu()
        val scale = bookmark.scale
        // A bookmark without a point cannot be opened. With no scale stored, the camera is
        // centered on the point at the default scale. Extent bookmarks store the geodesic scale,
        // feature bookmarks the planar one.
        val point = bookmark.point ?: return
        val scaleType = if (bookmark is Bookmark) MapCamera.ScaleType.GEODESIC else MapCamera.ScaleType.PLANAR
        val mapCamera =
            scale?.let { MapCamera(point, it, scaleType) } ?: MapCamera(point)
        // Failures while moving the camera are ignored, so a bad bookmark leaves the map where it
        // is.
        try {
            mapView?.setMapCamera(mapCamera, true)
        }catch (err : Exception){

        }
    }

    private fun getMapExtent(): Envelope? {
        return try {
            mapView?.mapState?.fullExtent
        }catch (err : Exception){
            null
        }
    }

    override fun showDialog(message: String, defaultName: String, callback: IBookmarksView.Callback) {
        // Without a live activity no dialog appears and the callback is never called.
        val activity = activity ?: return
        // With autoDismiss off, neither button closes the dialog; it stays until hideInputDialog
        // runs. The false argument to input disallows an empty name.
        val builder = MaterialDialog.Builder(activity)
            .positiveText(RIDContainer.shared?.texts?.bookmark_dlg_btn_ok ?: "")
            .negativeText(RIDContainer.shared?.texts?.bookmark_dlg_btn_cancel ?: "")
            .inputType(InputType.TYPE_CLASS_TEXT)
            .cancelable(false)
            .autoDismiss(false)
            .title(message)
            .input(
                null,
                defaultName,
                false,
                {_,_ ->}
            )

        // Parameters are read when the user confirms, so they reflect the map at that moment
        // rather than when the dialog opened.
        builder.onPositive { dialog, _ ->
            dialog.inputEditText?.text?.toString()?.let { inputName ->
                bookmarkType?.let {
                    when (it) {
                        is BookmarkType.EXTENT -> {
                            val extentBookmarkParams = getExtentBookmarkParams()
                            callback.onPositiveButtonClicked(
                                inputName,
                                extentBookmarkParams.scale,
                                extentBookmarkParams.geoPoint,
                                extentBookmarkParams.extent
                            )
                        }
                        is BookmarkType.FEATURE -> {
                            // A feature type without a point returns here, leaving the dialog open
                            // with no callback.
                            val featureBookmarkParams = getFeatureBookmarkParams(it) ?: return@onPositive

                            callback.onPositiveButtonClicked(
                                inputName,
                                featureBookmarkParams.scale,
                                featureBookmarkParams.geoPoint
                            )
                        }
                    }
                }
            }
        }

        // Only notifies; closing the dialog is left to the callback side.
        builder.onNegative { _, _ ->
            callback.onCancelButtonClicked()
        }

        inputMaterialDialog = builder.show()

        // Enter or the IME done action takes the same path as the positive button. Returning false
        // leaves the event unconsumed.
        inputMaterialDialog?.inputEditText?.setOnEditorActionListener { _, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                inputMaterialDialog?.inputEditText?.text?.toString()?.let { inputName ->
                    bookmarkType?.let {
                        when (it) {
                            is BookmarkType.EXTENT -> {
                                val extentBookmarkParams = getExtentBookmarkParams()
                                callback.onPositiveButtonClicked(inputName, extentBookmarkParams.scale, extentBookmarkParams.geoPoint, extentBookmarkParams.extent)
                            }
                            is BookmarkType.FEATURE -> {
                                val featureBookmarkParams = getFeatureBookmarkParams(it) ?: return@setOnEditorActionListener false
                                callback.onPositiveButtonClicked(inputName, featureBookmarkParams.scale, featureBookmarkParams.geoPoint)
                            }
                        }
                    }
                }
            }
            false
        }
    }

    override fun hideInputDialog() {
        // Once the reference is dropped, the dismiss listener in showMessage has no input field to
        // refocus.
        inputMaterialDialog?.hide()
        inputMaterialDialog = null
    }

    override fun showMessage(title: String?, description: String?) {
        val activity = activity ?: return
        val builder = MaterialDialog.Builder(activity)
            .positiveText(RIDContainer.shared?.texts?.bookmark_dlg_btn_ok ?: "")

        // After a message such as a name error is closed, focus and the keyboard return to the
        // still-open name input.
        builder.dismissListener {
            inputMaterialDialog?.inputEditText?.requestFocus()
            keyboardUtils?.show()
        }

        title?.let { builder.title(it) }

        description?.let { builder.content(it) }

        builder.show()
    }

    override fun showToast(message : String) {
        val activity = activity ?: return
        Toast.makeText(activity , message, Toast.LENGTH_LONG).show()
    }

    /**
     * 隐藏菜单
     */
    override fun hideMenu() {
        listener?.hideMenu()
    }

    override fun onDestroyView() {
        inputMaterialDialog = null
        // Listeners are removed before mapView is cleared; clearing it first would leave them
        // registered on the map.
        renderListener?.let { mapView?.removeRendererListener(it) }
        layerListener?.let { mapView?.removeLayerListener(it) }
        mapView = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == requestCodeShowBookmarks
            && resultCode == Activity.RESULT_OK
            && data != null) {
            // A payload that is not an IBookmark is ignored by the safe cast.
            val bookmark = data.getSerializableExtra(KEY_INTENT_BOOKMARK) as? IBookmark
            bookmark?.let { onOpenBookmark(it) }
        }
    }
}
