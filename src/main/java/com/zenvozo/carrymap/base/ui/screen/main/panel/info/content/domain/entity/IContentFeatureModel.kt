package com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity

import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.FieldItemModel
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.ListItemModel
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.SymbolModel
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry

/**
 * The feature a card shows: its row, fields, symbol and coordinates.
 */
interface IContentFeatureModel {
    /** The row was picked from search results. */
    val isFromSearch: Boolean
    /** The card offers to zoom to the feature. */
    var isZoomAlow: Boolean
    /** The attribute fields; built by [build] for a user feature. */
    var fields: List<FieldItemModel>

    /** Reads layer, fields and symbol of the row; call before the other members. */
    fun build()
    fun buildFields(): List<FieldItemModel>

    fun getDetectRow(): DetectRow?
    /** The editable row behind a user feature; null for a map file feature. */
    fun getStoreRow(): StoreRow?
    fun getClickPoint(): GeoPoint?

    fun isReadOnly(): Boolean
    fun setReadOnly(value: Boolean)

    /**
     * Name, layer name and geometry type may each be null, so callers must not assume a caption.
     */
    fun getFeatureName(): String?
    fun getFeatureLayerName(): String?
    fun getGeometryType(): Geometry.Type?

    fun getCurrentSymbol(): Symbol?
    /** The symbol the feature takes with these field values. */
    fun getSymbol(fieldItemModels: List<FieldItemModel>): Symbol?
    /** The categories the feature may take while it is edited. */
    fun getSymbols(): List<SymbolModel>
    /**
     * May be null, so callers check before reading or editing the category.
     */
    fun getCategoryField(): FieldItemModel?

    /** The tapped point in the next display format. */
    fun getCoordinates(systemCoordinate: SystemCoordinateData): String?
    fun getInitialCoordinates(systemCoordinate: SystemCoordinateData, mainWkid: Int): String?

    /** A read-only feature of a map file. */
    fun isCmfFeature(): Boolean
    /** A feature of a user GeoPackage layer, which may be edited. */
    fun isUserFeature(): Boolean
    fun isUnknownSR(): Boolean

    /**
     * The rows of the card's list, read after build has run.
     */
    fun getListItems(): List<ListItemModel>
}
