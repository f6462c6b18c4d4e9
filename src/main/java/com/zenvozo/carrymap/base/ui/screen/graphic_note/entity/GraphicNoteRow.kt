/*
 * Presents one feature, identified by its oid, of a graphic-note FeatureLayer as a DetectRow. The
 * note's kind is found by matching the feature class name against GraphicNote.datasetName, and
 * that kind decides which symbol class supplies the color. Geometry and label points are fetched
 * from the feature class on each call. Captions come from the creation date, and clustering and
 * distance are not provided.
 */
package com.zenvozo.carrymap.base.ui.screen.graphic_note.entity

import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.display.SimpleFillSymbol
import com.zenvozo.carrymap.sdk.display.SimpleLineSymbol
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.display.TextSymbol
import com.zenvozo.carrymap.sdk.geometry.Envelope
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.geometry.TopologicalOperator
import com.zenvozo.carrymap.sdk.map.layer.ILayer

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class GraphicNoteRow(
    private val _oid: Long,
    private val _layer: FeatureLayer,
    val creationDate: Calendar?,
    val mapLayer: GraphicNoteLayer,
) : DetectRow {
    override fun getLayerUid() = _layer.uid

    /**
     * Returns the owning GraphicNoteLayer, whereas getLayer returns the feature layer itself.
     */
    override fun getDetectable() = mapLayer

    override fun getLayer(): ILayer = _layer

    /**
     * A feature class named "text" gives TEXT, and a name matching no kind gives null.
     */
    val type: GraphicNote?
        get() {
            val layer = _layer
            GraphicNote.values().find {
                it.datasetName == layer.featureClass.name
            }?.let { return it }
            return null
        }

    /**
     * Falls back to 0, which is also the int for fully transparent, so a missing color and a
     * transparent color look the same.
     */
    val color: Int
        get() = get_color() ?: 0

    private fun get_color(): Int? {
        val type = this.type ?: return null
        val symbol: Symbol? = _layer.getFeatureSymbol(_oid)
        // Each kind expects its own symbol class: a line symbol for freehand, a fill symbol for
        // arrows and a TextSymbol's font for text. A mismatched symbol casts to null.
        return when (type) {
            GraphicNote.FREEHAND -> {
                val lineSymbol = symbol as? SimpleLineSymbol
                lineSymbol?.color
            }

            GraphicNote.ARROW -> {
                val fillSymbol = symbol as? SimpleFillSymbol
                fillSymbol?.color
            }

            GraphicNote.TEXT -> {
                val textSymbol = symbol as? TextSymbol
                textSymbol?.fontDef?.color
            }
        }
    }

    override fun getCaption(): String? {
        // Without a creation date there is no caption. Otherwise the date is formatted as
        // day.month.year with 24-hour time in the default locale.
        val date = creationDate ?: return null
        val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
        val format = sdf.format(date.time)
        return format
    }

    override fun getLayerCaption(): String? {
        return null
    }

    /**
     * Fetched again on each call, in the layer's spatial reference.
     */
    override fun getGeometry(): Geometry? =
        _layer.featureClass.getGeometry(_oid, _layer.spatialReference)

    override fun getOid() = _oid

    override fun getLabelPoint(): GeoPoint? =
        TopologicalOperator.findLabelPoint(geometry)

    override fun getLabelPoint(spatialReference: SpatialReference?): GeoPoint? {
        try {
            val geom = geometry
            // A missing geometry or one with no points gives no label point.
            if ((geom == null) || (geom.pointCount < 1)) return null
            // When no reference is passed, the layer's own spatial reference is used.
            geom.project(spatialReference ?: _layer.spatialReference)
            return TopologicalOperator.findLabelPoint(geom)
        } catch (ex: Exception) {
            return null
        }
    }

    override fun getClusterExtent(): Envelope? = null

    override fun getDistanceToPoint(): Double? = null
}
