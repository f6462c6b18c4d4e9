package com.zenvozo.carrymap.base.ui.screen.graphic_note.entity

import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer

/**
 * The graphic notes of a folder as a legend entry: the notes file of the folder, the library
 * folder when none is given.
 */
class GraphicNoteItem(private val projectDir: String?) {

    fun createLayers(): List<LegendLayer> {
        // A null projectDir means the library folder. The presenter's directory() falls back to
        // the same folder, so both use one notes file.
        val layer = GraphicNoteLayer.create(projectDir ?: LocalManager.localPath)
        val name = ADE.getString(R.string.graphic_notes_layer_name)
        val source = FileSource(layer.file, GraphicNoteLayer.TYPE_ID)
        return listOf(LegendLayerImpl(source, layer, name, null))
    }
}
