/*
 * Extension helpers that decide whether a field is shown or editable, set up text input for a
 * field type, turn a FieldItemModel value into display text or choice lists, and convert raw
 * Serializable input into the value a field expects. Display helpers look the value up in
 * symbolNames pairs or domain codes first and fall back to value.toString(). Conversion runs
 * through toGeodatabaseOrThrow, and toGeodatabaseOrNull wraps it so that any failure becomes null.
 * setupEditText takes its flags from getInputType, so the two must agree on which types count as
 * numeric.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity

import android.text.InputType
import android.widget.EditText
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.FieldItemModel
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.Table
import com.zenvozo.carrymap.sdk.geometry.Geometry
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.NoWhenBranchMatchedException

/**
 * Subtypeの設定が存在するかどうかを確認する
 */
fun Table.subtypeIsLinked(fieldName: String): Boolean {
    // Without subtypes nothing can link the field; otherwise each subtype code is checked in turn,
    // and the first one with a domain or a default value for fieldName returns true.
    if (!hasSubtype()) return false
    for (i in 0..<subtypeCount) {
        val code = getSubtypeCode(i)
        if (getSubtypeDomain(code, fieldName) != null) {
            return true
        }
        if (getSubtypeDefaultValue(code, fieldName) != null) {
            return true
        }
    }
    return false
}

/**
 * Fieldがユーザーが入力可能なアトリビュートかどうかを確認する。
 */
fun Field.isUserAvailable(): Boolean {
    // Hidden fields are rejected before the type check, so a visible field must also have a type
    // listed in FieldUtils.userTypes.
    if (!isVisible) return false
    return type in FieldUtils.userTypes
}

/**
 * EditTextの設定を行う
 */
fun Field.Type.setupEditText(editText: EditText) {
    // Multi-line text input is requested only for an enabled EditText that allows more than one
    // line; a disabled one stays single-line even when maxLines is larger.
    val isMultiLineEdit = editText.isEnabled && editText.maxLines > 1
    val (inputType, isNumeric) = getInputType(isMultiLineEdit)
    // Numeric types only set inputType, while text types also get setRawInputType with the same
    // flags.
    if (isNumeric) {
        editText.inputType = inputType
    } else {
        editText.inputType = inputType
        editText.setRawInputType(inputType)
    }
}

fun Field.isCMEditable(featureLayer: FeatureLayer?): Boolean {
    val name = this.name
    // A missing layer or missing field info counts as editable, so only an explicit non-editable
    // field info blocks the field.
    val isNotBlockEdit = featureLayer?.getFieldInfo(name)?.isEditable ?: true
    // 編集ロックされているフィールド
    val lockFields: List<String?> = listOf(
        ADE.getString(R.string.modification_date),
        ADE.getString(R.string.creation_date),
        "feature_guid",
        (ADE.getContext() as? Application)?.brendData?.settings?.author?.field
    )

    // Any one of three checks denies editing: the name matches a locked field (modification date,
    // creation date, feature_guid or the configured author field), the field itself is not
    // editable, or the layer blocks it.
    if (name in lockFields) return false
    if (!this.isEditable) return false
    if (!isNotBlockEdit) return false
    return true
}

fun Field.Type.getInputType(isMultiLineEdit: Boolean): Pair<Int, Boolean> {
    return when (this) {
        // Integer types get signed number input with isNumeric true, DOUBLE adds the decimal flag,
        // and every other type is plain text, multi-line only when requested.
        Field.Type.INTEGER, Field.Type.BIG_INTEGER, Field.Type.SMALL_INTEGER ->
            Pair(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED, true)

        Field.Type.DOUBLE -> Pair(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED, true)
        else -> {
            val flags = InputType.TYPE_CLASS_TEXT or if (isMultiLineEdit) InputType.TYPE_TEXT_FLAG_MULTI_LINE else 0
            Pair(flags, false)
        }
    }
}

/**
 * ディスプレイに表示する値を取得する。
 * @return String フィールドに対応した表示値
 */
