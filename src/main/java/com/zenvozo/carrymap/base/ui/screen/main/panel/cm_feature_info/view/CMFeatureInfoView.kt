/*
 * Shows a map feature's details and switches between a read-only layout and an edit layout.
 * onFinishInflate creates a handler through CMFeatureInfo.Builder and connects it, together with
 * the list, web and menu child views, to a FeatureInfoViewController. applyInfoPanel stores the
 * panel in the shared accessory, styles the activity's bottom menu and tells the handler the view
 * has loaded. featureInfoViewReload then reads the model's read-only flag. It swaps the
 * short-content layout and the geometry parameters UI only when that flag changes, and it wires or
 * hides the Save and Cancel buttons. The button listeners are removed again when the view is
 * detached.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.DefaultIcons
import com.zenvozo.carrymap.base.core.MapIconName
import com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.CMFeatureInfo
import com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.presenter.ICMFeatureInfoViewHandler
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.FeatureInfo
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.presenter.IFeatureInfoViewHandler
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils.FeatureInfoUtils
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view.FeatureInfoEditText
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view.FeatureInfoViewController
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.InfoPanel
import com.zenvozo.carrymap.images.model.ImageItem
import com.zenvozo.carrymap.sdk.view.identify.IdentifyView

import java.lang.ref.WeakReference

class CMFeatureInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr), ICMFeatureInfoView {

    /**
     * Looked up in the activity's own view hierarchy, not inside this view, on every read; it is
     * null while the accessory gives no info panel or activity.
     */
    val bottomView: View?
        get() = accessory.getFeatureInfoAccessoryInfoPanel()?.activity?.findViewById(R.id.frg_map_bottom_menu)

    /**
     * The same accessory is passed to the controller and to the handler built in onFinishInflate,
     * so the panel set by applyInfoPanel is visible to both.
     */
    val accessory = CMFeatureInfo.Accessory()

    val viewController =
        FeatureInfoViewController<ICMFeatureInfoViewHandler>(accessory)

    /**
     * Each of these getters runs findViewById again on every access and caches nothing, so after
     * setupShortContent replaces the short-content layout they return its new views.
     */
    private val contentFeatureViewList: ExpandableListView
        get() = findViewById(R.id.contentFeatureViewList)
    private val contentFeatureViewWeb: IdentifyView?
        get() = findViewById(R.id.contentFeatureViewWeb)
    private val contentFeatureViewMenu: LinearLayout?
        get() = findViewById(R.id.contentFeatureViewMenu)
    /**
     * Every read also sets the coordinates and arrows icons again; the !! throws if the layout has
     * no coordinates container.
     */
    private val contentFeatureViewCoords: RelativeLayout
        get() {
            val coordsView =
                findViewById<RelativeLayout>(R.id.contentFeatureViewCoords)
            coordsView!!.findViewById<ImageView>(R.id.contentFeatureViewCoordinatesIcon)
                .setImageDrawable(MapIconName.img_search_location.coordinates_bar())
            coordsView.findViewById<ImageView>(R.id.contentFeatureViewArrows)
                .setImageDrawable(DefaultIcons.switcher())
            return coordsView
        }
    private val contentFeatureViewCoordinates: TextView
        get() = findViewById(R.id.contentFeatureViewCoordinates)
    private val contentFeatureViewGeoParams: FrameLayout?
        get() = findViewById(R.id.contentFeatureViewGeoParams)
    private val callout_object_name: FeatureInfoEditText
        get() = findViewById(R.id.callout_object_name)
    private val contentFeatureViewShortContentFrame: FrameLayout
        get() = findViewById(R.id.contentFeatureViewShortContentFrame)
    private val callout_object_subtitle: TextView
        get() = findViewById(R.id.callout_object_subtitle)
    private val featureCreationViewCoordinatesInputFrame: FrameLayout?
        get() = findViewById(R.id.featureCreationViewCoordinatesInputFrame)

    /**
     * The read-only layout, installed first by onFinishInflate.
     */
    private val _shortContentViewResId = R.layout.short_content_view
    /**
     * The edit layout, installed when the model becomes writable.
     */
    private val _shortContentEditResId = R.layout.short_content_edit

    /**
     * Starts as true to match the read-only layout installed at inflation. The first read-only
     * reload therefore inflates nothing, while the first edit reload swaps layouts.
     */
    private var _isLastIsReadOnly = true

    override fun onFinishInflate() {
        super.onFinishInflate()

        //Build view
        val builder = CMFeatureInfo.Builder()
        // The handler is created before any wiring because the controller needs it in
        // onFinishInflate below.
        val featureInfoViewHandler = builder.createViewHandler(this, accessory)

        // Passes false because the controller has no handler yet; the call right after wires it,
        // using the menu view from this freshly inflated layout.
        setupShortContent(_shortContentViewResId, false)
        viewController.onFinishInflate(
            newHandler = featureInfoViewHandler,
            newListView = contentFeatureViewList,
            newCMFView = contentFeatureViewWeb,
            newMenuView = contentFeatureViewMenu
        )
        viewController.setupCoordinatesView(contentFeatureViewCoords, contentFeatureViewCoordinates)

        // Runs after the controller has its list view, since the header is added to that list.
        setupHeader()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The buttons belong to the activity, not to this view, and their listeners refer to this
        // view's controller, so they are cleared when the view leaves the window.
        bottomView?.findViewById<View?>(R.id.featureCreationViewButtonCancel)?.setOnClickListener(null)
        bottomView?.findViewById<View?>(R.id.featureCreationViewButtonSave)?.setOnClickListener(null)
    }

    fun applyInfoPanel(infoPanel: InfoPanel) {
        // A weak reference, so this view does not keep the info panel alive.
        accessory.infoPanel = WeakReference(infoPanel)
        // The shadow colour is black at alpha 60 of 255, about 24%, and the background is opaque
        // white. The corner size falls back to 0 when there is no context.
        val color = Color.argb(60, 0, 0, 0)
        val corner = context?.resources?.getDimension(R.dimen.shadow_elevation) ?: 0f
        val bgColor = Color.argb(255, 255, 255, 255)

        bottomView?.findViewById<View?>(R.id.frg_map_bottom_menu_back)
            ?.setBackground(
                FeatureInfoUtils.generateBackgroundWithShadow(
                    bottomView,
                    bgColor,
                    color,
                    corner.toInt()
                )
            )

        // Called last, so the handler sees the panel and the styled bottom menu.
        viewController.getHandler()?.cmFeatureInfoViewDidLoad()
    }

    private fun setupHeader() {
        // Inflated with no parent; it is handed to the controller and then added as the list's
        // header.
        val v =
            View.inflate(context, R.layout.feature_info_attachments, null)
        viewController.setupHeader(context, this, v)
        viewController.getGeometryParamsUI().setup(contentFeatureViewGeoParams)
        callout_object_name.maxLines = 1
        callout_object_name.setLines(1)
        callout_object_name.setSingleLine()
        contentFeatureViewList?.addHeaderView(v)
    }

    /**
     * Replaces whatever the frame holds. When asked, it reconnects the controller to the new
     * layout's menu and moves the attachments header into the new view. It stops early when there
     * is no handler or no attachments parent.
     */
    private fun setupShortContent(layoutResId: Int, isNeedRefreshController: Boolean = true) {
        val view = View.inflate(context, layoutResId, null)
        contentFeatureViewShortContentFrame.removeAllViews()
        contentFeatureViewShortContentFrame.addView(view)
        if (isNeedRefreshController) {
            val viewFooter = view.findViewById<LinearLayout?>(R.id.contentFeatureViewMenu)
            val handler = viewController.getHandler() ?: return
            viewController.onFinishInflate(
                handler,
                contentFeatureViewList,
                contentFeatureViewWeb,
                viewFooter
            )

            viewController.setupHeader(context, view, viewController.getAttachmentsParent() ?: return)
        }
    }

    //************************************************************************************************************************
    // ICMFeatureInfoView
    //************************************************************************************************************************

    override fun getFeatureInfoViewContent(): List<FeatureInfo.Group> {
        return viewController.getContent()
    }

    override fun getFeatureInfoViewAttachmentsData(): List<ImageItem> {
        return viewController.attachmentsData
    }

    override fun setFeatureInfoViewAttachmentsData(value: List<ImageItem>) {
        viewController.attachmentsData = value
    }

    override fun featureInfoViewReload() {
        // Falls back to read-only when the panel, its source or its model is missing.
        val isReadOnly = accessory.infoPanel?.get()?.infoSource?.model?.isReadOnly() ?: true

        if (isReadOnly) {
            // The layout is swapped only on an edit to read-only transition, so repeated reloads
            // in the same mode keep the existing views.
            if (!_isLastIsReadOnly) {
                setupShortContent(_shortContentViewResId)
                // Passing null disconnects the geometry parameters UI while read-only.
                viewController.getGeometryParamsUI().setup(null)
            }

            callout_object_name.isEnabled = false
            bottomView?.visibility = INVISIBLE

            val lp: RelativeLayout.LayoutParams? =
                contentFeatureViewList.layoutParams as? RelativeLayout.LayoutParams
            // The bottom menu is hidden, so the list may reach the bottom edge.
            lp?.bottomMargin = 0
            contentFeatureViewList.layoutParams = lp
            callout_object_subtitle.visibility = VISIBLE
        } else {
            if (_isLastIsReadOnly) {
                setupShortContent(_shortContentEditResId)
                viewController.getGeometryParamsUI().setup(contentFeatureViewGeoParams)
            }

            val lp: RelativeLayout.LayoutParams? =
                contentFeatureViewList.layoutParams as? RelativeLayout.LayoutParams
            // In edit mode the list keeps a margin equal to the bottom menu height so that the
            // menu does not cover the last rows.
            lp?.bottomMargin = ADE.getDimensionPixelSize(R.dimen.frg_map_bottom_menu_size)
            contentFeatureViewList.layoutParams = lp


            bottomView?.apply {
                visibility = VISIBLE
                findViewById<Button?>(R.id.featureCreationViewButtonSave)?.setText(R.string.dlg_btn_save)

                // Listeners are set on every edit reload, each replacing the previous one, and
                // they call whichever handler the controller holds at tap time.
                findViewById<View?>(R.id.featureCreationViewButtonCancel)
                    ?.setOnClickListener {
                        viewController.getHandler()?.cmFeatureInfoViewCancelDidTap()
                    }

                findViewById<View?>(R.id.featureCreationViewButtonSave)
                    ?.setOnClickListener {
                        viewController.getHandler()?.cmFeatureInfoViewSaveDidTap()
                    }
            }
            callout_object_name.isEnabled = true
            callout_object_subtitle.visibility = GONE
        }

        // Runs after any layout swap, so menu items and content are bound to the views now in
        // place.
        viewController.reloadMenuItems(context)
        viewController.reload(context)
        // Records the mode so the next reload can detect a change.
        _isLastIsReadOnly = isReadOnly
    }

    override fun featureInfoViewSetCoordinates(coordinates: String?) {
        viewController.setCoordinates(
            coordinates ?: ""
        )
    }

    override fun featureInfoViewHideCoordinatesView() {
        viewController.hideCoordinatesView()
    }

    //************************************************************************************************************************
    // Private
    //************************************************************************************************************************
    private fun getString(resId: Int): String? {
        // Null when the accessory has no activity.
        return accessory.getFeatureInfoAccessoryActivity()?.getString(resId)
    }

    override fun getCmFeatureInfoViewCoordsInputFrameLayout(): View? {
        // Null when the current layout has no coordinates input frame.
        return featureCreationViewCoordinatesInputFrame
    }
}
