/*
 * Extension members over IFieldContentsSource that turn its fields and values into FieldContent
 * entries and display text. fieldContentsSourceGetGroups and fieldContentsSourceGetFieldContent
 * both build FieldContent with a detail from fieldContentsSourceGetDetail. That detail first tries
 * associated text (a domain name, then a unique value entry name from the layer) and only then
 * formats the raw value. The domain lookup uses the active subtype code, which is read from the
 * source's own values, so changing the subtype field can change the text shown for other fields.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.FeatureInfo
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view.ObjectUI
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.Field
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

val IFieldContentsSource.fieldContentsSourceFeatureClass: FeatureClass?
    get() = fieldContentsSourceFeatureLayer?.featureClass

/**
 * アクティブな Subtype Code を返す。
 * 有効な Subtype が見つからない場合は null を返す。
 */
val IFieldContentsSource.fieldContentsSourceSubtypeCode: Int?
    get() {
        // Returns null when any step fails: no feature class, a missing or empty subtype field
        // name, a field that is not found, a value that is not an Int, or a code whose subtype
        // name is null or empty.
        val featureClass = fieldContentsSourceFeatureClass ?: return null

        // Get the subtype field name from the feature class
        val subtypeFieldName = featureClass.subtypeField ?: return null
        if (subtypeFieldName.isEmpty()) {
            return null
        }

        // Find the corresponding field in the feature class
        val subtypeField = featureClass.getField(subtypeFieldName) ?: return null

        // Get the subtype code value from the field
        val subtypeCode = fieldContentsSourceGetValue(subtypeField) as? Int ?: return null

        // Validate that the subtype code has a valid name
        val subtypeName = featureClass.getSubtypeName(subtypeCode)
        val isValid = subtypeName?.isNotEmpty() == true

        return if (isValid) subtypeCode else null
    }

/**
 * フィールドコンテンツリストを返す。
 */
fun IFieldContentsSource.fieldContentsSourceGetGroups(): List<FeatureInfo.Group> {
    val featureLayer = this.fieldContentsSourceFeatureLayer
    val list = mutableListOf<FieldContent>()
    for (field in this.fieldContentsSourceFields) {
        // Skips fields whose type users cannot enter, and fields matched by any ObjectUI.TextType,
        // which fieldContentsSourceGetFieldContent serves separately.
        if (field.type !in FieldUtils.userTypes) continue
        if (ObjectUI.TextType.values().any { it.check(field, featureLayer) }) continue

        val detail: String =
            fieldContentsSourceGetDetail(field).takeIf { it.isNotEmpty() } ?: ADE.getString(R.string.no_data_field)
        val content = FieldContent(
            field = field,
            value = this.fieldContentsSourceGetValue(field),
            detail = detail,
            featureLayer = featureLayer,
            mode = this.fieldContentsSourceMode,
        )
        // In EDIT mode only editable contents are listed, while VIEW mode keeps every remaining
        // field.
        if (this.fieldContentsSourceMode == IFieldContentsSource.Mode.EDIT && !content.isEditable) {
            continue
        }
        list += content
    }
    // All contents go into a single group, so the returned list always has exactly one element,
    // which may be empty.
    val group = FeatureInfo.Group()
    group.addAll(list)
    return arrayListOf(group)
}

/**
 * 指定された[ObjectUI.TextType]で保持しているFieldからFieldContentを返す。
 */
fun IFieldContentsSource.fieldContentsSourceGetFieldContent(type: ObjectUI.TextType): FieldContent? {
    val featureClass = this.fieldContentsSourceFeatureClass ?: return null
    val featureLayer = this.fieldContentsSourceFeatureLayer
    // Searches the feature class's allFields, not fieldContentsSourceFields, and takes the first
    // field the given type accepts; unlike the group list, an empty detail is not replaced here.
    val field =
        featureClass.allFields.firstOrNull { type.check(field = it, featureLayer = featureLayer) }
            ?: return null
    return FieldContent(
        field = field,
        value = this.fieldContentsSourceGetValue(field),
        detail = this.fieldContentsSourceGetDetail(field),
        featureLayer = featureLayer,
        mode = this.fieldContentsSourceMode,
    )
}

/**
 * フィールドの現在のデータから表示用のテキストを取得する。
 * 1. 関連値がある場合はその名称
 * 2. Dateの場合はフォーマットされた文字列
 * 3. その他の場合は文字列表現
 */
fun IFieldContentsSource.fieldContentsSourceGetDetail(field: Field): String {
    val associatedText = fieldContentsSourceGetAssociatedText(field)
    if (associatedText != null) {
        return associatedText
    }
    // A null value gives an empty string, as does a DATE value that is not a Calendar.
    val value = this.fieldContentsSourceGetValue(field) ?: return ""
    return when (field.type) {
        Field.Type.DATE -> {
            (value as? Calendar)?.let {
                SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(it.time)
            } ?: ""
        }

        else -> value.toString()
    }
}

/**
 * 属性データからフィーチャークラスのフィールドに関連付け設定された関連値を取得する。
 * @param field フィールド
 * @return String 属性の文字列表現
 */
fun IFieldContentsSource.fieldContentsSourceGetAssociatedText(field: Field): String? {
    val featureLayer = this.fieldContentsSourceFeatureLayer ?: return null
    val subtypeCode = this.fieldContentsSourceSubtypeCode
    val value = this.fieldContentsSourceGetValue(field)
    // A domain name, resolved with the active subtype code, takes priority; otherwise the name of
    // the layer's unique value entry for this value is returned as is.
    val domainName = getDomainName(featureLayer, value, field, subtypeCode)
    if (domainName != null) {
        return domainName
    }
    return getUniqueValueEntry(featureLayer, value, field).name
}
