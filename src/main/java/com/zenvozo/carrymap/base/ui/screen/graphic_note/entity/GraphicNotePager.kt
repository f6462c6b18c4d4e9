/*
 * Builds every row before paging starts. The map's feature layers are read in map order, and each
 * layer's features become rows in cursor order, each holding its oid, feature layer, creation date
 * and the notes layer. Pager then serves the rows in pages of 100.
 */
package com.zenvozo.carrymap.base.ui.screen.graphic_note.entity

import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote
import com.zenvozo.carrymap.sdk.carto.FeatureLayer
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.detected.Pager
import java.util.Calendar

/**
 * Pages through every graphic note of the notes layer, kind by kind, as rows that the objects
 * screen lists.
 */
class GraphicNotePager(layer: GraphicNoteLayer) : Pager(readRows(layer), PAGE_SIZE) {

    private companion object {
        const val PAGE_SIZE = 100

        fun readRows(layer: GraphicNoteLayer): List<DetectRow> {
            val rows = ArrayList<DetectRow>()
            for (featureLayer in layer.map.layers.filterIsInstance<FeatureLayer>()) {
                // A layer with no feature class or no rows cursor is skipped.
                val cursor = featureLayer.featureClass?.rows ?: continue
                try {
                    for (row in cursor) {
                        // The date is null when the field is empty or does not hold a Calendar.
                        val date = row.getValue(GraphicNote.Fields.creation_date.name) as? Calendar
                        rows.add(GraphicNoteRow(row.oid, featureLayer, date, layer))
                    }
                } finally {
                    // Runs even when reading a row throws, so each opened cursor is released.
                    cursor.dispose()
                }
            }
            return rows
        }
    }
}
