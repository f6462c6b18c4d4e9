/*
 * Represents the graphic-note menu entries for text, arrow and freehand drawing. Each subclass
 * maps, through exhaustive when expressions, to its menu icon, a marked-style button drawable and
 * the GraphicNote kind it creates.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.line_menu

import android.graphics.drawable.Drawable
import com.zenvozo.carrymap.base.core.IconStyle
import com.zenvozo.carrymap.base.core.MapIconName
import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote

sealed class GraphicNoteMenuItem: LineMenuItem {
    class Text: GraphicNoteMenuItem()
    class Arrow: GraphicNoteMenuItem()
    class Freehand: GraphicNoteMenuItem()

    override val menuImage: MapIconName get() {
        return when (this) {
            is Freehand -> MapIconName.img_map_graphic_notes_menu_freehand
            is Arrow -> MapIconName.img_map_graphic_notes_menu_arrow
            is Text -> MapIconName.img_map_graphic_notes_menu_text
        }
    }

    /**
     * Picks the same icon as menuImage and builds a new drawable from it on every read.
     */
    val buttonImage: Drawable get() {
        val icon = when (this) {
            is Freehand -> MapIconName.img_map_graphic_notes_menu_freehand
            is Arrow -> MapIconName.img_map_graphic_notes_menu_arrow
            is Text -> MapIconName.img_map_graphic_notes_menu_text
        }
        return icon.map_button(IconStyle.MARKED)
    }

    /**
     * Adding a subclass needs a branch here as well as in both icon getters.
     */
    val type: GraphicNote get() {
        return when (this) {
            is Freehand -> GraphicNote.FREEHAND
            is Arrow -> GraphicNote.ARROW
            is Text -> GraphicNote.TEXT
        }
    }
}
