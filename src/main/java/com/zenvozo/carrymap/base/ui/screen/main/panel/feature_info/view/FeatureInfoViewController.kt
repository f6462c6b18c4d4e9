/*
 * Binds the views of a feature-info panel to a handler and fills them from the source that the
 * accessory supplies. onFinishInflate stores the handler and attaches the field-group adapter to
 * the expandable list. setupHeader and setupCoordinatesView then bind the header, attachment and
 * coordinate views. reload and reloadMenuItems read the current source and push its groups, header
 * data and menu entries into those views. Listeners read the handler field only when they fire,
 * while the adapters and text listeners keep the weak references set in onFinishInflate.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.MapIconName
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.view.GeometryParamsUI
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.FeatureInfo
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.FieldContent
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.IFieldContentsSource
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.fieldContentsSourceGetFieldContent
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.fieldContentsSourceGetGroups
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.getCounterText
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.presenter.IFeatureInfoViewHandler
import com.zenvozo.carrymap.images.model.ImageItem
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.view.identify.IdentifyView

import java.lang.ref.WeakReference

/**
 * Every view field starts as null and is filled by the setup methods, so each view access goes
 * through a safe call and does nothing until its view is bound.
 */
class FeatureInfoViewController<TViewHandler: IFeatureInfoViewHandler>(
    @NonNull accessory: FeatureInfo.IAccessory
) {

    @NonNull
    val accessory: FeatureInfo.IAccessory = accessory

    /**
     * Click listeners read this field only when they fire, so setHandler redirects them. The
     * adapters and text listeners keep the WeakReference handed to them in onFinishInflate and do
     * not follow setHandler.
     */
    @Nullable
    private var handler: TViewHandler? = null

    fun getHandler() : TViewHandler? {
        return handler
    }

    fun setHandler(@Nullable handler: TViewHandler?) {
        this.handler = handler
    }

    @Nullable
    private var coordinatesLayout: View? = null

    fun getCoordinatesLayout() : View? {
        return coordinatesLayout
    }

    fun setCoordinatesLayout(@Nullable coordinatesLayout: View?) {
        this.coordinatesLayout = coordinatesLayout
    }

    @Nullable
    private var coordinatesTextView: TextView? = null

    fun getCoordinatesTextView() : TextView? {
        return coordinatesTextView
    }

    fun setCoordinatesTextView(@Nullable coordinatesTextView: TextView?) {
        this.coordinatesTextView = coordinatesTextView
    }

    @Nullable
    private var menuView: LinearLayout? = null

    fun getMenuView() : LinearLayout? {
        return menuView
    }

    fun setMenuView(@Nullable menuView: LinearLayout?) {
        this.menuView = menuView
    }

    @Nullable
    private var listView: ExpandableListView? = null

    fun getListView() : ExpandableListView? {
        return listView
    }

    fun setListView(@Nullable listView: ExpandableListView?) {
        this.listView = listView
    }

    @Nullable
    private var cmfView: IdentifyView? = null

    fun getCmfView() : IdentifyView? {
        return cmfView
    }

    fun setCmfView(@Nullable cmfView: IdentifyView?) {
        this.cmfView = cmfView
    }

    @Nullable
    private var attachmentsParent: View? = null

    fun getAttachmentsParent() : View? {
        return attachmentsParent
    }

    fun setAttachmentsParent(@Nullable attachmentsParent: View?) {
        this.attachmentsParent = attachmentsParent
    }

    @Nullable
    private var attachmentsLayout: View? = null

    fun getAttachmentsLayout() : View? {
        return attachmentsLayout
    }

    fun setAttachmentsLayout(@Nullable attachmentsLayout: View?) {
        this.attachmentsLayout = attachmentsLayout
    }

    @Nullable
    private var attachmentsView: RecyclerView? = null

    fun getAttachmentsView() : RecyclerView? {
        return attachmentsView
    }

    fun setAttachmentsView(@Nullable attachmentsView: RecyclerView?) {
        this.attachmentsView = attachmentsView
    }

    @Nullable
    private var attachmentsDetail: TextView? = null

    fun getAttachmentsDetail() : TextView? {
        return attachmentsDetail
    }

    fun setAttachmentsDetail(@Nullable attachmentsDetail: TextView?) {
        this.attachmentsDetail = attachmentsDetail
    }

    @Nullable
    private var attachmentsTopBorder: View? = null

    fun getAttachmentsTopBorder() : View? {
        return attachmentsTopBorder
    }

    fun setAttachmentsTopBorder(@Nullable attachmentsTopBorder: View?) {
        this.attachmentsTopBorder = attachmentsTopBorder
    }

    @NonNull
    private val geometryParamsUI = GeometryParamsUI()

    fun getGeometryParamsUI() : GeometryParamsUI {
        return geometryParamsUI
    }

    @NonNull
    private val objectUI = ObjectUI()

    fun getObjectUI() : ObjectUI {
        return objectUI
    }

    /**
     * Returns the groups that the last reload put into the list adapter.
     */
    @NonNull
    fun getContent(): List<FeatureInfo.Group> {
        return _adapter.collection
    }

    @NonNull
    private val _adapter = FeatureInfoAdapter()

    @NonNull
    private val _attachmentsAdapter = FeatureInfoAttachmentsAdapter()

    /**
     * Setting this refreshes the horizontal attachments list and the counter text, and hides the
     * whole attachments layout for an empty list. Before setupHeader binds the views, only the
     * adapter data changes.
     */
    var attachmentsData: List<ImageItem>
        get() = _attachmentsAdapter.data
        set(value) {
            _attachmentsAdapter.data = value
            _attachmentsAdapter.notifyDataSetChanged()

            attachmentsDetail?.text = value.getCounterText()

            attachmentsLayout?.visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
        }

    fun onFinishInflate(
        @NonNull newHandler: TViewHandler,
        @NonNull newListView: ExpandableListView,
        @Nullable newCMFView: IdentifyView?,
        @Nullable newMenuView: LinearLayout?
    ) {
        // The controller keeps a strong reference to the handler, while the adapters and text
        // listeners get weak ones.
        this.handler = newHandler
        this._adapter.handler = WeakReference(newHandler)
        this._attachmentsAdapter.handler = WeakReference(newHandler)

        // Each ObjectUI text type has its own listener, and all of them get the same handler.
        for (textType in ObjectUI.TextType.values()) {
            objectUI.getTextListener(textType).handler = WeakReference(newHandler)
        }
        geometryParamsUI.textListener.handler = WeakReference(newHandler)

        this.menuView = newMenuView
        this.cmfView = newCMFView

        this.listView = newListView

        newListView.setDivider(null)
        // The adapter is the same instance for the controller's whole life, so later reloads only
        // swap its data.
        newListView.setAdapter(_adapter)

        // Returning true consumes the click. The clicked row must contain the value view, because
        // v is asserted non-null and that view is handed on to the handler.
        newListView.setOnChildClickListener { parent: ExpandableListView?, v: View?, groupPosition: Int, childPosition: Int, id: Long ->
            val child = _adapter.getChild(groupPosition, childPosition)
            handler?.featureInfoViewFieldContentDidClick(child, v!!.findViewById(R.id.feature_creation_item_value))

            true
        }
    }

    // region Map
    fun setCoordinates(coordinates: String) {
        // An empty string hides the coordinate bar and shows the attachments top border instead.
        // Any other text shows the bar and hides the border, so only one of the two is visible.
        if (coordinates.isEmpty()) {
            coordinatesLayout?.visibility = View.GONE
            attachmentsTopBorder?.visibility = View.VISIBLE
        } else {
            coordinatesLayout?.visibility = View.VISIBLE
            attachmentsTopBorder?.visibility = View.GONE
        }

        coordinatesTextView?.text = coordinates
    }

    /**
     * Unlike setCoordinates with an empty string, this leaves the attachments top border as it is.
     */
    fun hideCoordinatesView() {
        coordinatesLayout?.visibility = View.GONE
    }

    fun setupCoordinatesView(@NonNull newCoordinatesLayout: View, @NonNull newCoordinatesTextView: TextView) {
        this.coordinatesLayout = newCoordinatesLayout
        this.coordinatesTextView = newCoordinatesTextView

        // Taps on the bar and on its text both trigger the same callback.
        newCoordinatesLayout.setOnClickListener { handler?.featureInfoViewCoordinatesDidClick() }

        newCoordinatesTextView.setOnClickListener { handler?.featureInfoViewCoordinatesDidClick() }

        // The share icon is optional in the layout. When it exists, its click sends the text shown
        // at that moment, not the text at setup time.
        val shareImage = newCoordinatesLayout.findViewById<ImageView>(R.id.contentFeatureViewCoordsShare)
        if (shareImage != null) {
            shareImage.setImageDrawable(MapIconName.img_action_share.coordinates_bar())
            shareImage.setOnClickListener { handler?.featureInfoViewCoordinatesShareDidClick(newCoordinatesTextView.text.toString()) }
        }

        // Returning true marks the long press as handled.
        newCoordinatesTextView.setOnLongClickListener {
            handler?.featureInfoViewCoordinatesDidLongClick(newCoordinatesTextView)
            true
        }
    }
    // endregion

    private fun setupTextView(@NonNull textType: ObjectUI.TextType) {
        // A text type whose listener has no bound text view is skipped entirely.
        val textView = objectUI.getTextListener(textType).textView ?: return

        // With focus turned off, a tap reaches the click listener instead of starting inline
        // editing.
        textView.isFocusable = false
        textView.isFocusableInTouchMode = false
        textView.setOnClickListener(View.OnClickListener {
            // The field content is looked up on each click, so it follows the most recent source.
            // If the source, its field contents or the content for this type is null, the click is
            // ignored.
            val source = accessory.getFeatureInfoAccessorySource() ?: return@OnClickListener
            val fieldContentsSource = source.featureInfoSourceFieldContentsSource ?: return@OnClickListener
            val fieldContent = fieldContentsSource.fieldContentsSourceGetFieldContent(textType) ?: return@OnClickListener
            handler?.featureInfoViewFieldContentDidClick(fieldContent, textView)
        })
        // Only IME_ACTION_DONE reaches the handler, but the listener returns true for every
        // action.
        textView.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                handler?.featureInfoViewEnterDidTap(textView)
            }
            true
        }
    }

    /**
     * The name edit view is bound before the setupTextView loop, because setupTextView skips any
     * type whose text view is still null.
     */
    fun setupHeader(@NonNull context: Context, @NonNull objectParent: View, @NonNull attachmentsParent: View) {
        objectUI.symbolView = objectParent.findViewById(R.id.callout_object_symbol)
        objectUI.subtitleView = objectParent.findViewById(R.id.callout_object_subtitle)

        objectUI.nameEditField.textListener.textView = objectParent.findViewById(R.id.callout_object_name)

        val view = objectParent.findViewById<TextView>(R.id.callout_object_title)
        if (view != null) {
            // The title view is stored only when the layout contains it.
            objectUI.nameViewField.textView = WeakReference(view)
        }

        this.attachmentsParent = attachmentsParent
        attachmentsLayout = attachmentsParent.findViewById(R.id.feature_creation_attachments_layout)
        attachmentsView = attachmentsParent.findViewById(R.id.feature_creation_attachments_view)
        attachmentsDetail = attachmentsParent.findViewById(R.id.feature_creation_attachments_detail)
        attachmentsTopBorder = attachmentsParent.findViewById(R.id.feature_creation_attachments_top_border)

        // Attachment thumbnails scroll horizontally, left to right.
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        attachmentsView?.layoutManager = layoutManager
        attachmentsView?.adapter = _attachmentsAdapter

        for (textType in ObjectUI.TextType.values()) {
            setupTextView(textType)
        }

        objectUI.symbolView?.setOnClickListener(View.OnClickListener {
            handler?.featureInfoViewSymbolDidTap()
        })
    }

    /**
     * Rebuilds the menu from scratch on each call. A null source or an empty item list leaves the
     * menu empty.
     */
    fun reloadMenuItems(@NonNull context: Context) {
        menuView?.removeAllViews()

        for (item in accessory.getFeatureInfoAccessorySource()?.featureInfoSourceGetMenuItems() ?: emptyList()) {
            val menuItem = View.inflate(context, R.layout.menu_item, null)
            // A width of 0 with weight 1 splits the row evenly, so three items each get a third of
            // the width.
            val lp = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f
            )
            menuItem.layoutParams = lp
            val imageView = menuItem.findViewById<ImageView>(R.id.menu_item_image)
            val textView = menuItem.findViewById<TextView>(R.id.menu_item_text)

            imageView.setImageDrawable(item.image)
            textView.setText(item.textRID)

            menuItem.setOnClickListener(View.OnClickListener {
                handler?.featureInfoViewMenuItemDidClick(item)
            })

            menuView?.addView(menuItem)
        }
    }

    /**
     * Does nothing when there is no source. Field contents take priority over the identify (cmf)
     * source, and the header is refreshed in both cases.
     */
    fun reload(@NonNull context: Context) {
        val source = accessory.getFeatureInfoAccessorySource() ?: return
        val fieldContentsSource = source.featureInfoSourceFieldContentsSource
        val cmfSource = source.featureInfoSourceCMFSource

        // Stays true when only the cmf source exists or when neither source exists.
        var isViewMode = true

        if (fieldContentsSource != null) {
            val groups = fieldContentsSource.fieldContentsSourceGetGroups()
            // The adapter is notified and the list views are invalidated, so the new groups
            // replace the rows already on screen.
            _adapter.setAll(groups)
            _adapter.notifyDataSetChanged()
            listView?.invalidateViews()
            // Every group is expanded after each reload, so groups that the user collapsed open
            // again.
            for (i in groups.indices) {
                listView?.expandGroup(i)
            }

            cmfView?.visibility = View.GONE

            // Only the VIEW mode of the field contents keeps view mode on.
            isViewMode = fieldContentsSource.fieldContentsSourceMode == IFieldContentsSource.Mode.VIEW

            geometryParamsUI.apply(fieldContentsSource.fieldContentsGeometryParams)
        } else if (cmfSource != null) {
            // In the cmf branch the identify view displays the detected row in place of the field
            // list.
            listView?.visibility = View.GONE
            cmfView?.showInfo(cmfSource.cmfSourceDetectRow)
        }

        // The getters read the source each time ObjectUI asks, rather than copying values at
        // reload time.
        objectUI.apply(object : ObjectUI.IData {
            override val objectUIDataGeometryType: Geometry.Type?
                get() = source.featureInfoSourceGeometryType

            override val objectUIDataSymbol: Symbol?
                get() = source.featureInfoSourceSymbol

            override val objectUIDataOpacity: Float
                get() = source.featureInfoSourceOpacity

            override val objectUIDataSubtitle: String?
                get() = source.featureInfoSourceSubtitle

            // With field contents, that source answers every text type. With only a cmf source,
            // the NAME type gets a content object built here, and every other type gets null.
            override fun objectUIDataGetFieldContent(@NonNull type: ObjectUI.TextType): FieldContent? {
                if (fieldContentsSource != null) {
                    return fieldContentsSource.fieldContentsSourceGetFieldContent(type)
                }
                if (cmfSource != null && type == ObjectUI.TextType.NAME) {
                    // The synthetic field is a STRING field named "UI_name". It is paired with
                    // view mode, so the name shows as read-only.
                    val field = Field("UI_name", Field.Type.STRING)

                    // A null or empty caption falls back to the no_data_name string. For example,
                    // a caption of "" shows that placeholder instead of a blank name.
                    var str = cmfSource.cmfSourceDetectRow?.caption ?: ""
                    if (str.isEmpty()) {
                        str = context.getString(R.string.no_data_name)
                    }

                    val content = FieldContent(field, str, str, null, IFieldContentsSource.Mode.VIEW)

                    return content
                }

                return null
            }

        }, isViewMode, context)
    }
}
