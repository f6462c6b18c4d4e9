package com.zenvozo.carrymap.base.ui.screen.graphic_note.interactor

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.DENotification
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.carto.LayerSerializer
import com.zenvozo.carrymap.sdk.carto.ShapeRenderer
import com.zenvozo.carrymap.sdk.carto.StoredSymbolAssigner
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace
import com.zenvozo.carrymap.sdk.geodatabase.Workspace
import com.zenvozo.carrymap.sdk.geometry.Envelope
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference

import java.io.File
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class GraphicNoteInteractor: IGraphicNoteInteractor {

    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Returns the feature layers for graphic notes.
     * The given GeoPackage file is opened and a feature layer is obtained for each type of graphic
     * note, creating missing feature classes.
     * @return A collection of feature layers or null if an error occurs.
     */
    fun getLayers(file: File): ArrayList<FeatureLayer>? =
        try {
            val ws = GPKGWorkspace(file, false, false, false)
            val dataSetNames = ws.dataSetNames
            // The non-local return inside map makes getLayers return null as soon as any note type
            // fails to produce a layer, so callers never get a partial list; the workspace is then
            // left undisposed.
            val layers = ArrayList(GraphicNote.values().map { getLayer(ws, dataSetNames.toList(), it) ?: return null })
            ws.dispose()
            layers
        } catch (e: Exception) { null }

    private fun getLayer(ws: Workspace, datasetNames: List<String>, type: GraphicNote): FeatureLayer? {
        val name: String = type.datasetName
        val fc: FeatureClass? = if (name !in datasetNames) {
            // this graphic note type has not been initialized yet
            createFeatureClass(ws, name, type.geometryType)
        } else {
            ws.openDataSet(name) as FeatureClass?
        }
        if (fc == null) return null
        // referenceScale and the assigner are applied every time a layer is obtained, then
        // persisted with save.
        val layer = LayerSerializer.obtain(fc)
        // use the reference scale defined for graphic notes
        layer.referenceScale = GraphicNote.referenceScale
        // assign a stored symbol assigner to the layer
        val renderer = layer.getRenderer(ShapeRenderer::class.java)
        val symbolAssigner = StoredSymbolAssigner()
        symbolAssigner.symbolField = GraphicNote.Fields.symbol.name
        // The assigner is only set when the layer has a ShapeRenderer; otherwise the layer is
        // still saved and returned without it.
        renderer?.symbolAssigner = symbolAssigner
        // save changes to the layer
        LayerSerializer.save(layer)
        return layer
    }

    private fun createFeatureClass(workspace: Workspace, name: String, geometryType: Geometry.Type): FeatureClass =
        workspace.createFeatureClass(name, arrayOf(
            Field.OID,
            Field.SHAPE,
            GraphicNote.Fields.creation_date,
            GraphicNote.Fields.symbol
        ), geometryType, SpatialReference.wgs84(), Envelope.world(), true, false, false
        )

    override fun graphicNoteInteractorPostDidStartCreateNotification(activity: Activity?, type: GraphicNote)
    {
        DENotification.GraphicNotes.DID_START(type).send(activity)
    }

    override fun graphicNoteInteractorPostDidFinishCreateNotification(activity: Activity?, type: GraphicNote, didCreate: Boolean)
    {
        DENotification.GraphicNotes.DID_FINISH(type, didCreate).send(activity)
    }

    /**
     * Saves the given [geometry] as a graphic note to the graphic notes database corresponding to
     * the given [type]. The [completion] callback is called on the main thread once the operation
     * is complete.
     */
    override fun graphicNoteInteractorSave(
        dir: String,
        type: GraphicNote,
        geometry: Geometry,
        symbol: Symbol,
        completion: ((Boolean) -> Unit)?
    ) {
        val file = File(dir, GraphicNote.FileName)
        // All saves run on one background thread, so concurrent saves to the same GeoPackage are
        // serialized rather than opened in parallel.
        executor.submit {
            // The workspace is reopened on every save, which also creates any missing feature
            // classes before the lookup by dataset name.
            val layer = getLayers(file)?.firstOrNull { it.featureClass.name == type.datasetName }
            if (layer == null) {
                // The completion is always posted to the main looper, whether the save fails here,
                // fails on insert or succeeds.
                Handler(Looper.getMainLooper()).post { completion?.invoke(false) }
                return@submit
            }
            val fc = layer.featureClass
            // The geometry is projected into the feature class's spatial reference, which
            // createFeatureClass sets to WGS84.
            val insert = geometry.castToProjection(fc.spatialReference)
            // The symbol is stored as bytes with its type info so the StoredSymbolAssigner can
            // rebuild it from the symbol field.
            val encodedSymbol = symbol.saveWithTypeInfo().toByteArray()
            // Shape is adjusted to the feature class's Z setting and the date is taken in UTC, so
            // stored timestamps do not depend on the device time zone.
            val values = hashMapOf<Field, Any>(
                fc.fieldShape to insert.hasZsUpdate(fc.hasZs),
                GraphicNote.Fields.creation_date to Calendar.getInstance(TimeZone.getTimeZone("UTC")),
                GraphicNote.Fields.symbol to encodedSymbol
            )
            try {
                val oid = fc.insert(values)
                Log.e("GraphicNoteInteractor", "graphicNoteInteractorSave: oid = $oid")
                Handler(Looper.getMainLooper()).post { completion?.invoke(true) }
            } catch (e: Exception) {
                e.printStackTrace()
                Handler(Looper.getMainLooper()).post { completion?.invoke(false) }
            }
        }
    }
}
