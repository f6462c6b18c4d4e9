/*
 * StoreRow holds a GeoPackage feature that is being edited or created: pending attribute values
 * keyed by field name, a pending geometry input and a separately edited Z value, all kept apart
 * from the stored row until commit. The InitData variant passed in fixes the geometry type, mode,
 * layer and oid, and init seeds layer defaults, then symbol or start values, and lastly subtype
 * defaults through update. Reads go through getValue, where pending values hide stored ones, and
 * writes go through setValue, where a subtype change re-runs update. commit hands pending values
 * and geometry to the feature class, keeps the returned oid and clears pending data. Until an oid
 * and layer are known, the layer can be swapped and compatible values are carried over.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.model

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.stream.StreamUtils
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.model.SymbolUtils
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.entity.getMenuItems
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.entity.getSymbolsList
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.FeatureInfo
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.commit
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.fieldContentsSourceGetFieldContent
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.fieldContentsSourceSubtypeCode
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.getCategoryField
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.subtypeIsLinked
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.toGeodatabaseOrNull
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.ICMFSource
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.IFieldContentsSource
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.MenuItem
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view.ObjectUI
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.SymbolModel
import com.zenvozo.carrymap.base.ui.screen.search.entity.fixSeparator
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.Row
import com.zenvozo.carrymap.sdk.geometry.Envelope
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator
import com.zenvozo.carrymap.sdk.geometry.UnitConverter
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import java.io.Closeable
import java.io.Serializable
import java.util.Calendar
import java.util.Date

/**
 * Serves at once as the detectable row, the attribute editor's field source and the feature info
 * source, so all three views read and change the same pending state.
 */
