package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity

import android.text.TextUtils
import android.widget.EditText
import androidx.core.text.HtmlCompat
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.carto.ShapeRenderer
import com.zenvozo.carrymap.sdk.carto.UniqueValueSymbolAssigner
import com.zenvozo.carrymap.sdk.geodatabase.Field

object FieldUtils {

    /**
     * Types of the attributes a user reads and types in; geometry, object ids, blobs and the like
     * are left out of the panels.
     */
    @JvmStatic
    val userTypes: Set<Field.Type> = setOf(
        Field.Type.SMALL_INTEGER,
        Field.Type.INTEGER,
        Field.Type.BIG_INTEGER,
        Field.Type.SINGLE,
        Field.Type.DOUBLE,
        Field.Type.STRING,
        Field.Type.DATE,
        Field.Type.GUID,
        Field.Type.BOOLEAN,
    )

    /**
     * The asterisk keeps this colour whatever colour the name is given.
     */
    private const val REQUIRED_MARK_COLOR = "#e53935"

    /**
     * The name in the given colour ("#rrggbb") followed by a red asterisk that marks a value the
     * field needs.
     */
    @JvmStatic
    fun getRequiredText(name: String, color: String): CharSequence {
        // Escaping comes first so a name holding "<" or "&" shows as written, not as markup: "a<b"
        // stays "a<b".
        val escaped = TextUtils.htmlEncode(name)
        return HtmlCompat.fromHtml(
            "<font color=\"$color\">$escaped</font><font color=\"$REQUIRED_MARK_COLOR\">*</font>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }
}

/**
 * Sets up the keyboard of the text field for the field type.
 */
fun setupEditText(fieldType: Field.Type, editText: EditText) {
    fieldType.setupEditText(editText)
}

/**
 * The field that the unique-value categories of the layer are keyed on; null when the layer is
 * not drawn by categories or its feature class lacks that field.
 */
fun FeatureLayer.getCategoryField(): Field? {
    // Each step gives null instead of failing: another renderer, another assigner, or no name at
    // the first field index.
    val renderer = getRenderer(ShapeRenderer::class.java) as? ShapeRenderer ?: return null
    val assigner = renderer.symbolAssigner as? UniqueValueSymbolAssigner ?: return null
    // Only the first field of the assigner counts; categories keyed on several fields are matched
    // by the first alone.
    val fieldName = assigner.getFieldName(0) ?: return null
    return featureClass?.getField(fieldName)
}

/**
 * The entry of the layer's unique-value categories that the value of the field selects; its name
 * is null when the field is not the category field or no category has that value.
 */
class UniqueValueEntry(val name: String?, val value: Any?)

/**
 * The name the coded value domain gives the value: the domain of the subtype when there is one,
 * else that of the layer or the field. Values match by their text, so 3 matches "3". Null when no
 * domain applies or none of its codes is the value.
 */
fun getDomainName(featureLayer: FeatureLayer, value: Any?, field: Field, subtypeCode: Int?): String? {
    /**
     * A null value has no name, even in a domain with a null code.
     */
    val text = value?.toString() ?: return null
    /**
     * The first domain found wins: the subtype's, then the layer's in-place coded domain, then the
     * field's own.
     */
    val domain = (if (subtypeCode != null) featureLayer.featureClass?.getSubtypeDomain(subtypeCode, field.name) else null)
        ?: featureLayer.getInplaceCodedValueDomain(field)
        ?: field.domain
        ?: return null
    /**
     * The first code whose text equals the value decides; a later code with the same text is never
     * reached.
     */
    for (i in 0 until domain.codeCount) {
        if (domain.getCodeValue(i)?.toString() == text) return domain.getCodeName(i)
    }
    return null
}

/**
 * The category of the layer's unique-value symbols that the value of the field selects.
 */
fun getUniqueValueEntry(featureLayer: FeatureLayer, value: Any?, field: Field): UniqueValueEntry {
    val renderer = featureLayer.getRenderer(ShapeRenderer::class.java) as? ShapeRenderer
    val assigner = renderer?.symbolAssigner as? UniqueValueSymbolAssigner
    val text = value?.toString()
    // The value comes back unchanged in every result; only the name depends on a match.
    if (assigner == null || text == null || assigner.getFieldName(0) != field.name) {
        return UniqueValueEntry(null, value)
    }
    for (i in 0 until assigner.entryCount) {
        // Entries match by text as domains do, so an entry 3 matches a value "3".
        if (assigner.getEntryValue(i)?.toString() == text) {
            return UniqueValueEntry(assigner.getEntryName(i), value)
        }
    }
    return UniqueValueEntry(null, value)
}