fun FieldItemModel.getViewField(): String {
    // Null or empty values show a placeholder, one for the field whose name equals Field.NAME's
    // name and another for every other field.
    if (value == null || value == "")
        return ADE.getString(if (this@getViewField.field.name == Field.NAME.getName()) R.string.no_data_name else R.string.no_data_field)
    // symbolNames pairs are (display text, raw value), and the first pair whose second part
    // matches value.toString() wins; with no match the method ends at the final value.toString().
    if (!(symbolNames.isNullOrEmpty())) {
        symbolNames.forEach {
            if (value.toString() == it.second) {
                return it.first
            }
        }
    } else {
        when (type) {
            Field.Type.INTEGER, Field.Type.BIG_INTEGER, Field.Type.SMALL_INTEGER, Field.Type.DOUBLE, Field.Type.BOOLEAN -> {
                return value.toString()
            }
            Field.Type.DATE -> {
                // A DATE value that is not a Calendar yields an empty string; a Calendar is
                // formatted as dd.MM.yyyy HH:mm in the default locale.
                return ((value as? Calendar) ?: return "").let {
                    SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(it.time)
                }
            }
            else -> return value.toString()
        }
    }
    return value.toString()
}

/**
 * Returns the domain code name whose code value, as a string, equals the field value; it returns
 * an empty string when there is no domain, no value or no matching code.
 */
fun FieldItemModel.getCodedViewValue(): String {
    val domain = domain ?: return ""
    val value = value?.toString()
    domain.let {
        for (i in 0..<domain.codeCount) {
            val name = domain.getCodeName(i)
            val code = domain.getCodeValue(i).toString()
            if (value != null && value == code) return name
        }
    }
    return ""
}

/**
 * Builds the choice list for a field: domain code names in code order or, without a domain, the
 * display texts of symbolNames. For a nullable field with codes A and B the result is "", A, B;
 * the blank entry is added only in the domain case.
 */
fun FieldItemModel.getAssociatedValues(): MutableList<String> {
    val ret : MutableList<String> = mutableListOf()

    domain?.let { domain ->
        for (i in 0..<domain.codeCount) {
            ret.add(domain.getCodeName(i)!!)
        }
        if (isFieldNullable) ret.add(0, "")
    } ?: run {
        symbolNames.forEach { ret.add(it.first) }
    }

    return ret
}

/**
 * Any exception from the conversion, such as an unparsable number or data of the wrong type,
 * becomes null.
 */
fun Field.toGeodatabaseOrNull(data: Serializable, checkLength: Boolean): Serializable? {
    return try {
        toGeodatabaseOrThrow(data, checkLength)
    } catch (e: Exception) {
        null
    }
}

fun Field.toGeodatabaseOrThrow(data: Serializable, checkLength: Boolean): Serializable {
    // Each field type maps the input to its stored form, and numbers are parsed from
    // data.toString(); for INTEGER both 12 and "12" give 12, while "12.5" throws.
    return when (this.type) {
        Field.Type.UNDEFINED, Field.Type.RASTER, Field.Type.ANNOTATION, Field.Type.SINGLE -> data
        Field.Type.BLOB -> (data as? ByteArray) ?: throw Exception("data is must be ByteArray for Field.Type.BLOB")
        // Only the text "true", in any letter case, gives true; every other value gives false.
        Field.Type.BOOLEAN -> data.toString().toBoolean()
        Field.Type.DATE -> (data as? Calendar) ?: throw Exception("data must be Calendar for Field.Type.DATE")
        // Values outside the Int range throw for INTEGER and SMALL_INTEGER; BIG_INTEGER accepts the Long range.
        Field.Type.INTEGER, Field.Type.SMALL_INTEGER -> data.toString().toInt()
        Field.Type.BIG_INTEGER -> data.toString().toLong()
        Field.Type.DOUBLE -> data.toString().toDouble()
        Field.Type.GEOMETRY -> (data as? Geometry) ?: throw Exception("data must be Geometry for Field.Type.GEOMETRY")
        Field.Type.GUID -> data.toString()
        // OID values are parsed as Long, the same way as BIG_INTEGER.
        Field.Type.OID -> data.toString().toLong()
        // With checkLength and a positive length, longer text is cut: a length of 5 turns
        // "abcdefg" into "abcde". A length of 0 or less means no limit.
        Field.Type.STRING -> if (checkLength) (if (this.length > 0 && this.length < data.toString().length) {
            data.toString().substring(0, this.length)
        } else {
            data.toString()
        }) else data.toString()
        else -> throw NoWhenBranchMatchedException()
    }
}
