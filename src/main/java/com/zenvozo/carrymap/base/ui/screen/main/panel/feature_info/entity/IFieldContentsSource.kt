/*
 * Defines what a field-list editing UI must provide: reading and writing each field's value, the
 * list of fields, an optional feature layer, the view or edit mode, and optional geometry
 * parameters. The extension functions over this interface build their display content from these
 * members.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity

import com.zenvozo.carrymap.base.core.manager.gpkg.model.GeometryParams
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.geodatabase.Field
import java.io.Serializable

/**
 * [FieldContent]のリストを編集するUIで、フィールドの値や位置情報等へアクセスするためのサービスを提供する。
 */
interface IFieldContentsSource {
    /**
     * [FieldContent]のリストが属しているUIの編集モード
     * [Mode]
     */
    enum class Mode {
        VIEW,
        EDIT
    }

    /**
     * フィールドの値を返す。対象のフィールドが指定された条件に適合していない場合はnullを返す。
     */
    fun fieldContentsSourceGetValue(field: Field): Any?

    /**
     * フィールドに値を設定する。
     */
    fun fieldContentsSourceSetValue(field: Field, value: Serializable?)

    /**
     * 保持しているフィールドのリスト
     */
    val fieldContentsSourceFields: List<Field>

    /**
     * フィーチャーレイヤー
     */
    val fieldContentsSourceFeatureLayer: FeatureLayer?

    /**
     * 編集モード
     */
    val fieldContentsSourceMode: Mode

    /**
     * ジオメトリ情報
     */
    val fieldContentsGeometryParams: GeometryParams?
}
