/*
 * Creates and styles GeoPackage feature layers. getGPKGMapLayer copies a template layer's data and
 * saved layer definition from a temporary copy of the default GeoPackage into a destination
 * GeoPackage under a new name, then sets field aliases and saves the layer. getFeatureClass
 * instead creates an empty feature class with a single-symbol renderer. setupCategories, on a
 * background thread, replaces a layer's symbol assigner with a unique-value one built from the
 * field's distinct values, or from placeholder values when there are none, and reports the result
 * on the main thread. Each workspace opened here is disposed before returning, and the temporary
 * template file must exist before it is opened, which copyTempDefaultGpkgFile ensures.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg

import android.graphics.Color
import android.media.MediaScannerConnection
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.code.Reduction
import com.zenvozo.ade.core.util.file.FileUtils
import com.zenvozo.ade.core.util.file.data.RawData
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.ui.screen.splash.CopyFilesManager
import com.zenvozo.carrymap.base.ui.screen.splash.getDestFile
import com.zenvozo.carrymap.controls.PossibleTuple
import com.zenvozo.carrymap.controls.TupleSource
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.carto.LayerSerializer
import com.zenvozo.carrymap.sdk.carto.ShapeRenderer
import com.zenvozo.carrymap.sdk.carto.SimpleSymbolAssigner
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.carto.SymbolAssigner
import com.zenvozo.carrymap.sdk.carto.UniqueValueSymbolAssigner
import com.zenvozo.carrymap.sdk.geodatabase.Attachments
import com.zenvozo.carrymap.sdk.geodatabase.Cursor
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace
import com.zenvozo.carrymap.sdk.geodatabase.QueryField
import com.zenvozo.carrymap.sdk.geodatabase.QueryFilter
import com.zenvozo.carrymap.sdk.geodatabase.Workspace
import com.zenvozo.carrymap.sdk.geometry.Envelope
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import com.zenvozo.threading.BackgroundThread
import com.zenvozo.threading.MainThread
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.random.Random

class LayerManager {

    companion object {

        /**
         * Field names whose aliases getGPKGMapLayer replaces with localized strings.
         */
        const val DESCRIPTION_FIELD_NAME = "Description"
        const val FEATURE_GUID = "feature_guid"

        private const val DEFAULT_SYMBOL_NAME = "Symbol"

        /**
         * Colour of the default entry that catches values matching no category.
         */
        private val DEFAULT_CATEGORY_COLOR_RES_ID: Int = R.color.gpkg_symbol_default_color
        const val DEFAULT_CATEGORY_NAME = "Default category"
        /**
         * Palette for placeholder categories; its five entries cap how many placeholder categories
         * uniqueValueSymbolAssigner can create.
         */
        private val CATEGORIES_COLOR_RES_ID: IntArray = intArrayOf(
            R.color.gpkg_symbol_first_color,
            R.color.gpkg_symbol_second_color,
            R.color.gpkg_symbol_third_color,
            R.color.gpkg_symbol_fourth_color,
            R.color.gpkg_symbol_fifth_color
        )

        /**
         * Returns a GPKGMapLayer for the path built from destFile and name, even on the early
         * returns where a data set is not a FeatureClass; throws IOException if copying the
         * template's rows fails. The finally block runs on every path, including those early
         * returns.
         */
        fun getGPKGMapLayer(
            app: Application,
            name: String,
            type: Geometry.Type,
            destFile: File = getDestFile(app.brendData.resourcesToCopy.defaultGPKG),
            isTrack : Boolean
        ): GPKGMapLayer {

            // The template workspace below opens TEMP_GPKG_FILE, so the file is created first if
            // it does not yet exist.
            copyTempDefaultGpkgFile()
            val globalGPKGFile = CopyFilesManager.TEMP_GPKG_FILE
            var globalGPKG: GPKGWorkspace? = null
            var newGPKG: GPKGWorkspace? = null

            return try {

                val result = Reduction.join(File.separator, destFile.absolutePath, name)
                // The destination is opened with indices and the template without; both are
                // writable.
                newGPKG = GPKGWorkspace(destFile, readOnly = false, withRTree = false, withIndices = true)
                globalGPKG = GPKGWorkspace(globalGPKGFile, readOnly = false, withRTree = false, withIndices = false)

                val globalGpkgLayerFeatureClass: FeatureClass
                // The template data set is picked by geometry type and the isTrack flag.
                when (val dataSet = globalGPKG.openDataSet(app.brendData.resourcesToCopy.defaultGPKG.getLayerName(type, isTrack))) {
                    is FeatureClass -> {
                        globalGpkgLayerFeatureClass = dataSet
                    }
                    else -> return GPKGMapLayer(result)
                }

                // Loads the template's saved layer definition, including its renderer, before it
                // is rebound to the new feature class.
                val globalFeatureLayer = LayerSerializer.load(globalGpkgLayerFeatureClass)

                // Copies the template rows into newGPKG under the new name, with an empty filter.
                val success = Attachments(globalGpkgLayerFeatureClass, null).copy(
                    newGPKG,
                    name,
                    QueryFilter(),
                    null
                )

                if (!success) throw IOException()

                val newGpkgLayerFeatureClass: FeatureClass
                when (val dataSet = newGPKG.openDataSet(name)) {
                    is FeatureClass -> {
                        newGpkgLayerFeatureClass = dataSet
                    }
                    else -> return GPKGMapLayer(result)
                }

                // Clone Renderer.
                globalFeatureLayer.setFeatureClass(newGpkgLayerFeatureClass)
                // The loaded definition now points at the copied feature class and carries the new
                // name, so the save below stores it as the new layer.
                globalFeatureLayer.setName(name)

                // Aliases are set only for fields the layer has; a missing field yields null and
                // is skipped.
                globalFeatureLayer.getFieldInfo("Name")?.setAlias(app.getString(R.string.creation_name_gpkg_alias))
                globalFeatureLayer.getFieldInfo(DESCRIPTION_FIELD_NAME)?.setAlias(app.getString(R.string.creation_description_gpkg_alias))
                globalFeatureLayer.getFieldInfo("Type")?.setAlias(app.getString(R.string.type_alias))
                globalFeatureLayer.getFieldInfo("creation_date")?.setAlias(app.getString(R.string.creation_date_alias))
                globalFeatureLayer.getFieldInfo("modification_date")?.setAlias(app.getString(R.string.modification_date_alias))
                globalFeatureLayer.getFieldInfo(FEATURE_GUID)?.setAlias(app.getString(R.string.feature_guid_alias))

                LayerSerializer.save(globalFeatureLayer)

                GPKGMapLayer(result)
            } finally {
                // The global workspace is cleared before both workspaces are disposed.
                Workspace.setGlobal(null)
                newGPKG?.dispose()
                globalGPKG?.dispose()
            }
        }
        /**
         * Lists the data set names in the default destination GeoPackage, or an empty list when
         * CopyFilesManager.toCopy is null.
         */
        fun getDataSetNames(): List<String> {
            val destFile = getDestFile(CopyFilesManager.toCopy?.defaultGPKG ?: return emptyList())
            var gpkgWorkspace: GPKGWorkspace? = null
            return try {
                gpkgWorkspace = GPKGWorkspace(
                    destFile,
                    readOnly = false,
                    withRTree = false,
                    withIndices = true
                )

                // Requests a media scan of the file with no MIME type and no completion callback,
                // so the scan runs independently of this method.
                MediaScannerConnection.scanFile(
                    ADE.getContext(),
                    arrayOf(destFile.absolutePath),
                    null,
                    null
                )

                // A null name array becomes an empty list.
                gpkgWorkspace.dataSetNames?.toList() ?: arrayListOf()

            } finally {
                // Cleanup runs only if the workspace constructor succeeded.
                gpkgWorkspace?.let {
                    Workspace.setGlobal(null)
                    it.dispose()
                }
            }
        }


        /**
         * Saves a new visible layer with one ShapeRenderer using the given assigner; a null
         * displayField is stored as an empty string.
         */
        private fun setFeatureLayer(
            featureClass: FeatureClass,
            symbolAssigner: SymbolAssigner,
            name: String,
            displayField: Field?
        ) {
            val layer = FeatureLayer(name)
            val properties = layer.properties
            val shapeRenderer = ShapeRenderer()

            // Every saved layer gets a fresh random UID.
            properties.set("UID", UUID.randomUUID())

            shapeRenderer.symbolAssigner = symbolAssigner
            layer.addRenderer(shapeRenderer)
            layer.featureClass = featureClass
            layer.isVisible = true
            layer.displayField = displayField?.name ?: ""
            LayerSerializer.save(layer)
        }

        /**
         * An existing temp file is kept as it is, so deleteTempDefaultGpkgFile must run first for
         * the template to be copied again.
         */
        fun copyTempDefaultGpkgFile() {
            val destinationFile = CopyFilesManager.TEMP_GPKG_FILE
            if (destinationFile.exists()) return
            CopyFilesManager.toCopy?.defaultGPKG?.let {
                val data = RawData(it.rid)
                FileUtils.write(data, destinationFile, 1024)
            }
        }

        fun deleteTempDefaultGpkgFile() {
            FileUtils.deleteFile(CopyFilesManager.TEMP_GPKG_FILE)
        }

        /**
         * Returns null without creating anything when the name already exists among the default
         * destination GeoPackage's data sets, which getDataSetNames reads, not gpkgWorkspace. The
         * feature class uses WGS84 and a world extent; a null result from createFeatureClass
         * throws at the !!.
         */
        fun getFeatureClass(
            name: String,
            gpkgWorkspace: GPKGWorkspace,
            fields: Array<Field>,
            type: Geometry.Type,
            displayField: Field?,
            inTransaction: Boolean
        ): FeatureClass? {
            val dataSetNames = getDataSetNames()
            if (dataSetNames.contains(name)) return null
            val assigner = simpleSymbolAssigner(type)
            val featureClass = gpkgWorkspace.createFeatureClass(
                name, fields, type,
                SpatialReference.wgs84(), Envelope.world(), true, inTransaction, false
            )!!
            setFeatureLayer(featureClass, assigner, name, displayField)
            return featureClass
        }

        /**
         * Placeholder category values per field type: five integers, five strings, both booleans;
         * any other type gets none.
         */
        private fun getCorrespondingValues(fieldType: Field.Type): List<Any> {
            return when (fieldType) {
                Field.Type.BIG_INTEGER, Field.Type.SMALL_INTEGER, Field.Type.INTEGER ->
                    listOf(1, 2, 3, 4, 5)

                Field.Type.STRING -> listOf("Red", "Green", "Yellow", "Black", "Orange")
                Field.Type.BOOLEAN -> listOf(true, false)
                else -> emptyList()
            }
        }

        /**
         * One symbol for every feature, coloured by SymbologyUtils.getRandomSymbolColor.
         */
        fun simpleSymbolAssigner(geometryType: Geometry.Type) = SimpleSymbolAssigner().apply {
            label = DEFAULT_SYMBOL_NAME
            symbol = GpkgSymbolManager().getSymbol(
                geometryType, SymbologyUtils.getRandomSymbolColor()
            )
        }

        /**
         * Returns without invoking completion when the layer or its geometry type is null.
         * Otherwise the layer's existing ShapeRenderer is reused, or a new one added, and
         * completion runs on the main thread after the save.
         */
        fun setupCategories(
            gpkgLayer: GPKGMapLayer?, field: Field,
            completion: ((BuildResult) -> Unit)?
        ) {
            val layer = gpkgLayer?.featureLayer ?: return
            val type = layer.featureClass?.geometryType ?: return
            BackgroundThread.getInstance().post {
                val renderer = layer.getRenderer(ShapeRenderer::class.java) ?: ShapeRenderer().apply {
                    layer.addRenderer(this)
                }
                val result = buildUniqueValueSymbolAssigner(field, gpkgLayer, type)
                renderer.symbolAssigner = result.symbolAssigner

                LayerSerializer.save(layer)

                MainThread.getInstance().post {
                    completion?.invoke(result)
                }
            }
        }

        /**
         * Builds a unique-value assigner whose default entry uses the default colour and which has
         * one entry per distinct field value.
         */
        private fun buildUniqueValueSymbolAssigner(
            field: Field, gpkgMapLayer: GPKGMapLayer,
            geometryType: Geometry.Type
        ): BuildResult {
            val symbolManager = GpkgSymbolManager()
            val symbolAssigner = UniqueValueSymbolAssigner().apply {
                fieldName = field.name
                defaultEntryName = DEFAULT_CATEGORY_NAME
                defaultEntrySymbol = symbolManager.getSymbol(
                    geometryType,
                    symbolManager.getColor(DEFAULT_CATEGORY_COLOR_RES_ID)
                )
            }
            // Distinct values are read from the layer's file; being a hash set, their order is not
            // the values' sort order.
            val uniqueValues = getUniqueValuesByField(field, gpkgMapLayer).toList()
            // With no data, placeholder categories are used instead.
            if (uniqueValues.isEmpty()) {
                return BuildResult(
                    uniqueValueSymbolAssigner(
                        symbolManager, symbolAssigner,
                        field, geometryType
                    )
                )
            }
            var isMaximumReached = false
            var uniqueValuesLimited = uniqueValues

            // With 150 distinct values the first 100 are kept and isMaximumReached is true;
            // exactly 100 values also sets the flag.
            if (uniqueValues.size >= 100) {
                isMaximumReached = true
                uniqueValuesLimited = uniqueValues.toList().subList(0, 100)
            }

            // Tuples supply display names for coded values.
            var possibleResult = PossibleTuple.getTuples(
                field = field,
                currentSubtypeCode = null,
                featureLayer = gpkgMapLayer.featureLayer,
            )

            // For these two sources the tuple names are dropped, so entries are named by their raw
            // values.
            if (possibleResult?.source == TupleSource.UNIQUE_VALUES
                || possibleResult?.source == TupleSource.SUBTYPE_CHILD) {
                possibleResult = possibleResult.copy(tupleList = emptyList())
            }

            for (value in uniqueValuesLimited) {
                // Matching compares string forms, so an Int 3 matches a tuple value of 3L or "3".
                val possibleTuple = possibleResult?.tupleList?.firstOrNull { value.toString() == it.value.toString() }

                val tupleName = possibleTuple?.name
                // A missing or empty tuple name falls back to the value's text.
                val name = if (tupleName.isNullOrEmpty()) value.toString() else tupleName

                // Every entry gets a random opaque colour, so repeated calls give different
                // colours.
                val colorInt = when {
                    else -> getRandomColor()
                }

                val symbol = symbolManager.getSymbol(geometryType, colorInt)

                // A value whose symbol cannot be made gets no entry.
                symbol?.let {
                    addEntry(symbolAssigner, value, name, it)
                }
            }

            return BuildResult(symbolAssigner, isMaximumReached)
        }

        /**
         * Adds up to five placeholder entries with palette colours: STRING gives Red through
         * Orange, BOOLEAN gives "Yes" for true and "No" for false, and other types such as a
         * double give none, leaving only the default entry. A null field type throws at the !!.
         */
        private fun uniqueValueSymbolAssigner(
            symbolManager: GpkgSymbolManager,
            symbolAssigner: UniqueValueSymbolAssigner, field: Field, geometryType: Geometry.Type
        ): UniqueValueSymbolAssigner {
            val fieldType = field.type!!

            val correspondingValues = getCorrespondingValues(fieldType)
            val uniqueCount = correspondingValues.size
            val maxUniqueCount = uniqueCount.coerceAtMost(CATEGORIES_COLOR_RES_ID.size)
            for (i in 0 until maxUniqueCount) {
                val symbol = symbolManager.getSymbol(
                    geometryType,
                    symbolManager.getColor(CATEGORIES_COLOR_RES_ID[i])
                )
                if (symbol != null) {
                    val categoryName = when (fieldType) {
                        Field.Type.BOOLEAN -> if (correspondingValues[i] == true) "Yes" else "No"
                        else -> correspondingValues[i].toString()
                    }
                    addEntry(symbolAssigner, correspondingValues[i], categoryName, symbol)
                }
            }
            return symbolAssigner
        }

        private fun getUniqueValuesByField(field: Field, gpkgMapLayer: GPKGMapLayer): Set<Any> {
            // Opens a read-only workspace on the layer's file, separate from any workspace the
            // caller holds.
            val gpkgFile = gpkgMapLayer.file
            val workspace = GPKGWorkspace(
                file = gpkgFile,
                readOnly = true,
                withRTree = false,
                withIndices = false
            )

            val fieldSet = hashSetOf<Any>()
            var rowIterator: Cursor?
            val featureClass: FeatureClass? =
                when (val dataSet = workspace.openDataSet(gpkgMapLayer.dataSetName)) {
                    is FeatureClass -> {
                        dataSet
                    }

                    else -> null
                }

            // With no cursor the workspace is disposed and an empty set returned.
            rowIterator = QueryField.parseUniqueValues(featureClass, field.name); if (rowIterator == null) {
                workspace.dispose()
                return emptySet()
            }

            rowIterator.forEach {
                // Null rows and null values are skipped, so null never becomes a category.
                val value = it?.getValue(field) ?: return@forEach

                fieldSet.add(value)
            }

            // The cursor is released before the workspace it reads from.
            rowIterator.dispose()
            workspace.dispose()

            return fieldSet
        }

        /** Adds a category as the last entry, with its value in the first field. */
        private fun addEntry(symbolAssigner: UniqueValueSymbolAssigner, value: Any, name: String, symbol: Symbol) {
            symbolAssigner.addEntry(name, symbol)
            // entryCount - 1 is the index of the entry just added, for example 2 after the third
            // addEntry.
            symbolAssigner.addEntryValue(symbolAssigner.entryCount - 1, 0, value)
        }

        /**
         * Alpha is fixed at 255 and each channel is drawn from 0 to 255 inclusive, since nextInt
         * excludes 256.
         */
        private fun getRandomColor(): Int = Color.argb(
            255,
            Random.nextInt(256),
            Random.nextInt(256),
            Random.nextInt(256)
        )
    }
}
