/*
 * Adapts a ContentFeatureModel to the feature info panel's source interfaces. createSource builds
 * the model and then picks CMF or User from model.isCmfFeature(). The sealed base answers the
 * shared geometry, symbol, coordinate and role queries, switching on the subclass where they
 * differ. CMF serves as the ICMFSource and User as the IFieldContentsSource. User reads and writes
 * field values through the model's field items, and model.isReadOnly() decides its mode, field
 * list, value placeholders and menu items.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.cm_feature_info.entity

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.gpkg.model.GeometryParams
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.FeatureInfo
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.ICMFSource
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.IFieldContentsSource
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.MenuItem
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view.ObjectUI
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.FieldItemModel
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.SymbolModel
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.data.ISystemCoordinatesRepository
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.ContentFeatureModel
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry

import java.io.Serializable

/**
 * The private constructor allows only the nested subclasses; instances come from createSource.
 */
sealed class CarryMapSource private constructor(
    val model: ContentFeatureModel,
    val coordinatesRepository: ISystemCoordinatesRepository
) : FeatureInfo.ISource {

    class CMF(
        model: ContentFeatureModel,
        coordinatesRepository: ISystemCoordinatesRepository
    ) : CarryMapSource(model, coordinatesRepository), ICMFSource {

        override fun getCmfSourceDetectRow(): DetectRow? {
            return model.getDetectRow()
        }

        /**
         * Example: zooming allowed, a known spatial reference and a feature from search give
         * ZoomTo, GeoNavigate and CreateHere, without ShowAll.
         */
        override fun getMenuItems(): List<MenuItem> {
            val result = mutableListOf<MenuItem>()
            if (model.isZoomAlow) {
                result.add(MenuItem.ZoomTo)
            }
            if (!model.isUnknownSR()) {
                result.add(MenuItem.GeoNavigate)
                result.add(MenuItem.CreateHere)
            }
            if (!model.isFromSearch) {
                result.add(MenuItem.ShowAll)
            }
            return result
        }
    }

    class User(
        model: ContentFeatureModel,
        coordinatesRepository: ISystemCoordinatesRepository
    ) : CarryMapSource(model, coordinatesRepository), IFieldContentsSource {

        override fun getMenuItems(): List<MenuItem> {
            val result = mutableListOf<MenuItem>()
            // When isReadOnly() is true the menu is Edit, AddAttachments, GeoNavigate if the
            // spatial reference is known, Share and Delete. Otherwise it is ClearGeometry,
            // AddAttachments and Delete.
            if (model.isReadOnly()) {
                result.add(MenuItem.Edit)
                result.add(MenuItem.AddAttachments)
                if (!model.isUnknownSR()) {
                    result.add(MenuItem.GeoNavigate)
                }
                result.add(MenuItem.Share)
                result.add(MenuItem.Delete)
            } else {
                result.add(MenuItem.ClearGeometry)
                result.add(MenuItem.AddAttachments)
                result.add(MenuItem.Delete)
            }
            return result
        }

        override val fieldContentsSourceFeatureLayer: FeatureLayer?
            get() = model.featureLayer

        override val fieldContentsSourceFields: List<Field> get() {
            if (model.isReadOnly()) {
                // Virtual fields are listed before the model's own fields.
                return mutableListOf<Field>().apply {
                    addAll(model.getVirtualFields().map { it.field })
                    addAll(model.fields.map { it.field })
                }
            } else {
                return model.fields.map { it.field }
            }
        }

        override val fieldContentsSourceMode: IFieldContentsSource.Mode get() {
            return if (model.isReadOnly()) IFieldContentsSource.Mode.VIEW else IFieldContentsSource.Mode.EDIT
        }

        override val fieldContentsGeometryParams: GeometryParams? get() {
            val storeRow = model.getStoreRow()
            return storeRow?.fieldContentsGeometryParams
        }

        /**
         * Z is read only from the store row and yields null when there is none. Other fields are
         * matched by name and type. Model fields are searched first, and virtual fields too when
         * read-only, so a model field hides a virtual field with the same name and type.
         */
        override fun fieldContentsSourceGetValue(field: Field): Any? {
            if (field == GeometryParams.FIELD_Z) {
                val storeRow = model.getStoreRow()
                return storeRow?.fieldContentsSourceGetValue(field)
            }
            val fields = mutableListOf<Any>()
            fields.addAll(model.fields)
            if (model.isReadOnly()) {
                fields.addAll(model.getVirtualFields())
            }
            val value = fields.find {
                val fim = it as FieldItemModel
                fim.field.name == field.name && fim.field.type == field.type
            }
            val result = (value as? FieldItemModel)?.value
            if (!model.isReadOnly()) {
                return result
            }
            // Empty text fields are shown with a placeholder in view mode
            val type = ObjectUI.TextType
                .values()
                .find { it.check(field, model.featureLayer) }
            // Applies only when read-only. Example: a field matching TextType.NAME with value ""
            // returns the no_data_name string, and another text type with null returns a single
            // space. Non-empty values, and fields matching no text type, are returned unchanged.
            if (type != null) {
                return if (result == null || result == "") {
                    if (type == ObjectUI.TextType.NAME) {
                        ADE.getString(R.string.no_data_name)
                    } else {
                        " "
                    }
                } else {
                    result
                }
            } else {
                return result
            }
        }

        /**
         * Z is written to the store row and then also to a model field with the same name and
         * type, if one exists. Only model.fields are searched, so virtual fields and unknown
         * fields are left unchanged.
         */
        override fun fieldContentsSourceSetValue(field: Field, value: Serializable?) {
            if (field == GeometryParams.FIELD_Z) {
                val storeRow = model.getStoreRow()
                storeRow?.fieldContentsSourceSetValue(field, value)
            }
            val valueItem = model.fields.find {
                it.field.name == field.name && it.field.type == field.type
            }
            valueItem?.value = value
        }
    }

    companion object {

        fun createSource(
            model: ContentFeatureModel,
            coordinatesRepository: ISystemCoordinatesRepository
        ): CarryMapSource {
            // The model is built before isCmfFeature is checked, so the type choice and every
            // later query see a built model.
            model.build()
            return if (model.isCmfFeature()) {
                CMF(model, coordinatesRepository)
            } else {
                User(model, coordinatesRepository)
            }
        }
    }

    open fun getMenuItems(): List<MenuItem> {
        return listOf()
    }

    override val featureInfoSourceGeometry: Geometry?
        get() = model.getDetectRow()?.geometry

    override val featureInfoSourceGeometryType: Geometry.Type?
        get() = model.getGeometryType()

    /**
     * CMF looks up the symbol by oid on the detect row's layer and returns null if there is no row
     * or the layer is not a FeatureLayer. User passes the model's current field items to
     * getSymbol.
     */
    override val featureInfoSourceSymbol: Symbol? get() {
        return when (this) {
            is CMF -> {
                val row = getCmfSourceDetectRow() ?: return null
                val layer = row.layer as? FeatureLayer ?: return null
                layer.getFeatureSymbol(row.oid)
            }
            is User -> {
                model.getSymbol(model.fields)
            }
        }
    }

    override val featureInfoSourceOpacity: Float
        get() = model.getOpacity()

    override fun featureInfoSourceGetCoordinates(): String? {
        return model.getCoordinates(coordinatesRepository.systemCoordinate)
    }

    override fun featureInfoSourceGetInitialCoordinates(mainWkid: Int): String? {
        return model.getInitialCoordinates(coordinatesRepository.systemCoordinate, mainWkid)
    }

    override fun featureInfoSourceGetInitialGeoPoint(): GeoPoint? {
        return model.getClickPoint()
    }

    override val featureInfoSourceAttachmentsProvider: DetectRow? get() {
        return when (this) {
            is CMF -> null
            // The stored feature travels to the attachments screen, so it is preferred to the
            // identify row, which cannot be put in an intent.
            is User -> model.getStoreRow() ?: model.getDetectRow()
        }
    }

    override val featureInfoSourceSymbolsList: List<SymbolModel>? get() {
        return when (this) {
            is CMF -> null
            is User -> model.getSymbols()
        }
    }

    /**
     * A subtitle, the layer name, appears only in read-only mode.
     */
    override val featureInfoSourceSubtitle: String? get() {
        return if (model.isReadOnly()) {
            model.getFeatureLayerName()
        } else null
    }

    /**
     * Each subclass takes exactly one role: CMF is returned here and User from
     * featureInfoSourceFieldContentsSource, and the other gets null.
     */
    override val featureInfoSourceCMFSource: ICMFSource? get() {
        return when (this) {
            is CMF -> this
            is User -> null
        }
    }

    override val featureInfoSourceFieldContentsSource: IFieldContentsSource? get() {
        return when (this) {
            is CMF -> null
            is User -> this
        }
    }

    /**
     * Both subclasses override getMenuItems, so the list comes from CMF or User and never from the
     * empty base default.
     */
    override fun featureInfoSourceGetMenuItems(): List<MenuItem> {
        return getMenuItems()
    }
}
