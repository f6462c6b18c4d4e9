/*
 * Hosts the feature-creation panel: when inflation finishes it builds a view handler with
 * FeatureCreation.Builder, gives it to a FeatureInfoViewController together with the list and
 * menu, and adds a list header with the layer row. applyInfoPanel must be called next, because the
 * bottom Save/Cancel bar is found through the stored InfoPanel's activity. That call wires the bar
 * to the handler and reports the starting state and drawing type. The accessory is shared by the
 * controller, the handler and the header UI, and a reload refreshes the controller and the header
 * from its uiData.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view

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

import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.DefaultIcons
import com.zenvozo.carrymap.base.core.IconStyle
import com.zenvozo.carrymap.base.core.SimpleIconName
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation.DrawingType
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation.UIState
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.presenter.IFeatureCreationViewHandler
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.FeatureInfo
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils.FeatureInfoUtils
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view.FeatureInfoViewController
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.InfoPanel
import com.zenvozo.carrymap.images.model.ImageItem

import java.lang.ref.WeakReference

class FeatureCreationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), IFeatureCreationView {

    /**
     * Shared state: the same instance goes to the controller and to the handler built in
     * onFinishInflate, so all three read and write one uiData.
     */
    val accessory = FeatureCreation.Accessory()
    val viewController = FeatureInfoViewController<IFeatureCreationViewHandler>(accessory)

    /**
     * These properties are not cached and call findViewById on every read. The list and fragment
     * frame are typed non-null, so their ids must exist in the inflated layout or a read will
     * fail.
     */
    private val featureCreationViewList: ExpandableListView
        get() = findViewById(R.id.featureCreationViewList)

    private val featureCreationViewMenu: LinearLayout?
        get() = findViewById(R.id.featureCreationViewMenu)

    private val featureCreationViewGeoParams: FrameLayout?
        get() = findViewById(R.id.featureCreationViewGeoParams)

    private val featureCreationViewCoordinatesInputFrame: FrameLayout?
        get() = findViewById(R.id.featureCreationViewCoordinatesInputFrame)
    private val featureCreationViewFragmentFrame: FrameLayout
        get() = findViewById(R.id.featureCreationViewFragmentFrame)

    /**
     * This is null until applyInfoPanel stores a panel, or after the weak reference is cleared.
     * Every use goes through ?., so calls then do nothing.
     */
    val bottomView: View?
        get() = accessory.uiData.infoPanel?.get()?.activity?.findViewById(R.id.frg_map_bottom_menu)

    private val headerUI = HeaderUI()

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The handler exists only inside the controller from here on; every click listener below
        // reaches it through getHandler().
        val handler = FeatureCreation.Builder().createViewHandler(this, accessory)
        viewController.onFinishInflate(
            handler, featureCreationViewList, null, featureCreationViewMenu
        )
        // Runs after the controller has its handler and geometry UI, both of which the header
        // setup uses.
        setupHeader()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The bottom menu belongs to the activity and outlives this view. Clearing its listeners
        // drops the lambdas that capture this view's controller.
        accessory.keyboardHeightProvider.setActivity(null)
        bottomView?.findViewById<View>(R.id.featureCreationViewButtonCancel)?.setOnClickListener(
            null
        )
        bottomView?.findViewById<View>(R.id.featureCreationViewButtonSave)?.setOnClickListener(
            null
        )
    }

    fun applyInfoPanel(
        infoPanel: InfoPanel, state: UIState, drawingType: DrawingType
    ) {
        // Kept weak so this view does not keep the panel alive; bottomView reads the activity
        // through it.
        accessory.uiData.infoPanel = WeakReference(infoPanel)

        // Black at alpha 60 of 255 for the shadow over an opaque white back. The shadow height
        // falls back to 0 when no resources are available, and toInt() truncates it, so 4.7
        // becomes 4 pixels.
        val shadowColor = Color.argb(60, 0, 0, 0)
        val shadowHeight = context?.resources?.getDimension(R.dimen.shadow_elevation) ?: 0f
        val backColor = Color.argb(255, 255, 255, 255)
        bottomView?.findViewById<View>(R.id.frg_map_bottom_menu_back)?.background =
            FeatureInfoUtils.generateBackgroundWithShadow(
                bottomView, backColor, shadowColor, shadowHeight.toInt()
            )
        bottomView?.visibility = View.VISIBLE

        bottomView?.findViewById<Button>(R.id.featureCreationViewButtonSave)?.setText(R.string.feature_creation_create)
        bottomView?.findViewById<View>(R.id.featureCreationViewButtonCancel)
            ?.setOnClickListener {
                viewController.getHandler()?.featureCreationViewCancelDidTap()
            }
        bottomView?.findViewById<View>(R.id.featureCreationViewButtonSave)?.setOnClickListener {
            viewController.getHandler()?.featureCreationViewSaveDidTap()
        }

        // Only these two types change the coordinates frame; any other drawing type leaves its
        // visibility as it was.
        when (drawingType) {
            DrawingType.STRAIGHT_LINE -> {
                featureCreationViewCoordinatesInputFrame?.visibility = View.VISIBLE
            }

            DrawingType.FREEHAND -> {
                featureCreationViewCoordinatesInputFrame?.visibility = View.GONE
            }

            else -> Unit
        }

        // The handler is told of the load last, after the buttons, frames and menu are ready.
        viewController.reloadMenuItems(context)
        viewController.getHandler()?.featureCreationViewDidLoad(state, drawingType)
    }

    /**
     * Builds the list header: a layer row with an arrow, a checkbox shown checked in disabled
     * style and the layer name, plus the object and attachment views that HeaderUI later updates
     * in apply.
     */
    private fun setupHeader() {
        val headerView =
            View.inflate(context, R.layout.feature_creation_list_header, null)
        headerView.findViewById<ImageView>(R.id.feature_creation_layer_arrow)
            .setImageDrawable(DefaultIcons.marked_arrow(false))
        headerUI.layerUI.checkbox =
            headerView.findViewById<ImageView>(R.id.feature_creation_layer_checkbox).also {
                it.setImageDrawable(SimpleIconName.img_checkbox_on.cell(IconStyle.DISABLED))
            }
        headerUI.layerUI.textView =
            headerView.findViewById<TextView>(R.id.feature_creation_layer_name)
        headerUI.objectLayout =
            headerView.findViewById<View>(R.id.feature_creation_object_layout)
        headerUI.attachmentsTopBorder = headerView.findViewById(R.id.feature_creation_attachments_top_border)

        // This binds the geometry-params frame in this view, not a view inside the header; setup
        // does nothing if the frame is missing.
        viewController.getGeometryParamsUI().setup(featureCreationViewGeoParams)

        headerView.findViewById<View>(R.id.callout_object_subtitle).visibility = View.GONE

        headerView.findViewById<View>(R.id.feature_creation_layer_layout).setOnClickListener {
            viewController.getHandler()?.featureCreationViewLayerDidTap()
        }

        viewController.setupHeader(context, headerView, headerView)
        featureCreationViewList?.addHeaderView(headerView)
    }

    override fun getFeatureInfoViewContent(): List<FeatureInfo.Group> {
        return viewController.getContent()
    }

    override fun getFeatureInfoViewAttachmentsData(): List<ImageItem> {
        return viewController.attachmentsData
    }

    override fun setFeatureInfoViewAttachmentsData(data: List<ImageItem>) {
        viewController.attachmentsData = data
    }

    override fun featureInfoViewReload() {
        viewController.reload(context)
        // Controller content is reloaded first, then the header shows the layer data from the
        // shared accessory.
        headerUI.apply(accessory.uiData)
    }

    override fun featureInfoViewSetCoordinates(coordinates: String?) {
        // Null coordinates are passed on as an empty string.
        viewController.setCoordinates(coordinates.orEmpty())
    }

    override fun featureInfoViewHideCoordinatesView() {
        viewController.hideCoordinatesView()
    }

    override fun getFeatureCreationViewFrameLayout(): View? {
        return featureCreationViewCoordinatesInputFrame
    }

    // The fragment frame intercepts touches while user interaction is disabled
    override fun featureCreationViewSetUserInteractionEnabled(enabled: Boolean) {
        // Both flags are the inverse of enabled, so enabled=false makes the frame focusable and
        // clickable.
        featureCreationViewFragmentFrame.isFocusable = !enabled
        featureCreationViewFragmentFrame.isClickable = !enabled
    }
}
