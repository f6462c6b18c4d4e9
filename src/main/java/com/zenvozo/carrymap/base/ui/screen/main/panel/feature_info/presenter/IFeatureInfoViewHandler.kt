/*
 * The callbacks a feature panel view sends to its presenter: taps on field values and on the enter
 * key, text edits, the QR button of a field, clicks, share and long clicks on the coordinates bar,
 * attachment previews, the symbol, and menu items. Callbacks that take a TextView or
 * FeatureInfoEditText pass the view that was touched, so the presenter can act on that exact view.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.presenter

import android.widget.TextView
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.IFeatureInfoInput
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.FieldContent
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.MenuItem
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view.FeatureInfoEditText
import com.zenvozo.carrymap.images.model.ImageItem
import com.zenvozo.carrymap.sdk.geodatabase.Field

/**
 * What the user does in a feature panel; the panel page also forwards map and activity events
 * through [IFeatureInfoInput].
 */
interface IFeatureInfoViewHandler : IFeatureInfoInput {
    fun featureInfoViewFieldContentDidClick(fieldContent: FieldContent, textView: TextView)
    fun featureInfoViewEnterDidTap(textView: TextView)
    fun featureInfoViewTextDidChange(field: Field, text: String)
    fun featureInfoViewHandlerQRButtonDidClick(editText: FeatureInfoEditText, field: Field)
    fun featureInfoViewCoordinatesDidClick()
    fun featureInfoViewCoordinatesShareDidClick(coordinates: String)
    fun featureInfoViewCoordinatesDidLongClick(textView: TextView)
    fun featureInfoViewAttachmentsItemDidClick(item: ImageItem)
    fun featureInfoViewSymbolDidTap()
    fun featureInfoViewMenuItemDidClick(item: MenuItem)
}
