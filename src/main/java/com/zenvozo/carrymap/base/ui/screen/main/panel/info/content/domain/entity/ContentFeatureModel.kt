/*
 * Builds the info-panel data for one picked map feature: it resolves the layer, feature class and
 * symbol assigner from the detection row, then derives field models, list items, symbol choices,
 * measurements and formatted click coordinates. build() must run first, because it fills the
 * layer, feature class, assigner, store row, fields, list items and current symbol that the other
 * methods read. Field models wrap a StoreField bound to the resolved store row. The coordinate
 * getters read and write the shared CoordinateTypeManager type, so each call can change what later
 * calls return.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity

import android.util.Pair
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.manager.gpkg.model.GeometryParams
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreField
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager
import com.zenvozo.carrymap.base.core.model.SymbolUtils
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.FieldItemModel
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.FilesBlockModel
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.GpkgModel
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.ImagesModel
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.ListItemModel
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.VirtualModel
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.CoordinateTypeManager
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.SymbolModel
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.carto.Map
import com.zenvozo.carrymap.sdk.carto.ShapeRenderer
import com.zenvozo.carrymap.sdk.carto.SymbolAssigner
import com.zenvozo.carrymap.sdk.carto.UniqueValueSymbolAssigner
import com.zenvozo.carrymap.sdk.cmf.CMMapLayer
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.InplaceCodedValueDomain
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import com.zenvozo.carrymap.sdk.map.layer.DynamicMapLayer
import com.zenvozo.carrymap.sdk.map.layer.MapLayer
import com.zenvozo.carrymap.sdk.util.calculator.Calculator
import java.io.Serializable
import java.text.NumberFormat
import java.util.Locale

class ContentFeatureModel (
    private val _detectRow: DetectRow?,
    private var geoPointClick: GeoPoint?,
    override val isFromSearch: Boolean = false,
    override var isZoomAlow: Boolean = true
) : IContentFeatureModel {

    /**
     * Set at most once in build(), and only for user features: either the detection row itself
     * when it is a StoreRow, or a new row that references the GPKG layer and object id.
     */
    private var _storeRow: StoreRow? = null
    private var _symbol: Symbol? = null

    private var featureClass: FeatureClass? = null

    var featureLayer: FeatureLayer? = null

    private var mapLayer: MapLayer? = null

    private var symbolAssigner: SymbolAssigner? = null

    /**
     * Stays empty for features that are not user features, because only build() fills it.
     */
    private var _listItems: List<ListItemModel> = mutableListOf()

    override var fields: List<FieldItemModel> = mutableListOf()

    /**
     * A shared object, so a coordinate type chosen here carries over to every other model and to
     * later calls.
     */
    private val coordinateTypeManager = CoordinateTypeManager

    /**
     * Starts true, so getSymbols returns nothing until setReadOnly(false) is called.
     */
    private var _isReadOnly = true

    override fun getClickPoint(): GeoPoint? = geoPointClick

    override fun isReadOnly(): Boolean = _isReadOnly

    override fun getStoreRow(): StoreRow? = _storeRow

    override fun setReadOnly(value: Boolean) {
        _isReadOnly = value
    }

    override fun build() {
        if (_detectRow != null) {
            // A detectable that is not a MapLayer leaves mapLayer null, and isUserFeature() then
            // counts the feature as a user feature.
            mapLayer = _detectRow.detectable as? MapLayer
            val layer = _detectRow.layer
            if (layer is FeatureLayer) {
                this.featureLayer = layer
                featureClass = layer.featureClass
                // Stays null when the layer has no ShapeRenderer, which turns off category symbols
                // and the category field.
                symbolAssigner =
                    (featureLayer?.getRenderer(ShapeRenderer::class.java) as? ShapeRenderer)?.symbolAssigner
            }
        } else if (mapLayer is GPKGMapLayer) {
            val layerTemp = mapLayer as GPKGMapLayer
            featureLayer = layerTemp.featureLayer
            featureClass = layerTemp.featureClass
            symbolAssigner =
                (featureLayer?.getRenderer(ShapeRenderer::class.java) as? ShapeRenderer)?.symbolAssigner
        }

        // The extra null check means a repeated build() keeps the first store row and does not
        // rebuild fields or items.
        if (isUserFeature() && _storeRow == null) {
            if (_detectRow is StoreRow) {
                _storeRow = _detectRow
            } else {
                val respMapLayer = mapLayer as? GPKGMapLayer
                // an object id of 0 means the row is not stored yet
                val respOId = _detectRow?.oid.takeIf { it != 0L }
                // With no GPKG layer, or with a null or zero id, no store row is made and the
                // field models bind to a null row.
                if (respMapLayer != null && respOId != null) {
                    _storeRow = StoreRow(
                        StoreRow.InitData.WithFeatureRef(
                            respMapLayer,
                            respOId
                        )
                    )
                }
            }

            // Fields must exist before buildItems, which places them inside the item list.
            fields = buildFields()
            _listItems = buildItems(fields)

        }

        // Non-user features, such as CMF layers, look up their symbol without any field values.
        this._symbol = if (isUserFeature()) getSymbol(fields) else getSymbol(emptyList())

    }

    /**
     * Builds the list in order: images block first, then fields, then measurement rows, then files
     * block. For example, a polygon with three visible fields gives 1 + 3 + 2 + 1 = 7 items. With
     * no fields and no detection row, only the two blocks remain.
     */
    private fun buildItems(fields: List<FieldItemModel>): List<ListItemModel> {
        val items: MutableList<ListItemModel> = fields.toMutableList()
        items.add(
            0, ImagesModel(
                photoList = emptyList(),
                isPreview = false,
                isReadOnly = true
            )
        )
        items.addAll(getVirtualFields())
        items.add(
            FilesBlockModel(
                fileList = emptyList(),
                isPreview = false,
                isReadOnly = true
            )
        )
        return items
    }

    /**
     * Returns 1 when the layer is not a DynamicMapLayer, when reading its map throws, or when
     * there is no feature layer. Otherwise it returns getSumOpacity for the map and feature layer.
     */
    fun getOpacity(): Float {
        val map: Map = try {
            (mapLayer as? DynamicMapLayer)?.map
        } catch (e: Exception) {
            null
        } ?: return 1f

        return featureLayer?.let { featureLayer ->
            getSumOpacity(map, featureLayer)
        } ?: 1f
    }

    /**
     * Keeps only visible fields, in allFields order. Each field is bound to the current _storeRow,
     * so this method must run after build() has resolved that row.
     */
    override fun buildFields(): List<FieldItemModel> {

        if (featureClass == null) return emptyList()

        val fields = mutableListOf<FieldItemModel>()

        featureClass?.allFields?.forEach { field: Field ->
            if (field.isVisible) {
                fields.add(getFieldItemModel(field))
            }

        }

        return fields
    }

    override fun getDetectRow(): DetectRow? = _detectRow

    /**
     * Any exception from reading the caption becomes a null name.
     */
    override fun getFeatureName(): String? {
        return try {
            _detectRow?.caption
        } catch (ex: Exception) {
            null
        }
    }

    override fun getFeatureLayerName(): String? {
        return try {
            _detectRow?.layerCaption
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Returns null both before build() and when reading the geometry type throws.
     */
    override fun getGeometryType(): Geometry.Type? {
        return try {
            featureClass?.geometryType
        } catch (ex: Exception) {
            null
        }
    }

    override fun getCurrentSymbol(): Symbol? {
        return _symbol
    }

    /**
     * Returns null when there is no feature layer. The object id is passed only when there is no
     * store row or the store row yields a row; a store row without a row gives a null id.
     */
    override fun getSymbol(fieldItemModels: List<FieldItemModel>): Symbol? {
        val layer = featureLayer ?: return null

        val respRow = _storeRow?.row
        val featureId = if (_storeRow == null || respRow != null) {
            _detectRow?.oid
        } else null

        // The fetched row only serves as a presence check, so it is disposed before the lookup.
        respRow?.dispose()
        return SymbolUtils.getSymbol(layer, featureId, fieldItemModels)
    }

    /**
     * Each call moves the shared type to the next one and saves it, so repeated calls step through
     * the formats. Whether an alias is present is passed to next(). Returns null when there is no
     * click point.
     */
    override fun getCoordinates(systemCoordinate: SystemCoordinateData): String? {
        return geoPointClick?.let {
            val currentCT = coordinateTypeManager.coordinateType
            val nextCT = currentCT.next(systemCoordinate.systemCoordinateAlias.isNotEmpty())
            coordinateTypeManager.coordinateType = nextCT

            getCoordinates(it, nextCT, systemCoordinate)
        }?.text
    }

    override fun getInitialCoordinates(
        systemCoordinate: SystemCoordinateData,
        mainWkid: Int,
    ): String? {
        return geoPointClick?.let {
            var initCT = coordinateTypeManager.coordinateType

            // Unlike getCoordinates, this does not advance the type. Only METERS with a main WKID
            // of 0 falls back to DMS, and that choice is saved for later calls.
            if (initCT == CoordinateTypeManager.CoordinateType.METERS &&
                mainWkid == 0
            ) {

                initCT = CoordinateTypeManager.CoordinateType.DMS
                coordinateTypeManager.coordinateType = initCT
            }

            getCoordinates(it, initCT, systemCoordinate)
        }?.text
    }

    override fun isCmfFeature(): Boolean = mapLayer is CMMapLayer

    /**
     * True for GPKG layers and also when there is no map layer.
     */
    override fun isUserFeature(): Boolean =
        (mapLayer is GPKGMapLayer) || (mapLayer == null)

    override fun getListItems(): List<ListItemModel> = _listItems

    /**
     * A layer's in-place coded value domain takes priority. If there is none, and the unique-value
     * assigner's first field has this field's name, its entries become the choices. Every other
     * field gets a model with no domain.
     */
    private fun getFieldItemModel(field: Field): FieldItemModel {
        val storeField = StoreField(_storeRow, field)

        val inplaceCodedValueDomain =
            featureLayer?.getInplaceCodedValueDomain(field)
        if (inplaceCodedValueDomain != null)
            return GpkgModel(storeField, inplaceCodedValueDomain)

        val assigner = symbolAssigner
        return if (assigner is UniqueValueSymbolAssigner
            && assigner.getFieldName(0) == field.name
        ) {
            val uniqueValueSymbolAssigner = symbolAssigner as UniqueValueSymbolAssigner
            val entryCount = uniqueValueSymbolAssigner.entryCount

            val serializableList = mutableListOf<Pair<String, Serializable>?>()

            for (index in 0 until entryCount) {
                val entryName = uniqueValueSymbolAssigner.getEntryName(index)
                val entryValue = uniqueValueSymbolAssigner.getEntryValue(index)

                // Entries with null values are skipped, so the list can be shorter than
                // entryCount.
                if (entryValue != null) {
                    serializableList.add(Pair(entryName, entryValue as Serializable))
                }
            }
            GpkgModel(storeField, serializableList)
        } else GpkgModel(storeField, null as InplaceCodedValueDomain?)

    }

    /**
     * Returns an empty list when there is no detection row, no geometry, or no Application context
     * with settings. Polygons get area and perimeter, polylines get length, and points get height
     * only when they carry Z values. Other geometry types add nothing.
     */
    fun getVirtualFields(): List<VirtualModel> {
        val row = _detectRow ?: return emptyList()
        val fields = mutableListOf<VirtualModel>()
        val geometry = row.geometry ?: return fields
        val settingsManager =
            (ADE.getContext() as? Application)?.settingsManager ?: return fields

        when (geometry.type) {
            Geometry.Type.POLYGON -> {
                fields.add(
                    VirtualModel(
                        ADE.getString(R.string.area),
                        calculateArea(geometry, settingsManager)
                    )
                )
                fields.add(
                    VirtualModel(
                        ADE.getString(R.string.perimeter),
                        calculateLength(geometry, settingsManager)
                    )
                )
            }
            Geometry.Type.POLYLINE -> {
                fields.add(
                    VirtualModel(
                        ADE.getString(R.string.length),
                        calculateLength(geometry, settingsManager)
                    )
                )
            }
            Geometry.Type.POINT -> {
                val hasZs = row.geometry?.hasZs
                if (hasZs == true) {
                    // Height comes from the first point; with no points it falls back to 0.0.
                    val z = geometry.points?.firstOrNull()?.zOrZero() ?: 0.0
                    val (stringZ, unit) = GeometryParams.getStringZ(z, settingsManager)

                    // An empty formatted value is shown as zero in the chosen unit.
                    val textZ = if (stringZ.isNotEmpty()) "$stringZ $unit" else "0 $unit"

                    fields.add(
                        VirtualModel(
                            ADE.getString(R.string.height),
                            textZ
                        )
                    )
                }
            }
            else -> Unit
        }

        return fields
    }

    /**
     * Returns an empty string when no length calculator is configured. The French number format
     * uses a comma for decimals and a space for grouping, so 1234.5 shows like 1 234,5.
     */
    private fun calculateLength(geometry: Geometry, settingsManager: SettingsManager): String {
        val calculator = settingsManager.measureUnits.getLengthCalculator() ?: return ""
        val measure = calculator.let { calc ->
            Calculator.bestResult(calc.calculate(geometry)).measure
        }
        val unitsResId = calculator.let { calc ->
            Calculator.bestResult(calc.calculate(geometry)).unitsResId
        }
        return "${NumberFormat.getNumberInstance(Locale.FRANCE).format(measure)} ${ADE.getString(unitsResId)}"
    }

    private fun calculateArea(geometry: Geometry, settingsManager: SettingsManager): String {
        // The hectares setting picks which area unit set supplies the calculator. Unlike length,
        // there is no empty-string fallback here.
        settingsManager.measureUnits.unitsData(settingsManager.useHectaresAreaUnits()).square.calculator
            .let {
                val result = Calculator.bestResult(it.calculate(geometry))
                val measure = result.measure
                val unitsResId = result.unitsResId
                return "${NumberFormat.getNumberInstance(Locale.FRANCE).format(measure)} ${ADE.getString(unitsResId)}"
            }
    }

    /**
     * Returns nothing when read-only or without a unique-value assigner. Symbol i is paired with
     * entry value i, and the default symbol goes first with a null category, so n symbols give n +
     * 1 models.
     */
    override fun getSymbols(): List<SymbolModel> {
        if (isReadOnly()) return emptyList()

        val symbols = mutableListOf<SymbolModel>()

        val assigner = symbolAssigner as? UniqueValueSymbolAssigner ?: return emptyList()

        val allSymbols = assigner.allSymbols
        // Symbols are drawn as points unless the layer is GPKG, in which case its feature class
        // supplies the geometry type.
        val geometryType = if (mapLayer !is GPKGMapLayer) Geometry.Type.POINT
        else (mapLayer as GPKGMapLayer).featureClass.geometryType

        repeat(allSymbols.size) {
            val symbol = SymbolWrapper(allSymbols[it], geometryType)
            symbols.add(
                SymbolModel(
                    symbol = symbol,
                    categoryName = assigner.getEntryValue(it)
                )
            )
        }

        val defaultEntrySymbol = SymbolWrapper(
            wrapped = assigner.defaultEntrySymbol,
            geometryType = geometryType
        )
        symbols.add(
            0, SymbolModel(
                symbol = defaultEntrySymbol,
                categoryName = null
            )
        )
        return symbols
    }

    /**
     * Returns null without a unique-value assigner, or when the feature class has no field with
     * the assigner's first field name.
     */
    override fun getCategoryField(): FieldItemModel? {
        val symbolAssigner = symbolAssigner as? UniqueValueSymbolAssigner ?: return null
        val field = featureClass?.getField(symbolAssigner.getFieldName(0)) ?: return null

        return getFieldItemModel(field)
    }

    /**
     * False when there is no map layer or when it has no spatial reference.
     */
    override fun isUnknownSR(): Boolean {
        return mapLayer?.let {
            it.spatialReference?.isUnknown ?: false
        } ?: false
    }


}