class StoreRow(
    initData: InitData,
) : DetectRow, Serializable, IFieldContentsSource, FeatureInfo.ISource {

    /**
     * Three ways to start: an existing feature (layer plus oid), a new empty feature of a given
     * geometry type, or a new feature with a ready geometry.
     */
    sealed class InitData {
        class WithFeatureRef(
            val layer: GPKGMapLayer,
            val oid: Long,
        ) : InitData()

        sealed class WithGeometryType(
            val geometryType: Geometry.Type,
            val layer: GPKGMapLayer?,
        ) : InitData() {

            class Default(
                geometryType: Geometry.Type,
                layer: GPKGMapLayer?,
            ) : WithGeometryType(geometryType, layer)

            /**
             * Always a point feature; only the optional layer is chosen.
             */
            class FastFeature(
                layer: GPKGMapLayer?,
            ) : WithGeometryType(Geometry.Type.POINT, layer)
        }

        sealed class WithGeometry(
            val geometry: Geometry,
            val layer: GPKGMapLayer?,
        ) : InitData() {

            /**
             * fromJournal picks between the two track modes, and init writes trackStartDate into
             * the layer's creation date field.
             */
            class ForTrack(
                geometry: Geometry,
                layer: GPKGMapLayer?,
                val fromJournal: Boolean,
                val trackStartDate: Calendar,
            ) : WithGeometry(geometry, layer)

            /**
             * When the layer has Zs, init takes the Z of the geometry's first point.
             */
            class FromTargetMode(
                geometry: Geometry,
                layer: GPKGMapLayer?,
            ) : WithGeometry(geometry, layer)
        }
    }

    enum class Mode {
        EDIT_FEATURE,
        CREATE_FEATURE,
        CREATE_TRACK,
        CREATE_TRACK_FROM_JOURNAL,
        CREATE_FROM_TARGET_MODE,
    }

    /**
     * An existing feature takes its type from the layer's feature class; new features take it from
     * the init data or the given geometry.
     */
    val geometryType: Geometry.Type = when (initData) {
        is InitData.WithFeatureRef -> initData.layer.featureClass.geometryType
        is InitData.WithGeometryType -> initData.geometryType
        is InitData.WithGeometry -> initData.geometry.type
    }
    /**
     * Both Default and FastFeature map to CREATE_FEATURE; only the geometry-carrying variants have
     * their own modes.
     */
    val mode: Mode = when (initData) {
        is InitData.WithFeatureRef -> Mode.EDIT_FEATURE
        is InitData.WithGeometryType -> Mode.CREATE_FEATURE
        is InitData.WithGeometry -> {
            when (initData) {
                is InitData.WithGeometry.ForTrack -> {
                    if (initData.fromJournal) Mode.CREATE_TRACK_FROM_JOURNAL else Mode.CREATE_TRACK
                }

                is InitData.WithGeometry.FromTargetMode -> Mode.CREATE_FROM_TARGET_MODE
            }
        }
    }

    /**
     * A key that is present with a null value counts as an explicit null: getValue returns it and
     * does not fall back to the stored row.
     */
    private val _data = hashMapOf<String, Serializable?>()
    /**
     * New features start with the given geometry or none. For existing features the stored
     * geometry is read by getGeometry while the oid is non-zero.
     */
    private var _geometryInput: GeometryInput = when (initData) {
        is InitData.WithFeatureRef -> GeometryInput.START(null)
        is InitData.WithGeometryType -> GeometryInput.START(null)
        is InitData.WithGeometry -> GeometryInput.START(initData.geometry)
    }
    /**
     * Z edited apart from the geometry, in meters after conversion in fieldContentsSourceSetValue;
     * null means no Z is set.
     */
    private var _z: Double? = null

    /**
     * Taken once at construction, so setDefaultName always builds the name from the time the row
     * was created.
     */
    private val startDate = Calendar.getInstance().time

    private var _layer: GPKGMapLayer? = when (initData) {
        is InitData.WithFeatureRef -> initData.layer
        is InitData.WithGeometryType -> initData.layer
        is InitData.WithGeometry -> initData.layer
    }

    /**
     * Null for new features until commit stores the oid it returns.
     */
    private var _oid: Long? = when (initData) {
        is InitData.WithFeatureRef -> initData.oid
        is InitData.WithGeometryType -> null
        is InitData.WithGeometry -> null
    }

    var initialGeometry: Geometry? = null

    var shouldHintUser = true

    /**
     * Non-null only when both layer and oid are set. The editableLayer setter and setupData check
     * it, so once _oid holds a value the layer is fixed and defaults are not reseeded.
     */
    val featureRef: InitData.WithFeatureRef? get() = _layer?.let { layer -> _oid?.let { oid -> InitData.WithFeatureRef(layer, oid) } }

    val symbol: Symbol
        get() = SymbolUtils.getSymbol(this)

    /**
     * True when no usable feature class exists (null != false); false only when the class reports
     * no Zs.
     */
    val hasZs: Boolean
        get() = featureClass?.hasZs != false

    val isTrackCreating: Boolean get() = mode == Mode.CREATE_TRACK || mode == Mode.CREATE_TRACK_FROM_JOURNAL

    val spatialReference: SpatialReference get() = _layer?.featureClass?.spatialReference ?: SpatialReference.wgs84()

    /**
     * Null when the layer is missing, disposed or not loaded, which is why most readers here
     * accept a null class.
     */
    val featureClass: FeatureClass?
        get() {
            val layer = _layer
            return if (layer != null && !layer.isDispose && layer.isLoad) layer.featureClass else null
        }

    /**
     * An oid of 0 counts as no stored feature. Callers own the returned row and must dispose it,
     * as getValue does.
     */
    val row: Row?
        get() = _oid?.takeIf { it != 0L }?.let { featureClass?.getRow(it) }

    /**
     * Ignored for existing features. For the new layer, the subtype field gets its default code,
     * and the pending name goes to the first field the NAME text type accepts. Fields with the
     * same name and type as in the old layer keep the pending value, or else the new field's
     * default. Example: old STRING "note"="x" carries over to a new STRING "note", but not to an
     * INTEGER "note"; fields with no match get nothing.
     */
    var editableLayer: GPKGMapLayer?
        get() = _layer
        set(value) {
            if (featureRef != null) return

            val newData = HashMap<String, Serializable?>()
            value?.let { newLayer ->
                newLayer.featureClass?.let { targetClass ->
                    val curData = HashMap(_data)
                    val curFields = _layer?.featureClass?.allFields ?: emptyArray()
                    val contentQueue = mutableMapOf<ObjectUI.TextType, Any>()

                    // Read before _layer changes, so the name comes from the old layer's fields.
                    fieldContentsSourceGetFieldContent(ObjectUI.TextType.NAME)?.value?.let { name ->
                        contentQueue[ObjectUI.TextType.NAME] = name
                    }

                    targetClass.allFields.forEach {
                        if (it.name == targetClass.subtypeField) {
                            newData[it.name] = targetClass.subtypeDefaultCode
                        } else {
                            // Move pending texts (e.g. the name) to the first field of the new layer that accepts them
                            HashSet(contentQueue.keys).forEach { key ->
                                if (key.check(it, newLayer.featureLayer)) {
                                    newData[it.name] = (contentQueue[key] as? Serializable)?.let { content -> it.toGeodatabaseOrNull(content, false) }
                                    contentQueue.remove(key)
                                }
                            }

                            // Keep values of fields that exist with the same name and type in the current layer
                            curFields.find { curField -> curField.name == it.name && curField.type == it.type }?.let { curField ->
                                val dataValue = curData[curField.name]
                                if (dataValue != null) {
                                    newData[curField.name] = dataValue
                                } else {
                                    (it.defaultValue as? Serializable)?.let { defaultValue -> newData[it.name] = defaultValue }
                                }
                            }
                        }
                    }
                }
            }

            // Zs support is sampled before and after the switch. If it differs, applyZ(null,
            // false) drops the Z. The new data then replaces the old, and update applies subtype
            // defaults for creation.
            val hasZs = hasZs
            _layer = value
            _data.clear()
            if (this.hasZs != hasZs) applyZ(null, false)
            _data.putAll(newData)
            update(value?.featureLayer, true)
        }

    /**
     * Uses the first field the NAME type accepts and writes only when it is a STRING field;
     * otherwise nothing changes.
     */
    fun setName(name: String) {
        val nameField = (_layer?.featureClass?.allFields ?: emptyArray()).find { field -> ObjectUI.TextType.NAME.check(field, _layer?.featureLayer) }
        if (nameField != null && nameField.type == Field.Type.STRING) fieldContentsSourceSetValue(nameField, name)
    }

    /**
     * A generator that returns null leaves the name untouched.
     */
    fun setDefaultName(generator: (Date) -> String?) {
        generator(startDate)?.let { name -> setName(name) }
    }

    /**
     * Prefills the layer's category field with the value CacheSymbols holds for the layer's
     * source; commit is what adds to that cache.
     */
    private fun setupSymbolData() {
        editableLayer?.source?.let { source ->
            fieldContentsSourceFeatureLayer?.let { layer ->
                layer.getCategoryField()?.let { field ->
                    CacheSymbols.get(source)?.let { symbol -> setValue(field, symbol) }
                }
            }
        }
    }

    /**
     * Skipped for existing features so their stored values show. The subtype field gets the
     * default subtype code, and other fields get their default only when it is Serializable.
     */
    private fun setupData() {
        if (featureRef != null) return
        val fc = _layer?.featureClass ?: return

        for (f in fc.allFields) {
            if (f.name == fc.subtypeField) {
                _data[f.name] = fc.subtypeDefaultCode
            } else {
                (f.defaultValue as? Serializable)?.let { _data[f.name] = it }
            }
        }
    }

    init {
        // The order matters: setupData seeds the defaults first, symbol data and start values
        // then replace them, and update runs last so subtype defaults take precedence.
        setupData()

        when (initData) {
            is InitData.WithFeatureRef -> {}
            is InitData.WithGeometryType -> setupSymbolData()
            is InitData.WithGeometry -> {
                // ForTrack looks up the field whose name equals the localized creation date string
                // and stores trackStartDate there.
                when (initData) {
                    is InitData.WithGeometry.ForTrack -> {
                        (initData.layer?.featureClass?.allFields ?: emptyArray()).find { it.name == ADE.getString(R.string.creation_date) }?.let { field ->
                            fieldContentsSourceSetValue(field, initData.trackStartDate)
                        }
                    }

                    is InitData.WithGeometry.FromTargetMode -> {
                        // applyZ ignores 0.0 coming from geometry, so a first point with Z 0
                        // leaves _z null.
                        if (hasZs) applyZ(initData.geometry.points.firstOrNull()?.z, true)
                    }
                }

                setupSymbolData()
            }
        }

        // forCreate is false for existing features, and update then does nothing, so their values
        // are not reset.
        update(_layer?.featureLayer, initData !is InitData.WithFeatureRef)
    }

    override fun getDetectable(): GPKGMapLayer? {
        return _layer
    }
    /**
     * Returns 0 before the first commit; row and getGeometry treat 0 as no stored feature.
     */
    override fun getOid(): Long {
        return _oid ?: 0L
    }
    override fun getLayerUid(): String? {
        return getLayer()?.uid
    }
    override fun getLayerCaption(): String? {
        return getLayer()?.name
    }
    override fun getLayer(): FeatureLayer? {
        return _layer?.featureLayer
    }
    /**
     * Once an oid exists, the stored geometry is read in the class's spatial reference; before
     * that, the pending input is returned.
     */
    override fun getGeometry(): Geometry? {
        val oid = _oid
        if (oid != null && oid != 0L) return featureClass?.getGeometry(oid, featureClass?.spatialReference)
        return _geometryInput.geometry
    }

    override fun getLabelPoint(): GeoPoint = TopologicalOperator.findLabelPoint(getGeometry())

    /**
     * Any failure while projecting or finding the label point yields null instead of an exception.
     */
    override fun getLabelPoint(spatialReference: SpatialReference): GeoPoint? {
        return try {
            val geometry = getGeometry()
            TopologicalOperator.findLabelPoint(geometry?.castToProjection(spatialReference))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The input is projected into the layer's spatial reference (WGS84 without a class) before it
     * is stored. SPECIAL_USER_ACTION also passes its first point's Z, where zOrZero turns a
     * missing Z into 0.0, which applyZ then ignores.
     */
    fun applyGeometry(input: GeometryInput) {
        input.project(_layer?.featureClass?.spatialReference ?: SpatialReference.wgs84())
        _geometryInput = input
        if (input is GeometryInput.SPECIAL_USER_ACTION) {
            input.geometry?.points?.firstOrNull()?.let { point -> applyZ(point.zOrZero(), true) }
        }
    }

    /**
     * Only a zero that comes from geometry is ignored; a user-entered 0.0 (fromGeom false) is
     * stored, and null clears the Z.
     */
    fun applyZ(z: Double?, fromGeom: Boolean) {
        if (z == 0.0 && fromGeom) return
        _z = z
    }

    /**
     * Order: pending value first (even null), then the stored row, which is disposed after
     * reading. A null STRING becomes "" and no row gives null.
     */
    fun getValue(field: Field): Any? {
        if (_data.containsKey(field.name)) return _data[field.name]

        val row = row ?: return null
        val value = row.getValue(field)
        row.dispose()

        return if (value == null && field.type == Field.Type.STRING) "" else value
    }

    /**
     * Changing the subtype field re-runs update with forCreate true, even for an existing feature,
     * so domain fields are reset to the new subtype's defaults. Returns this for chaining.
     */
    fun setValue(field: Field, value: Serializable?): StoreRow {
        _data[field.name] = value
        val layer = editableLayer?.featureLayer
        if (field.name == layer?.featureClass?.subtypeField) update(layer, true)
        return this
    }

    override val fieldContentsSourceFeatureLayer: FeatureLayer?
        get() = _layer?.featureLayer

    override val fieldContentsSourceFields: List<Field>
        get() = featureClass?.allFields?.toList() ?: emptyList()

    override val fieldContentsSourceMode: IFieldContentsSource.Mode
        get() = IFieldContentsSource.Mode.EDIT

    /**
     * Prefers the pending geometry and falls back to the stored one, together with the separately
     * held Z.
     */
    override val fieldContentsGeometryParams: GeometryParams?
        get() = GeometryParams.build(
            _geometryInput.geometry ?: getGeometry(),
            geometryType,
            hasZs,
            _z,
        )

    /**
     * No-op without a feature class or when forCreate is false. With a subtype code, only fields
     * that have a domain for it are reset, and a non-Serializable default becomes null. Without a
     * code, subtype-linked fields are cleared.
     */
    fun update(featureLayer: FeatureLayer?, forCreate: Boolean) {
        val featureClass = featureLayer?.featureClass ?: return
        val fields = featureClass.allFields
        val curSubtypeCode = fieldContentsSourceSubtypeCode
        fields.forEach {
            val fieldName = it.name
            if (forCreate) {
                if (curSubtypeCode != null) {
                    // Reset fields that have a domain for the current subtype to the subtype's default
                    featureClass.getSubtypeDomain(curSubtypeCode, fieldName) ?: return@forEach
                    _data[fieldName] = featureClass.getSubtypeDefaultValue(curSubtypeCode, fieldName) as? Serializable
                } else {
                    if (featureClass.subtypeIsLinked(fieldName)) {
                        _data[fieldName] = null
                    }
                }
            }
        }
    }

    /**
     * Drops pending attribute values only; geometry input and Z stay as they are.
     */
    fun undo() {
        if (_data.isNotEmpty()) _data.clear()
    }

    /**
     * Does nothing when there are no pending values and no geometry, or when the class is not
     * loaded.
     */
    fun commit() {
        if (_data.isEmpty() && _geometryInput.geometry == null) return

        val featureClass = featureClass ?: return

        val subtypeField = fieldContentsSourceFeatureLayer?.getCategoryField()?.name
        val source = editableLayer?.source
        // The chosen category value is cached per source, which setupSymbolData reads for later
        // new rows.
        if (subtypeField != null && _data.contains(subtypeField) && source != null) CacheSymbols.add(source, _data[subtypeField])

        val dataToCommit = HashMap<Field, Any?>()

        _data.forEach {
            // Keys that name no field of the current class are dropped.
            val field = getField(it.key) ?: return@forEach
            dataToCommit[field] = it.value
        }

        // hasZsUpdate matches the geometry to the class's Z flag. For points, the first point's Z
        // is replaced with _z, which may be null, by removing and re-adding that point.
        _geometryInput.geometry?.let { geometry ->
            val fc = featureClass
            val updGeometry = geometry.hasZsUpdate(fc.hasZs)
            val z = _z
            // Points store the separately edited Z value
            if (updGeometry.hasZs && geometryType == Geometry.Type.POINT) {
                updGeometry.points.firstOrNull()?.let { point ->
                    point.z = z
                    updGeometry.removePoint(0)
                    updGeometry.addPoint(point)
                }
            }
            dataToCommit[fc.fieldShape] = updGeometry
        }

        // _oid is null for new features. Storing the returned oid makes featureRef non-null and
        // switches reads to the stored row.
        _oid = featureClass.commit(dataToCommit, _oid)

        // The pending geometry input is kept, so a later commit writes it again.
        clear(dataToCommit)
        _data.clear()
    }

    fun getField(name: String): Field? {
        return featureClass?.getField(name)
    }

    /**
     * Closes every value that is Closeable through StreamUtils.close; other values are left as
     * they are.
     */
    private fun clear(data: Map<Field, Any?>) {
        data.values.forEach {
            when (it) {
                is Closeable -> StreamUtils.close(it)
                else -> Unit
            }
        }
    }

    /**
     * This row offers no distance, coordinates, cluster extent or caption, so these hooks return
     * fixed nulls.
     */
    override fun getDistanceToPoint(): Double? = null
    override fun featureInfoSourceGetInitialGeoPoint(): GeoPoint? = null
    override fun featureInfoSourceGetInitialCoordinates(mainWkid: Int): String? = null
    override fun featureInfoSourceGetCoordinates(): String? = null
    override fun getClusterExtent(): Envelope? = null
    override fun getCaption(): String? = null

    /**
     * The Z pseudo-field is served from _z through toEditingZ; all real fields go through
     * getValue.
     */
    override fun fieldContentsSourceGetValue(field: Field): Any? {
        return if (field == GeometryParams.FIELD_Z)
            _z?.toEditingZ()
        else getValue(field)
    }

    /**
     * For the Z pseudo-field, the text is parsed with GeometryParams.formatter and converted from
     * the user's minor length unit to meters. If that unit were centimetres, "150" would become
     * 1.5. A parse failure clears the Z. Without the Application context the method returns before
     * anything is stored; otherwise the value is also put in _data by setValue.
     */
    override fun fieldContentsSourceSetValue(field: Field, value: Serializable?) {
        if (field == GeometryParams.FIELD_Z) {
            val settingsManager = (ADE.getContext() as? Application)?.settingsManager ?: return
            val baseUnit = settingsManager.measureUnits.unitsData(false).length.minor.units

            val z = try {
                value?.let { GeometryParams.formatter.parse(value.toString().fixSeparator(","))?.toDouble() }?.let { UnitConverter.convertUnits(it, baseUnit, UnitConverter.LinearUnits.METERS) }
            } catch (_: Exception) {
                null
            }
            applyZ(z, false)
        }
        setValue(field, value)
    }

    override val featureInfoSourceCMFSource: ICMFSource?
        get() = null

    override val featureInfoSourceGeometryType: Geometry.Type
        get() = geometryType

    override val featureInfoSourceSubtitle: String?
        get() = null

    override val featureInfoSourceOpacity: Float
        get() = 1f

    override val featureInfoSourceSymbol: Symbol
        get() = symbol

    override val featureInfoSourceGeometry: Geometry?
        get() = getGeometry()

    override val featureInfoSourceFieldContentsSource: IFieldContentsSource?
        get() = this

    override val featureInfoSourceAttachmentsProvider: DetectRow?
        get() = this

    /**
     * Symbol choices come from the shared getSymbolsList helper applied to this row.
     */
    override val featureInfoSourceSymbolsList: List<SymbolModel>
        get() = getSymbolsList()

    /**
     * The menu depends on the mode, so editing, creation and track rows can offer different items.
     */
    override fun featureInfoSourceGetMenuItems(): List<MenuItem> {
        return getMenuItems(mode)
    }
}
