package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity

import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.geodatabase.Field

/**
 * One field as a feature panel shows it: the raw value, the text shown for it, and whether the
 * user may change it.
 */
class FieldContent(
    val field: Field,
    val value: Any?,
    detail: CharSequence,
    val featureLayer: FeatureLayer?,
    val mode: IFieldContentsSource.Mode,
) {
    /** Text shown for the value. */
    val detailText: CharSequence = detail

    /** The alias of the field, or its name when it has none. */
    val title: String
        get() = this.field.aliasName?.takeIf { it.isNotEmpty() } ?: this.field.name

    /** Only in edit mode, and only for fields neither the field nor the layer locks. */
    val isEditable: Boolean
        get() = mode == IFieldContentsSource.Mode.EDIT && this.field.isCMEditable(featureLayer)

    /** Set while the row of this field holds the input focus. */
    var isFocused: Boolean = false
}
